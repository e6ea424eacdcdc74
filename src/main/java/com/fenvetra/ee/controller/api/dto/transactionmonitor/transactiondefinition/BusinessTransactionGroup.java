/*
 * Names a group of business transactions, holding the ids of its members as a long array on top of
 * the inherited business transaction object fields.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * A named group of business transactions of an application.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class BusinessTransactionGroup extends ABusinessTransactionObject {
    private static final long serialVersionUID = 1L;

    private long[] members;

    public BusinessTransactionGroup() {
    }

    public long[] getMembers() {
        return members;
    }

    /**
     * Varargs: setMembers() stores an empty array, setMembers(4, 7) stores {4, 7}, and a long[]
     * argument is stored by reference without copying.
     */
    public void setMembers(long... members) {
        this.members = members;
    }
}
