/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.talrarex.util.form.tool;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** A parameter of an automatic task */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface StandardToolParameter {

	enum Mode {
		IN
	}

	String id();

	String description();

	Mode mode();
}
