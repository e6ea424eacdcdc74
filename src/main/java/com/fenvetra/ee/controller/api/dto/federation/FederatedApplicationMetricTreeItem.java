/*
 * Tree item for a federated application whose name has the form "application@account" and which
 * also holds its federated account's registered entity id. patchNewEntityName replaces one half of
 * that name, chosen by the entity type, and turns every failure into
 * FederatedMetricTreeItemNameChangeException. The account id is part of shallowCopy, equals and
 * hashCode, and getEntityDefinitions pairs it with the inherited application id.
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
 * Federated Application representation of an entry within a tree structure. The name has the form
 * "application@account" and either part may be changed.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class FederatedApplicationMetricTreeItem extends ApplicationMetricTreeItem implements IFederatedMetricTreeItem {
    private static final String FEDERATED_APPNAME_AND_ACCOUNTNAME_SEPARATOR = "@";
    /**
     * Stays 0 after the no-arg constructor until the setter is called.
     */
    private long federatedAccountRegisteredEntityId;

    public FederatedApplicationMetricTreeItem(long federatedAccountRegisteredEntityId, long appId) {
        super(appId);
        this.federatedAccountRegisteredEntityId = federatedAccountRegisteredEntityId;
    }

    public FederatedApplicationMetricTreeItem() {
    }

    /**
     * The superclass copies its own state first, then the account id is added.
     */
    protected void shallowCopy(FederatedApplicationMetricTreeItem copy){
        super.shallowCopy(copy);
        copy.setFederatedAccountRegisteredEntityId(federatedAccountRegisteredEntityId);
    }

    @Override
    public FederatedApplicationMetricTreeItem shallowCopy(){
        FederatedApplicationMetricTreeItem copy = new FederatedApplicationMetricTreeItem();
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
        // Rejects null or empty input before any parsing, so the name is left unchanged.
        if(Strings.isNullOrEmpty(newEntityName)){
            throw new FederatedMetricTreeItemNameChangeException("Failed to patch federated metric tree item - Invalid new name: " + newEntityName
            + " Existing Name: " + getName() + " Modify entity type: " + entityType.name());
        }
        try{
            String nodeName = getName();
            // "@" has no special meaning as a regex, so this splits on the literal character.
            // Example: "orders@acme" gives app "orders" and account "acme". A name without "@"
            // yields one element, so reading split[1] throws and is wrapped below.
            String[] split = nodeName.split(FEDERATED_APPNAME_AND_ACCOUNTNAME_SEPARATOR);
            String appName = split[0];
            String accountName = split[1];
            // With FEDERATED_ACCOUNT and "beta", "orders@acme" becomes "orders@beta". Any other
            // type throws before setName, leaving the name as it was.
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
            String appAccountName = appName + FEDERATED_APPNAME_AND_ACCOUNTNAME_SEPARATOR + accountName;
            setName(appAccountName);
        }catch(FederatedMetricTreeItemNameChangeException federatedMetricTreeException){
            throw federatedMetricTreeException;
        }
        catch(RuntimeException x){
            throw new FederatedMetricTreeItemNameChangeException("Failed to patch federated metric tree item - Existing Name: " + getName()
                    + " Modify entity type: " + entityType.name() + " New Name: " + newEntityName + " Error detail: " + x.getMessage());
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same class, so an instance never equals a subclass instance even when
        // the fields match.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        FederatedApplicationMetricTreeItem that = (FederatedApplicationMetricTreeItem) o;

        return federatedAccountRegisteredEntityId == that.federatedAccountRegisteredEntityId;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Folds the 64-bit id into an int by XORing its high and low halves, the same mixing
        // Long.hashCode uses.
        result = 31 * result + (int) (federatedAccountRegisteredEntityId ^ (federatedAccountRegisteredEntityId >>> 32));
        return result;
    }

    @Override
    public EntityDefinition[] getEntityDefinitions() {
        // Account first, then application.
        return new EntityDefinition[]{new EntityDefinition(EntityType.FEDERATED_ACCOUNT, getFederatedAccountRegisteredEntityId()),
            new EntityDefinition(EntityType.FEDERATED_APPLICATION,getApplicationId())};
    }
}
