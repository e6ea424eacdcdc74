package com.fenvetra.ee.controller.api.dto.federation;

import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;

/**
 * A metric tree item that stands for an entity of a federated (remote) account.
 */
public interface IFederatedMetricTreeItem {

    /**
     * Id under which the federated account is registered.
     */
    long getFederatedAccountRegisteredEntityId();

    /**
     * Replaces the name of the entity of the given type inside this item's name, after that entity
     * was renamed in the federated account.
     */
    void patchNewEntityName(EntityType entityType, String newEntityName);

    /**
     * The entities this item stands for, the federated account first.
     */
    EntityDefinition[] getEntityDefinitions();
}
