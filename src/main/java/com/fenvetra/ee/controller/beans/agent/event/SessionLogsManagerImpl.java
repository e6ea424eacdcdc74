/*
 * Keeps session logs in a Vector held by an AtomicReference: draining swaps in an empty Vector and
 * returns the old contents, adding appends under a size cap, and indexes come from a separate
 * atomic counter.
 */
package com.fenvetra.ee.controller.beans.agent.event;

import com.fenvetra.ee.controller.api.dto.transientoperations.TransientSessionLog;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class SessionLogsManagerImpl implements ISessionLogsManager {

    volatile AtomicReference<Vector<TransientSessionLog>> logBuffer
            = new AtomicReference<>(new Vector<TransientSessionLog>());

    private AtomicInteger indexCounter = new AtomicInteger(0);

    @Override
    public TransientSessionLog[] drainLogs() {
        List<TransientSessionLog> drainBuffer = logBuffer.getAndSet(new Vector<TransientSessionLog>());
        return drainBuffer.toArray(new TransientSessionLog[drainBuffer.size()]);
    }

    @Override
    public void addLog(TransientSessionLog info) {
        List<TransientSessionLog> transientSessionLogs = logBuffer.get();
        // Drops the oldest entry once more than 200 are held, so the buffer holds at most 201
        // entries: at 201, one is removed and one is added.
        if (transientSessionLogs.size() > 200) {
            transientSessionLogs.remove(0);
        }
        transientSessionLogs.add(info);
    }

    @Override
    public int nextIndex() {
        // Indexes start at 1, since the counter begins at 0.
        return indexCounter.incrementAndGet();
    }
}
