// Stand-in for the xUtils 2 db annotations (not served): names the table of an entity class.
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Table name of the entity; empty means the class name with '.' turned into '_'. */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
    /**
     * No execAfterTableCreated attribute here, unlike xUtils's Table.
     */
    String name() default "";
}
