// Stand-in for LiteOrm's QueryBuilder (LiteOrm is not served; see com.litesuits.orm.LiteOrm): all
// rows of a class's table, optionally filtered by a WhereBuilder.
package com.litesuits.orm.db.assit;

public class QueryBuilder<T> {

    private final Class<T> queryClass;
    private WhereBuilder whereBuilder;

    public QueryBuilder(Class<T> queryClass) {
        this.queryClass = queryClass;
    }

    public QueryBuilder<T> whereEquals(String column, Object value) {
        if (whereBuilder == null) {
            whereBuilder = WhereBuilder.create().equals(column, value);
        } else {
            whereBuilder.andEquals(column, value);
        }
        return this;
    }

    public QueryBuilder<T> where(WhereBuilder whereBuilder) {
        this.whereBuilder = whereBuilder;
        return this;
    }

    public Class<T> getQueryClass() {
        return queryClass;
    }

    public WhereBuilder getWhereBuilder() {
        return whereBuilder;
    }
}
