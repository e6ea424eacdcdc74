/*
 * Extends the shared mobile query with an event id and a code event type, both plain strings.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.mobile;

import com.appdynamics.ui.api.eum.mobile.EUMMobileCommonQuery;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMMobileCodeEventQuery extends EUMMobileCommonQuery {

    private String eventId;
    /**
     * This is a String rather than a typed value; EUMMobileCodeEventType holds the constants
     * "Error" and "ANR", but nothing here limits the value to them.
     */
    private String codeEventType;

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getCodeEventType() {
        return codeEventType;
    }

    public void setCodeEventType(String codeEventType) {
        this.codeEventType = codeEventType;
    }
}
