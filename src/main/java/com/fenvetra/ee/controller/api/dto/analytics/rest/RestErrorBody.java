/*
 * Carries the three parts of a REST error answer in a serializable bean: a numeric status, a
 * textual code and a message. It does no checking, so any combination, including all unset, can be
 * built.
 */
package com.fenvetra.ee.controller.api.dto.analytics.rest;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;

/**
 * Body of an error answer of the analytics REST resources.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class RestErrorBody implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * A primitive int, so a body whose status was never set reads 0 rather than null.
     */
    private int statusCode;
    /**
     * Holds the textual error code apart from the numeric status, and either can be set without
     * the other.
     */
    private String code;
    private String message;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
