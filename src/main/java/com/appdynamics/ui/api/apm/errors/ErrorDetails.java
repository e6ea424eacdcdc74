/*
 * Carries one error's name and summary text together with the array of application problems tied
 * to it; ErrorsUiService.getErrorDetails returns it.
 */
package com.appdynamics.ui.api.apm.errors;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.ApplicationProblem;

@UiCodeGen
@TSCodeGen(exclude = true)
public class ErrorDetails {
    /**
     * Stored and returned as the same array reference, so edits a caller makes after
     * setApplicationProblems show up in this object.
     */
    private ApplicationProblem[] applicationProblems;
    private String errorName;
    private String errorSummary;

    public String getErrorSummary() {
        return errorSummary;
    }

    public void setErrorSummary(String errorSummary) {
        this.errorSummary = errorSummary;
    }

    public ApplicationProblem[] getApplicationProblems() {
        return applicationProblems;
    }

    public void setApplicationProblems(ApplicationProblem[] applicationProblems) {
        this.applicationProblems = applicationProblems;
    }

    public String getErrorName() {
        return errorName;
    }

    public void setErrorName(String errorName) {
        this.errorName = errorName;
    }
}
