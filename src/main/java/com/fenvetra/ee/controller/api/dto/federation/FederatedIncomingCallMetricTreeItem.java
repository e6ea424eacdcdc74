/*
 * Tree item for a federated incoming call, carrying the registered entity id of the federated
 * account in addition to the inherited exit-call state. patchNewEntityName accepts only a
 * component rename and replaces the last space-separated token of the name with the new value.
 * Failures surface as FederatedMetricTreeItemNameChangeException. The account id takes part in
 * shallowCopy, equals and hashCode, and getEntityDefinitions returns it ahead of the identifier's
 * definition.
 */
package com.fenvetra.ee.controller.api.dto.federation;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.google.common.base.Strings;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.ExitCallMetricTreeItem;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionExitPointCall;
import com.fenvetra.ee.controller.api.exceptions.FederatedMetricTreeItemNameChangeException;

/**
 * Metric tree item that represents a federated incoming call. Allowing federated application's federated
 * component name to be changed.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class FederatedIncomingCallMetricTreeItem extends ExitCallMetricTreeItem implements IFederatedMetricTreeItem {
    private static final String EXITCALL_TREE_ITEM_NAME_SPLITTER = " ";
    /**
     * Stays 0 after the no-arg constructor until the setter is called.
     */
    private long federatedAccountRegisteredEntityId;

    public FederatedIncomingCallMetricTreeItem(TransactionExitPointCall exitCall, FederatedTransactionFlowItemIdentifier identifier,
                                               long federatedAccountRegisteredEntityId) {
        super(exitCall, identifier);
        this.federatedAccountRegisteredEntityId = federatedAccountRegisteredEntityId;
    }

    public FederatedIncomingCallMetricTreeItem(){
    }

    /**
     * Superclass state is copied first, then the account id is added.
     */
    protected void shallowCopy(FederatedIncomingCallMetricTreeItem copy){
        super.shallowCopy(copy);
        copy.setFederatedAccountRegisteredEntityId(federatedAccountRegisteredEntityId);
    }

    @Override
    public FederatedIncomingCallMetricTreeItem shallowCopy(){
        FederatedIncomingCallMetricTreeItem copy = new FederatedIncomingCallMetricTreeItem();
        shallowCopy(copy);
        return copy;
    }

    public long getFederatedAccountRegisteredEntityId() {
        return federatedAccountRegisteredEntityId;
    }

    public void setFederatedAccountRegisteredEntityId(long federatedAccountRegisteredEntityId) {
        this.federatedAccountRegisteredEntityId = federatedAccountRegisteredEntityId;
    }

    @Override
    public void patchNewEntityName(EntityType entityType, String newEntityName) {
        // Checked before the type, so an empty name is reported even when the type is also
        // unsupported.
        if(Strings.isNullOrEmpty(newEntityName)){
            throw new FederatedMetricTreeItemNameChangeException("Failed to patch federated metric tree item - Invalid new name: " + newEntityName
            + " Existing Name: " + getName() + " Modify entity type: " + entityType.name());
        }

        // The type check sits outside the try, so its exception reaches the caller without being
        // wrapped by the handler below.
        if(entityType != EntityType.FEDERATED_COMPONENT){
            throw new FederatedMetricTreeItemNameChangeException("Failed to patch federated metric tree item - Unsupported entity type: " + entityType.name());
        }

        try{
            // The last space-separated token of the name is the component name
            String nodeName = getName();
            String[] split = nodeName.split(" ");
            // Start index of the last token. Example: "Calls from tier-a" has length 17 and a last
            // token of length 6, so the index is 11. A name without spaces gives 0, and the whole
            // name is replaced.
            int tierIndex = nodeName.length() - split[split.length-1].length();
            // For the example with "tier-b", this gives "Calls from tier-b". Everything before the
            // last token, including its spaces, is kept.
            final String newNodeName = nodeName.substring(0, tierIndex) + newEntityName;
            setName(newNodeName);
        }catch(RuntimeException x){
            throw new FederatedMetricTreeItemNameChangeException("Failed to patch federated metric tree item - Existing Name: " + getName()
                    + " Modify entity type: " + entityType.name() + " New Name: " + newEntityName + " Error detail: " + x.getMessage());
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class match, so a subclass instance is never equal.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        FederatedIncomingCallMetricTreeItem that = (FederatedIncomingCallMetricTreeItem) o;

        return federatedAccountRegisteredEntityId == that.federatedAccountRegisteredEntityId;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // XORs the high and low halves of the id, as Long.hashCode does.
        result = 31 * result + (int) (federatedAccountRegisteredEntityId ^ (federatedAccountRegisteredEntityId >>> 32));
        return result;
    }

    @Override
    public EntityDefinition[] getEntityDefinitions() {
        // The account definition comes first, then the identifier's own definition.
        return new EntityDefinition[]{new EntityDefinition(EntityType.FEDERATED_ACCOUNT, getFederatedAccountRegisteredEntityId()), getIdentifier().getEntityDefinition()};
    }
}
