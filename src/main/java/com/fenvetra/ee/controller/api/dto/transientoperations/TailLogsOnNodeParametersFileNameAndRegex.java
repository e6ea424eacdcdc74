/*
 * Serializable path and regex pair with value-based equals and hashCode over both fields, so
 * duplicate pairs collapse into one entry in hash-based collections; the regex is only stored,
 * never compiled.
 */
package com.fenvetra.ee.controller.api.dto.transientoperations;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;
import java.util.Objects;

/**
 * A log file to tail on a node, and the regular expression its lines must match.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class TailLogsOnNodeParametersFileNameAndRegex implements Serializable {
    private static final long serialVersionUID = 1L;

    private String fullFileNameWithPath;
    private String regex;

    public String getFullFileNameWithPath() {
        return fullFileNameWithPath;
    }

    public void setFullFileNameWithPath(String fullFileNameWithPath) {
        this.fullFileNameWithPath = fullFileNameWithPath;
    }

    public String getRegex() {
        return regex;
    }

    public void setRegex(String regex) {
        this.regex = regex;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses getClass rather than instanceof, so an instance of a subclass is never equal to an
        // instance of this class, even with the same fields.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TailLogsOnNodeParametersFileNameAndRegex that = (TailLogsOnNodeParametersFileNameAndRegex) o;
        return Objects.equals(fullFileNameWithPath, that.fullFileNameWithPath) && Objects.equals(regex, that.regex);
    }

    /**
     * Hashes the same two fields that equals compares, so equal objects get equal hashes; for
     * example, two instances with a null path and a null regex are equal and share a hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(fullFileNameWithPath, regex);
    }
}
