/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.talrarex.standin;

import com.talrarex.database.hibernate.HibernateUtil;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.FilterType;
import org.springframework.context.annotation.FullyQualifiedAnnotationBeanNameGenerator;
import org.springframework.orm.hibernate5.HibernateTransactionManager;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.EnableTransactionManagement;

/**
 * The host's Spring context: CUF's components and the host's services, with annotation-driven transactions.
 */
@Configuration
@EnableTransactionManagement
@ComponentScan(nameGenerator = FullyQualifiedAnnotationBeanNameGenerator.class, basePackages = { "com.valdador.cuf", "com.valdador.pwfl" },
		excludeFilters = @ComponentScan.Filter(type = FilterType.ANNOTATION, classes = Controller.class))
public class HostContext {

	@Bean
	public PlatformTransactionManager transactionManager() {
		return new HibernateTransactionManager(HibernateUtil.getSessionFactory());
	}
}
