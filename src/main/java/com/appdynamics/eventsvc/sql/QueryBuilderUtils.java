package com.appdynamics.eventsvc.sql;

import org.skife.jdbi.v2.Query;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds the parameters collected by the SQL query builders to a jdbi query.
 */
public final class QueryBuilderUtils {

    private QueryBuilderUtils() {
    }

    /**
     * Scalars are bound by name. An array parameter is defined as a list of placeholders
     * (":name_0, :name_1, ...") for the {@code <name>} attribute of the statement, and each
     * element is bound to its placeholder.
     */
    public static void bindParameters(Query<?> query, List<QueryParameter> parameters) {
        for (QueryParameter parameter : parameters) {
            String name = parameter.getName();
            Object value = parameter.getValue();
            if (value instanceof long[]) {
                long[] values = (long[]) value;
                query.define(name, placeholders(name, values.length));
                for (int i = 0; i < values.length; i++) {
                    query.bind(name + "_" + i, values[i]);
                }
            } else if (value instanceof String[]) {
                String[] values = (String[]) value;
                query.define(name, placeholders(name, values.length));
                for (int i = 0; i < values.length; i++) {
                    query.bind(name + "_" + i, values[i]);
                }
            } else if (value instanceof Long) {
                query.bind(name, ((Long) value).longValue());
            } else if (value instanceof Integer) {
                query.bind(name, ((Integer) value).intValue());
            } else if (value instanceof String) {
                query.bind(name, (String) value);
            } else {
                query.bind(name, value);
            }
        }
    }

    /**
     * Same binding for jdbi 3 queries; array parameters are bound as lists for their
     * {@code <name>} placeholder.
     */
    public static void bindParameters(org.jdbi.v3.core.statement.Query query, List<QueryParameter> parameters) {
        for (QueryParameter parameter : parameters) {
            String name = parameter.getName();
            Object value = parameter.getValue();
            if (value instanceof long[]) {
                List<Long> values = new ArrayList<>();
                for (long v : (long[]) value) {
                    values.add(v);
                }
                query.bindList(name, values);
            } else if (value instanceof String[]) {
                query.bindList(name, (Object[]) value);
            } else if (value instanceof Long) {
                query.bind(name, ((Long) value).longValue());
            } else if (value instanceof Integer) {
                query.bind(name, ((Integer) value).intValue());
            } else if (value instanceof String) {
                query.bind(name, (String) value);
            } else {
                query.bind(name, value);
            }
        }
    }

    private static String placeholders(String name, int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(':').append(name).append('_').append(i);
        }
        return sb.toString();
    }
}
