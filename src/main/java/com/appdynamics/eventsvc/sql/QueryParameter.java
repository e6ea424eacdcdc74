/*
 * Holds one name and the value to bind under it in a SQL query. Each typed constructor boxes or
 * casts its argument to Object and hands it to the general constructor, so getValue returns the
 * boxed number, String or array as given.
 */
package com.appdynamics.eventsvc.sql;

/**
 * A named value to bind into a SQL query. Array values are expanded into one bind per element.
 */
public class QueryParameter {

    private final String name;
    private final Object value;

    public QueryParameter(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public QueryParameter(String name, long value) {
        this(name, (Object) Long.valueOf(value));
    }

    public QueryParameter(String name, int value) {
        this(name, (Object) Integer.valueOf(value));
    }

    public QueryParameter(String name, String value) {
        // The cast to Object is needed: without it this call would select this same String
        // constructor, which Java rejects as recursive constructor invocation.
        this(name, (Object) value);
    }

    public QueryParameter(String name, String[] values) {
        // The cast matters here for the same reason, since a String[] argument would otherwise
        // pick this overload again.
        this(name, (Object) values);
    }

    public QueryParameter(String name, long[] values) {
        this(name, (Object) values);
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        // An array value prints as its type and hash code, not its elements.
        return name + "=" + value;
    }
}
