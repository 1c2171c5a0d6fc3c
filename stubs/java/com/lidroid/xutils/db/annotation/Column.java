// Stand-in for the xUtils 2 db annotations (not served): names the column of an entity field.
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Column name of the field; empty means the field name. Unannotated fields are columns too. */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    /**
     * No defaultValue attribute here, unlike xUtils's Column.
     */
    String column() default "";
}
