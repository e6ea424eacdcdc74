/*
 * Pairs a timestamp with an event text. It is not Serializable, and it is filled either field by
 * field or through the two-argument constructor.
 */
package com.fenvetra.ee.controller.api.dto.ui;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * One breadcrumb left by a mobile app before an event: when and what.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMEventBreadcrumb {
    /**
     * Boxed Long, so unlike the primitive times in the other beans it can be null. Unboxing it
     * while null throws NullPointerException.
     */
    private Long timestamp;
    private String event;

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public EUMEventBreadcrumb() {
    }

    public EUMEventBreadcrumb(Long timestamp, String event) {
        this.timestamp = timestamp;
        this.event = event;
    }
}
