// Stand-in for LiteOrm's ColumnsValue (LiteOrm is not served; see com.litesuits.orm.LiteOrm): the
// columns an update writes, each taking the object's own value.
package com.litesuits.orm.db.model;

public class ColumnsValue {

    public String[] columns;

    public ColumnsValue(String[] columns) {
        this.columns = columns;
    }
}
