// Stand-in for xUtils 2's WhereBuilder (xUtils 2 is not served): one "column op ?" condition.
package com.lidroid.xutils.db.sqlite;

public class WhereBuilder {
    public final String clause;
    public final String value;

    private WhereBuilder(String column, String op, Object value) {
        this.clause = "\"" + column + "\" " + op + " ?";
        this.value = String.valueOf(value);
    }

    public static WhereBuilder b(String column, String op, Object value) {
        return new WhereBuilder(column, op, value);
    }
}
