/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.talrarex.util.scheduledTasks.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** A method that the host's scheduler runs as a task */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AdvancedTask {

	enum Translator {
		I18N
	}

	String name();

	String description();

	boolean cancelable();

	Translator translator();
}
