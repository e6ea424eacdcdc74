/*
 * Wraps one page of request-segment list rows together with the ServerCursor used to continue the
 * query. The cursor object is created once and kept for the life of the result, and callers update
 * it only through setServerCursorAttributes.
 */
package com.appdynamics.ui.common.api.snapshot;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ServerCursor;

@UiCodeGen
@TSCodeGen(exclude = true)
public class RSDListItemQueryResult {

    private RequestSegmentDataListItem[] requestSegmentDataListItems;

    private final ServerCursor serverCursor;

    /**
     * Starts with an empty array and a new cursor, so a fresh result has neither part null.
     */
    public RSDListItemQueryResult(){
        this.requestSegmentDataListItems = new RequestSegmentDataListItem[0];
        this.serverCursor = new ServerCursor();
    }

    public RequestSegmentDataListItem[] getRequestSegmentDataListItems() {
        return requestSegmentDataListItems;
    }

    public void setRequestSegmentDataListItems(RequestSegmentDataListItem[] requestSegmentDataListItems) {
        this.requestSegmentDataListItems = requestSegmentDataListItems;
    }

    public ServerCursor getServerCursor() {
        return serverCursor;
    }

    /**
     * Copies only the scroll id and the ids to de-duplicate into the existing final cursor. A null
     * argument throws NullPointerException.
     */
    public void setServerCursorAttributes(ServerCursor serverCursor) {
        this.serverCursor.setScrollId(serverCursor.getScrollId());
        this.serverCursor.setIdsToDeDuplicate(serverCursor.getIdsToDeDuplicate());
    }
}
