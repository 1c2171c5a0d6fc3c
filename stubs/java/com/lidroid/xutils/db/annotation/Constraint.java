// Stand-in for the xUtils db annotations (not served): a named UNIQUE constraint over several columns.
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Table constraint UNIQUE (columns), columns given comma-separated, e.g. "userid,uuid". */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Constraint {
    String columns();

    String name() default "";
}
