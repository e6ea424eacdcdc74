/*
 * Wraps a single event stream item for the mobile API, keeping only its request segment data.
 */
package com.appdynamics.mobileapp.dto.v5;

import com.fenvetra.ee.controller.api.dto.EventStreamItem;
import java.io.Serializable;

public class EventStreamItemV5 implements Serializable {

    private static final long serialVersionUID = 1L;

    private RequestSegmentDataV5 requestSegmentData;

    public void setRequestSegmentData(RequestSegmentDataV5 requestSegmentData) {
        this.requestSegmentData = requestSegmentData;
    }

    public EventStreamItemV5() {
    }

    /**
     * Copies the matching values of the given EventStreamItem.
     */
    public EventStreamItemV5(EventStreamItem that) {
        // A missing segment stays null instead of being wrapped, so the copy does not fail on it;
        // a null source item still throws.
        this.requestSegmentData = that.getRequestSegmentData() == null ? null : new RequestSegmentDataV5(that.getRequestSegmentData());
    }
}
