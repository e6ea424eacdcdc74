package com.fenvetra.ee.controller.config.xml;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Outcome of an import or export: whether it succeeded, plus the errors and warnings collected on
 * the way. Subclasses add the imported or exported data. toJSON serializes every field of the
 * concrete class, e.g. {"success":false,"errors":["Could not extract dashboard"],"warnings":[]}.
 */
public class BaseImportExportResult {

    /**
     * False until an operation reports success.
     */
    private boolean success;

    private final List<String> errors = new ArrayList<String>();

    private final List<String> warnings = new ArrayList<String>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * The live list, in the order the errors were appended.
     */
    public List<String> getErrors() {
        return errors;
    }

    public List<String> getWarnings() {
        return warnings;
    }

    public void appendError(String error) {
        errors.add(error);
    }

    public void appendWarning(String warning) {
        warnings.add(warning);
    }

    public String toJSON() {
        return new Gson().toJson(this);
    }
}
