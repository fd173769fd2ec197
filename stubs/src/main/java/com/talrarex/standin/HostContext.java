/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.talrarex.standin;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.FilterType;
import org.springframework.stereotype.Controller;

/**
 * The host's Spring context: CUF's components and the host's services.
 */
@Configuration
@ComponentScan(basePackages = { "com.valdador.cuf", "com.valdador.pwfl" },
		excludeFilters = @ComponentScan.Filter(type = FilterType.ANNOTATION, classes = Controller.class))
public class HostContext {
}
