/*
 * Groups four arrays of method details for two compared snapshots, named GUID1 and GUID2: methods
 * expensive in each one, and methods expensive in and found only in each one. The class only
 * stores what a caller sets, fills nothing itself, and leaves any array null until set.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;

/**
 * Methods that were expensive in one or both of two compared snapshots.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class CompareResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private MethodDetail[] expensiveInGUID1;
    private MethodDetail[] expensiveInGUID2;
    /**
     * The lower case "and" is part of the accessor names, so the JSON property name Jackson
     * derives keeps that spelling; renaming the accessors changes the property name.
     */
    private MethodDetail[] expensiveandOnlyInGUID1;
    private MethodDetail[] expensiveandOnlyInGUID2;

    public MethodDetail[] getExpensiveInGUID1() {
        return expensiveInGUID1;
    }

    public void setExpensiveInGUID1(MethodDetail[] expensiveInGUID1) {
        this.expensiveInGUID1 = expensiveInGUID1;
    }

    public MethodDetail[] getExpensiveInGUID2() {
        return expensiveInGUID2;
    }

    public void setExpensiveInGUID2(MethodDetail[] expensiveInGUID2) {
        this.expensiveInGUID2 = expensiveInGUID2;
    }

    public MethodDetail[] getExpensiveandOnlyInGUID1() {
        return expensiveandOnlyInGUID1;
    }

    public void setExpensiveandOnlyInGUID1(MethodDetail[] expensiveandOnlyInGUID1) {
        this.expensiveandOnlyInGUID1 = expensiveandOnlyInGUID1;
    }

    public MethodDetail[] getExpensiveandOnlyInGUID2() {
        return expensiveandOnlyInGUID2;
    }

    public void setExpensiveandOnlyInGUID2(MethodDetail[] expensiveandOnlyInGUID2) {
        this.expensiveandOnlyInGUID2 = expensiveandOnlyInGUID2;
    }

}
