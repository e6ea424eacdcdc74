/*
 * Tree item for a federated backend whose name is a fixed prefix followed by
 * "application@account", together with the registered entity id of its federated account.
 * patchNewEntityName removes the prefix, replaces the application or account half depending on the
 * entity type, then puts the prefix back. Failures of any kind surface as
 * FederatedMetricTreeItemNameChangeException. The account id takes part in shallowCopy, equals and
 * hashCode, and getEntityDefinitions reports it together with the inherited application id.
 */
package com.fenvetra.ee.controller.api.dto.federation;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.google.common.base.Strings;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.ApplicationMetricTreeItem;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.exceptions.FederatedMetricTreeItemNameChangeException;

/**
 * Federated backend representation of an entry within the tree.
 * Note that change in the name is being allowed in this instance.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class FederatedBackendMetricTreeItem extends ApplicationMetricTreeItem implements IFederatedMetricTreeItem {
    private static final String FEDERATED_APPNAME_AND_ACCOUNTNAME_SEPERATOR = "@";
    /**
     * Names are expected to begin with these 23 characters. patchNewEntityName drops that many
     * characters without checking them, then writes the prefix back in front.
     */
    public static final String FEDERATED_BACKEND_METRIC_TREE_ITEM_PREFIX = "External Application - ";
    /**
     * Stays 0 after the no-arg constructor until the setter is called.
     */
    private long federatedAccountRegisteredEntityId;

    public FederatedBackendMetricTreeItem(long federatedAccountRegisteredEntityId, long appId) {
        super(appId);
        this.federatedAccountRegisteredEntityId = federatedAccountRegisteredEntityId;
    }

    public FederatedBackendMetricTreeItem() {
    }

    /**
     * Copies superclass state first, then adds the account id.
     */
    protected void shallowCopy(FederatedBackendMetricTreeItem copy){
        super.shallowCopy(copy);
        copy.setFederatedAccountRegisteredEntityId(federatedAccountRegisteredEntityId);
    }

    @Override
    public FederatedBackendMetricTreeItem shallowCopy(){
        FederatedBackendMetricTreeItem copy = new FederatedBackendMetricTreeItem();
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
        // Rejects null or empty input before parsing, so the name is never changed in that case.
        if(Strings.isNullOrEmpty(newEntityName)){
            throw new FederatedMetricTreeItemNameChangeException("Failed to patch federated metric tree item - Invalid new name: " + newEntityName
            + " Existing Name: " + getName() + " Modify entity type: " + entityType.name());
        }
        try{
            // Name is the prefix followed by "application@account"
            String appAccountName= getName().substring(FEDERATED_BACKEND_METRIC_TREE_ITEM_PREFIX.length());
            // Example: "External Application - orders@acme" leaves "orders@acme", which gives app
            // "orders" and account "acme". Without an "@", split[1] throws and is wrapped below. A
            // name shorter than the prefix already fails in the substring call.
            String[] split = appAccountName.split(FEDERATED_APPNAME_AND_ACCOUNTNAME_SEPERATOR);
            String appName = split[0];
            String accountName = split[1];
            // With FEDERATED_APPLICATION and "billing", the result is "External Application -
            // billing@acme". Other types throw before setName is reached.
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
            appAccountName = appName + FEDERATED_APPNAME_AND_ACCOUNTNAME_SEPERATOR + accountName;
            setName(FEDERATED_BACKEND_METRIC_TREE_ITEM_PREFIX + appAccountName);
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
        // Exact class match: a subclass instance is never equal, even with identical fields.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        FederatedBackendMetricTreeItem that = (FederatedBackendMetricTreeItem) o;

        return federatedAccountRegisteredEntityId == that.federatedAccountRegisteredEntityId;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // XORs the high and low 32 bits of the id, matching Long.hashCode, so equal objects hash
        // alike.
        result = 31 * result + (int) (federatedAccountRegisteredEntityId ^ (federatedAccountRegisteredEntityId >>> 32));
        return result;
    }

    @Override
    public EntityDefinition[] getEntityDefinitions() {
        // Account definition first, then the application.
        return new EntityDefinition[]{new EntityDefinition(EntityType.FEDERATED_ACCOUNT, getFederatedAccountRegisteredEntityId()),
                new EntityDefinition(EntityType.FEDERATED_APPLICATION, getApplicationId())};
    }
}
