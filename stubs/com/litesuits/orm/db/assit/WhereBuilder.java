// Stand-in for LiteOrm's WhereBuilder (LiteOrm is not served; see com.litesuits.orm.LiteOrm): a
// WHERE clause of column equalities whose values go as SQL parameters.
package com.litesuits.orm.db.assit;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {

    private final StringBuilder where = new StringBuilder();
    private final List<String> whereArgs = new ArrayList<String>();

    public static WhereBuilder create() {
        return new WhereBuilder();
    }

    public WhereBuilder equals(String column, Object value) {
        if (value == null) {
            where.append(column).append(" IS NULL");
        } else {
            where.append(column).append("=?");
            whereArgs.add(String.valueOf(value));
        }
        return this;
    }

    public WhereBuilder andEquals(String column, Object value) {
        if (where.length() > 0) {
            where.append(" AND ");
        }
        return equals(column, value);
    }

    public String getWhere() {
        return where.length() > 0 ? where.toString() : null;
    }

    public String[] getWhereArgs() {
        return whereArgs.toArray(new String[whereArgs.size()]);
    }
}
