/*
 * Pairs a node's name/value properties with a change time as a serializable value. The array field
 * starts empty, and both the constructor and the setter turn null into an empty array, so the
 * field stays non-null through this code.
 */
package com.fenvetra.ee.rest.controller.request;

import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;

import java.util.Arrays;

/**
 * The agent configuration properties of a node, with the time they last changed.
 */
public class NodeProperties implements SingularitySerializable
{
    private static final long serialVersionUID = 1L;

    private long timestamp;
    private NameValuePair[] nameValuePairs = new NameValuePair[0];

    public NodeProperties()
    {
    }

    public NodeProperties(long timestamp, NameValuePair[] nameValuePairs)
    {
        this.timestamp = timestamp;
        this.nameValuePairs = nameValuePairs == null ? new NameValuePair[0] : nameValuePairs;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    public NameValuePair[] getNameValuePairs()
    {
        return nameValuePairs;
    }

    public void setNameValuePairs(NameValuePair[] nameValuePairs)
    {
        this.nameValuePairs = nameValuePairs == null ? new NameValuePair[0] : nameValuePairs;
    }

    public int getNameValuePairsCount()
    {
        // Needs no null check because the array is kept non-null; an empty array gives 0.
        return nameValuePairs.length;
    }

    @Override
    public String toString()
    {
        // Arrays.toString prints each pair rather than the array reference.
        return "NodeProperties{timestamp=" + timestamp + ", nameValuePairs=" + Arrays.toString(nameValuePairs) + "}";
    }
}
