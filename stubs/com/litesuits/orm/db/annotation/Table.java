// Stand-in for LiteOrm's @Table annotation (LiteOrm is not served; see com.litesuits.orm.LiteOrm).
package com.litesuits.orm.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {

    /** The table name. */
    String value();
}
