/*
 * Holds a scroll id and an array of ids as plain mutable state;
 * RequestSegmentDataFilter.isRsdScrollIdSet reads the scroll id, and ResponseHandle creates one by
 * default.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;

/**
 * Position of a paged query: the scroll id to continue from and the ids already returned there.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class ServerCursor implements Serializable {
    private static final long serialVersionUID = 1L;

    private long scrollId;
    private long[] idsToDeDuplicate;

    /**
     * Leaves scrollId 0 and idsToDeDuplicate null, which isRsdScrollIdSet treats as having no
     * position.
     */
    public ServerCursor() {
    }

    /**
     * Stores the array reference passed in, so later edits by the caller show through.
     */
    public ServerCursor(long scrollId, long[] idsToDeDuplicate) {
        this.scrollId = scrollId;
        this.idsToDeDuplicate = idsToDeDuplicate;
    }

    public long getScrollId() {
        return scrollId;
    }

    public void setScrollId(long scrollId) {
        this.scrollId = scrollId;
    }

    public long[] getIdsToDeDuplicate() {
        return idsToDeDuplicate;
    }

    public void setIdsToDeDuplicate(long[] idsToDeDuplicate) {
        this.idsToDeDuplicate = idsToDeDuplicate;
    }

}
