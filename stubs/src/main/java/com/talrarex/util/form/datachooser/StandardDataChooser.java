/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.talrarex.util.form.datachooser;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** A data chooser registered with the host, with its definition class */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface StandardDataChooser {

	Class<?> conf();
}
