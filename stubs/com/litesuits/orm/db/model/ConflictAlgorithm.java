// Stand-in for LiteOrm's ConflictAlgorithm (LiteOrm is not served; see com.litesuits.orm.LiteOrm).
package com.litesuits.orm.db.model;

import android.database.sqlite.SQLiteDatabase;

public enum ConflictAlgorithm {
    Fail(SQLiteDatabase.CONFLICT_FAIL);

    private final int algorithm;

    ConflictAlgorithm(int algorithm) {
        this.algorithm = algorithm;
    }

    /** The matching SQLiteDatabase.CONFLICT_ constant. */
    public int getAlgorithm() {
        return algorithm;
    }
}
