/*
 * Column map with chained puts; unparsable numbers read as 0.
 */
package com.TelnoFen.node.server;

import java.util.HashMap;

/**
 * One row of the backend stand-in's in-memory tables: column name to value.
 */
public class Row extends HashMap<String, Object> {

    public Row with(String column, Object value) {
        put(column, value);
        return this;
    }

    public String str(String column) {
        Object v = get(column);
        return v == null ? "" : String.valueOf(v);
    }

    public int num(String column) {
        Object v = get(column);
        if (v instanceof Number) return ((Number) v).intValue();
        try {
            return Integer.parseInt(String.valueOf(v).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public double dbl(String column) {
        try {
            return Double.parseDouble(str(column));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
