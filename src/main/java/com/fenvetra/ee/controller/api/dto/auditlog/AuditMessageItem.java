/*
 * Carries the text of one audit log request as a single-field serializable bean.
 */
package com.fenvetra.ee.controller.api.dto.auditlog;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;

/**
 * A message the UI asks to write to the audit log.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class AuditMessageItem implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Null until set; the bean puts no limit on length or content, so any checking must happen
     * where the message is written.
     */
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
