// Stand-in for ActiveAndroid's @Column annotation (library not served; see stubs/ in the README).
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a Model field as a table column. An empty name means the field's own name.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    enum ConflictAction {
        FAIL, REPLACE
    }

    String name() default "";

    boolean unique() default false;

    /** The SQLite conflict clause of the UNIQUE constraint. */
    ConflictAction onUniqueConflict() default ConflictAction.FAIL;

    /** Creates an index on the column. */
    boolean index() default false;
}
