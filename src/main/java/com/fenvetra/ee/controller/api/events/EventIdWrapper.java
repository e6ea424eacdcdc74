/*
 * An immutable value that pairs a guid string with a numeric id. Because equals and hashCode both
 * use only these two fields, it works as a map key or set member.
 */
package com.fenvetra.ee.controller.api.events;

import java.io.Serializable;

/**
 * Identifies an event by its guid and id.
 */
public class EventIdWrapper implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String guid;
    private final long id;

    public EventIdWrapper(String guid, long id)
    {
        this.guid = guid;
        this.id = id;
    }

    public String getGuid()
    {
        return guid;
    }

    public long getId()
    {
        return id;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false.
        if (!(o instanceof EventIdWrapper))
        {
            return false;
        }
        EventIdWrapper that = (EventIdWrapper) o;
        // Equal only when the ids match and the guids are both null or equal: ("a", 5) equals
        // ("a", 5) but not ("a", 6).
        return id == that.id && (guid == null ? that.guid == null : guid.equals(that.guid));
    }

    @Override
    public int hashCode()
    {
        // Folds the long id into an int by xoring its two halves, then adds 31 times the guid
        // hash, using 0 for a null guid; guid null with id 1 gives 1.
        return 31 * (guid == null ? 0 : guid.hashCode()) + (int) (id ^ (id >>> 32));
    }

    @Override
    public String toString()
    {
        return "EventIdWrapper[guid=" + guid + ", id=" + id + "]";
    }
}
