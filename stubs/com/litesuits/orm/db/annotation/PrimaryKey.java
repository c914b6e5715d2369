// Stand-in for LiteOrm's @PrimaryKey annotation (LiteOrm is not served; see
// com.litesuits.orm.LiteOrm).
package com.litesuits.orm.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {

    AssignType value();

    enum AssignType {
        /** The object carries its own key. */
        BY_MYSELF,
        /** The database assigns the key on insert and it is written back to the object. */
        AUTO_INCREMENT
    }
}
