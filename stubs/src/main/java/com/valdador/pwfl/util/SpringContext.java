/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.valdador.pwfl.util;

import org.springframework.context.ApplicationContext;

/**
 * The host's Spring context, set when the host starts.
 */
public class SpringContext {

	private static ApplicationContext context;

	public static void setContext(ApplicationContext applicationContext) {
		context = applicationContext;
	}

	public static <T> T getBean(Class<T> type) {
		return context.getBean(type);
	}

	@SuppressWarnings("unchecked")
	public static <T> T getBean(String name) {
		return (T) context.getBean(name);
	}
}
