/*
 * Names one tier of a federated controller by identifier and display name.
 * FederatedComponentCallPerformanceStats uses it as the call path its figures belong to.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;

/**
 * A call into a tier of a federated controller.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class FederatedComponentCall implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * No constructor is declared, so the default one leaves both the identifier and the name null
     * until the setters run; the identifier is held by reference.
     */
    private TransactionFlowItemIdentifier federatedComponentId;
    private String federatedComponentName;

    public TransactionFlowItemIdentifier getFederatedComponentId() {
        return federatedComponentId;
    }

    public void setFederatedComponentId(TransactionFlowItemIdentifier federatedComponentId) {
        this.federatedComponentId = federatedComponentId;
    }

    public String getFederatedComponentName() {
        return federatedComponentName;
    }

    public void setFederatedComponentName(String federatedComponentName) {
        this.federatedComponentName = federatedComponentName;
    }

}
