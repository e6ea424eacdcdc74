package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Account level details.
 */

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class AccountPerformanceDetails extends ATransactionFlowPerformanceDetails {

    /**
     * Account level flowmap entries.
     */
    private AccountLevelFlowMapEntry[] accountFlowMapEntries;


    /**
     * Federated account level flowmap nodes.
     */
    private FederatedAccountLevelFlowMapNode[] federatedAccountLevelFlowMapNodes;


    /**
     * The flow map entries for an account performance details object
     *
     * @return flow map entries for an account performance details object
     */
    public AccountLevelFlowMapEntry[] getAccountFlowMapEntries() {
        return accountFlowMapEntries;
    }

    /**
     * The array is stored as given, not copied, and may be null. A caller that changes it
     * afterwards changes this object's entries.
     */
    public void setAccountFlowMapEntries(AccountLevelFlowMapEntry[] accountFlowMapEntries) {
        this.accountFlowMapEntries = accountFlowMapEntries;
    }


    public FederatedAccountLevelFlowMapNode[] getFederatedAccountLevelFlowMapNodes() {
        return federatedAccountLevelFlowMapNodes;
    }

    /**
     * Stored by reference and null until set, independently of the flow map entries array.
     */
    public void setFederatedAccountLevelFlowMapNodes(FederatedAccountLevelFlowMapNode[] federatedAccountLevelFlowMapNodes) {
        this.federatedAccountLevelFlowMapNodes = federatedAccountLevelFlowMapNodes;
    }
}
