/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.talrarex.util.form.tool;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** A class whose static execute the host's tool agent runs as an automatic task */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface StandardTool {

	enum Type {
		JAVA_APPLICATION
	}

	String id();

	String category();

	String name();

	Type type();

	String description();

	String icon();
}
