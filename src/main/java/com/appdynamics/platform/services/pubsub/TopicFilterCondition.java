/*
 * Value object that DefaultPubSubService checks against each publication's arguments; equality and
 * hashing use both the filter and the value.
 */
package com.appdynamics.platform.services.pubsub;

import java.util.Objects;

/**
 * Condition on the published arguments: the argument the filter names must equal the value. A null
 * value accepts every publication.
 */
public class TopicFilterCondition {

    private final TopicFilter filter;
    private final String value;

    public TopicFilterCondition(TopicFilter filter, String value) {
        this.filter = filter;
        this.value = value;
    }

    public TopicFilter getFilter() {
        return filter;
    }

    public String getValue() {
        return value;
    }

    /**
     * A publication that lacks the indexed argument fails. With ENTITY_TYPE (index 1) and value
     * "T", ("id", "T", "acct") matches, while ("id") and ("id", null) do not. With a null value
     * the filter is never read.
     */
    public boolean matches(String... args) {
        if (value == null) {
            return true;
        }
        int index = filter.getArgumentIndex();
        return args != null && index < args.length && value.equals(args[index]);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TopicFilterCondition that = (TopicFilterCondition) o;
        return filter == that.filter && Objects.equals(value, that.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(filter, value);
    }

    @Override
    public String toString() {
        return filter + "=" + value;
    }
}
