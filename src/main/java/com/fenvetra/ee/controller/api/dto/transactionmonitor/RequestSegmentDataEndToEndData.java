/*
 * An immutable pair of an end-to-end latency and a user experience string for a request segment,
 * set once through the constructor. It has no setters and, unlike the serializable classes near
 * it, implements no interface.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * End-to-end latency and user experience of a request segment.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class RequestSegmentDataEndToEndData {

    /**
     * Final fields make the constructor the only place to set these values, and nothing checks the
     * string, so it may be null.
     */
    private final long endToEndLatency;
    private final String endToEndUserExperience;

    public long getEndToEndLatency() {
        return this.endToEndLatency;
    }

    public String getEndToEndUserExperience() {
        return this.endToEndUserExperience;
    }

    public RequestSegmentDataEndToEndData(long endToEndLatency,
                                          String endToEndUserExperience) {
        this.endToEndLatency = endToEndLatency;
        this.endToEndUserExperience = endToEndUserExperience;
    }
}
