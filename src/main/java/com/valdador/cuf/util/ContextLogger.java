/*
 * Hands out SLF4J logger proxies that log to the class's own logger and, on a thread where set was
 * called, repeat each call at or above the set level to the context logger. The context lives in a
 * ThreadLocal, so forwarding stays on that thread until clear.
 */
package com.valdador.cuf.util;

import com.valdador.pwfl.util.logging.LoggerLevel;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loggery klas, ktore w biezacym watku przekazuja komunikaty takze do loggera kontekstu
 * (np. logu zadania harmonogramu), od poziomu podanego w {@link #set(Logger, LoggerLevel)}.
 */
public class ContextLogger {

	private static final ThreadLocal<Context> context = new ThreadLocal<Context>();

	private static class Context {
		private final Logger target;
		private final LoggerLevel level;

		private Context(Logger target, LoggerLevel level) {
			this.target = target;
			this.level = level;
		}
	}

	public static Logger getLogger(Class<?> clazz) {
		final Logger logger = LoggerFactory.getLogger(clazz);
		return (Logger) Proxy.newProxyInstance(Logger.class.getClassLoader(), new Class<?>[] { Logger.class },
				new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						Context ctx = context.get();
						LoggerLevel level = levelOf(method.getName());
						// A method forwards only when its name is a LoggerLevel name in lower case
						// or is...Enabled for that name, and that level is not before the context
						// level in enum order; other methods never forward.
						boolean forward = ctx != null && level != null && level.compareTo(ctx.level) >= 0;
						try {
							Object result = method.invoke(logger, args);
							// A forwarded enabled check answers true even if the own logger is
							// off, so guarded calls still reach the context logger.
							if (forward && method.getReturnType() == boolean.class) {
								return Boolean.TRUE;
							}
							if (forward) {
								method.invoke(ctx.target, args);
							}
							return result;
						} catch (InvocationTargetException e) {
							throw e.getCause();
						}
					}
				});
	}

	/** Wlacza przekazywanie komunikatow w biezacym watku do loggera target od poziomu level. */
	public static void set(Logger target, LoggerLevel level) {
		context.set(new Context(target, level));
	}

	public static void clear() {
		context.remove();
	}

	private static LoggerLevel levelOf(String methodName) {
		for (LoggerLevel level : LoggerLevel.values()) {
			String name = level.name().toLowerCase();
			if (methodName.equals(name) || methodName.equalsIgnoreCase("is" + name + "Enabled")) {
				return level;
			}
		}
		return null;
	}
}
