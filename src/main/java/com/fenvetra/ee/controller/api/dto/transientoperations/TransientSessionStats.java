/*
 * Holds a transient session's ID and start time, both fixed at construction, plus an elapsed-time
 * value that callers set. Nothing here computes elapsed time from the start time, and it reads 0
 * until setElapsedTimeInMillisFromStart is called.
 */
package com.fenvetra.ee.controller.api.dto.transientoperations;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class TransientSessionStats implements SingularitySerializable {

    private static final long serialVersionUID = 1L;
    private final String sessionId;
    private final long sessionStartTime;
    private long elapsedTimeInMillisFromStart;

    /**
     * Neither argument is checked; a null ID or any start time is stored as given.
     */
    public TransientSessionStats(String sessionId, long sessionStartTime) {
        this.sessionId = sessionId;
        this.sessionStartTime = sessionStartTime;
    }

    public long getElapsedTimeInMillisFromStart() {
        return elapsedTimeInMillisFromStart;
    }

    public void setElapsedTimeInMillisFromStart(long elapsedTimeInMillisFromStart) {
        this.elapsedTimeInMillisFromStart = elapsedTimeInMillisFromStart;
    }

    public String getSessionId() {
        return sessionId;
    }

    public long getSessionStartTime() {
        return sessionStartTime;
    }
}
