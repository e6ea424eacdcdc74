/*
 * Serializable array of event stream items built from an EventStreamQueryResult. Each entry is
 * wrapped in EventStreamItemV1 at the same index.
 */
package com.appdynamics.mobileapp.dto.v1;

import com.fenvetra.ee.controller.api.dto.EventStreamItem;
import com.fenvetra.ee.controller.api.dto.EventStreamQueryResult;
import java.io.Serializable;

public class EventStreamQueryResultV1 implements Serializable {

    private static final long serialVersionUID = 1L;

    private EventStreamItemV1[] items;

    public EventStreamQueryResultV1() {
    }

    /**
     * Copies the items of the given result; a null item list gives an empty array.
     */
    public EventStreamQueryResultV1(EventStreamQueryResult that) {
        EventStreamItem[] thatItems = that.getItems();
        // Sizing from the source length keeps indexes aligned. With a null source list the loop
        // runs zero times, so thatItems is never indexed.
        this.items = new EventStreamItemV1[thatItems == null ? 0 : thatItems.length];
        for (int i = 0; i < items.length; i++) {
            // Null entries stay null in their slot; for example, [a, null, b] gives [V1(a), null,
            // V1(b)].
            items[i] = thatItems[i] == null ? null : new EventStreamItemV1(thatItems[i]);
        }
    }

    public EventStreamItemV1[] getItems() {
        return items;
    }
}
