/*
 * Collects condition strings in call order and renders them as one WHERE clause; the query
 * builders in this package fill an instance and append where() to their statements.
 */
package com.appdynamics.eventsvc.esql;

import java.util.ArrayList;
import java.util.List;

/**
 * Conditions of an event service query, joined with AND. Values are written as literals: strings
 * quoted with single quotes (embedded quotes doubled), numbers as is.
 */
class ESQueryConditions {

    private final List<String> conditions = new ArrayList<>();

    void add(String condition) {
        conditions.add(condition);
    }

    void equalsTo(String field, String value) {
        conditions.add(field + " = " + quote(value));
    }

    void equalsTo(String field, long value) {
        conditions.add(field + " = " + value);
    }

    void equalsTo(String field, boolean value) {
        conditions.add(field + " = " + value);
    }

    void in(String field, long[] values) {
        // A null or empty array adds nothing, so the field is left unrestricted rather than
        // matching nothing.
        if (values == null || values.length == 0) {
            return;
        }
        StringBuilder sb = new StringBuilder(field).append(" IN (");
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(values[i]);
        }
        conditions.add(sb.append(')').toString());
    }

    void in(String field, String[] values) {
        if (values == null || values.length == 0) {
            return;
        }
        StringBuilder sb = new StringBuilder(field).append(" IN (");
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(quote(values[i]));
        }
        conditions.add(sb.append(')').toString());
    }

    /**
     * Both ends are inclusive and are added as two separate conditions; from 10 to 20 gives "field
     * >= 10" and "field <= 20".
     */
    void between(String field, long from, long to) {
        conditions.add(field + " >= " + from);
        conditions.add(field + " <= " + to);
    }

    String where() {
        // With conditions "a = 1" and "b <= 5" this returns " WHERE a = 1 AND b <= 5"; with none
        // it returns "", leaving the statement unfiltered.
        return conditions.isEmpty() ? "" : " WHERE " + String.join(" AND ", conditions);
    }

    static String quote(String value) {
        // A null value becomes the bare literal null; it's becomes 'it''s'.
        return value == null ? "null" : "'" + value.replace("'", "''") + "'";
    }
}
