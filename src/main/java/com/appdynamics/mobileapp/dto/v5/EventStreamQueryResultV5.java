/*
 * Holds the items of an event stream query, each copied into the mobile item type.
 */
package com.appdynamics.mobileapp.dto.v5;

import com.fenvetra.ee.controller.api.dto.EventStreamItem;
import com.fenvetra.ee.controller.api.dto.EventStreamQueryResult;
import java.io.Serializable;

public class EventStreamQueryResultV5 implements Serializable {

    private static final long serialVersionUID = 1L;

    private EventStreamItemV5[] items;

    public EventStreamQueryResultV5() {
    }

    /**
     * Copies the items of the given result; a null item list gives an empty array.
     */
    public EventStreamQueryResultV5(EventStreamQueryResult that) {
        EventStreamItem[] thatItems = that.getItems();
        // The array takes the source length, so a source of three entries with one null gives
        // three slots, one of them null, rather than a shorter array.
        this.items = new EventStreamItemV5[thatItems == null ? 0 : thatItems.length];
        for (int i = 0; i < items.length; i++) {
            items[i] = thatItems[i] == null ? null : new EventStreamItemV5(thatItems[i]);
        }
    }

    /**
     * Returns the internal array itself. After the no-argument constructor it is null, not empty.
     */
    public EventStreamItemV5[] getItems() {
        return items;
    }
}
