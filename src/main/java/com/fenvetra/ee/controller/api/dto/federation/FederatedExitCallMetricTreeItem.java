/*
 * Tree item for a federated exit call whose name ends in a space-separated "application@account"
 * token, with the registered entity id of the federated account added to the inherited exit-call
 * state. patchNewEntityName keeps everything before that final token and rebuilds the token with
 * the application or account replaced. Errors come out as
 * FederatedMetricTreeItemNameChangeException. getEntityDefinitions returns the account definition
 * followed by the definition supplied by the identifier given at construction, and the account id
 * also takes part in shallowCopy, equals and hashCode.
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
 * Federated application's exit call metric representation of an entry within the tree.
 * Note that change in the name is being allowed.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class FederatedExitCallMetricTreeItem extends ExitCallMetricTreeItem implements IFederatedMetricTreeItem{
    private static final String FEDERATED_APPNAME_AND_ACCOUNTNAME_SEPERATOR = "@";
    private static final String EXITCALL_TREE_ITEM_NAME_SPLITTER = " ";
    /**
     * Stays 0 after the no-arg constructor until the setter is called.
     */
    private long federatedAccountRegisteredEntityId;

    public FederatedExitCallMetricTreeItem(TransactionExitPointCall exitCall, FederatedTransactionFlowItemIdentifier identifier,
                                           long federatedAccountRegisteredEntityId) {
        super(exitCall, identifier);
        this.federatedAccountRegisteredEntityId = federatedAccountRegisteredEntityId;
    }

    public FederatedExitCallMetricTreeItem(){
    }

    /**
     * Copies superclass state first, then adds the account id.
     */
    protected void shallowCopy(FederatedExitCallMetricTreeItem copy){
        super.shallowCopy(copy);
        copy.setFederatedAccountRegisteredEntityId(federatedAccountRegisteredEntityId);
    }

    @Override
    public FederatedExitCallMetricTreeItem shallowCopy(){
        FederatedExitCallMetricTreeItem copy = new FederatedExitCallMetricTreeItem();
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
        // Null or empty input fails here, before the name is parsed.
        if(Strings.isNullOrEmpty(newEntityName)){
            throw new FederatedMetricTreeItemNameChangeException("Failed to patch federated metric tree item - Invalid new name: " + newEntityName
            + " Existing Name: " + getName() + " Modify entity type: " + entityType.name());
        }
        try{
            // The last space-separated token of the name is "application@account"
            String nodeName = getName();
            // Splits on single spaces. Only the length of the last piece is used, to find where
            // the final token starts.
            String[] split = nodeName.split(" ");
            int accountAppIndex = split.length - 1;
            // Uses the last "@", so for a final token "x@y@z" the application part is "x@y" and
            // the account is "z". With no "@", lastIndexOf returns -1, this becomes 0, and the
            // substring for appName below throws.
            int indexOfAccount = nodeName.lastIndexOf(FEDERATED_APPNAME_AND_ACCOUNTNAME_SEPERATOR)+1;
            // Example: "Call to orders@acme" has length 19 and its last token has length 11, so
            // the token starts at 8. The last "@" is at 14, so indexOfAccount is 15, account is
            // "acme" and app is substring(8, 14), "orders".
            int indexOfApplicationName = nodeName.length() - split[accountAppIndex].length();
            String accountName = nodeName.substring(indexOfAccount);
            String appName = nodeName.substring(indexOfApplicationName, indexOfAccount-1);

            // Only FEDERATED_ACCOUNT and FEDERATED_APPLICATION are accepted. Other types throw
            // before setName.
            switch(entityType){
                case FEDERATED_ACCOUNT:
                    accountName = newEntityName;
                    break;
                case FEDERATED_APPLICATION:
                    appName = newEntityName;
                    break;
                default:
                    throw new FederatedMetricTreeItemNameChangeException("Failed to patch federated metric tree item - Unsupported entity type: " + entityType.name());
            }

            String appAccountName = appName + FEDERATED_APPNAME_AND_ACCOUNTNAME_SEPERATOR + accountName;
            // Continuing the example, an account change to "beta" gives "Call to " plus
            // "orders@beta".
            String newNodeName = nodeName.substring(0, indexOfApplicationName) + appAccountName;
            setName(newNodeName);
        }catch(FederatedMetricTreeItemNameChangeException federatedMetricTreeException){
            throw federatedMetricTreeException;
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

        FederatedExitCallMetricTreeItem that = (FederatedExitCallMetricTreeItem) o;

        return federatedAccountRegisteredEntityId == that.federatedAccountRegisteredEntityId;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Folds the id's high and low 32 bits together, as Long.hashCode does.
        result = 31 * result + (int) (federatedAccountRegisteredEntityId ^ (federatedAccountRegisteredEntityId >>> 32));
        return result;
    }

    @Override
    public EntityDefinition[] getEntityDefinitions() {
        // The second entry comes from the identifier object instead of an application id field.
        return new EntityDefinition[]{new EntityDefinition(EntityType.FEDERATED_ACCOUNT, getFederatedAccountRegisteredEntityId()), getIdentifier().getEntityDefinition()};
    }
}
