/*
 * Builds a TransactionFlowItemIdentifier from a persistent DTO, choosing the form by the DTO's
 * runtime type. An unresolved backend call gives an identifier keyed by that call's id, a
 * component gives one built from its id, and an application gives one wrapping an APPLICATION
 * entity definition. A null DTO yields null, and any other type throws IllegalArgumentException.
 */
package com.fenvetra.ee.util;

import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionFlowItemIdentifier;

public class TransactionFlowItemIdentifierUtils {

    public static TransactionFlowItemIdentifier getFlowItemIdentifier(APersistentObject dto){
        if (dto == null) {
            return null;
        }

        if (dto instanceof UnresolvedBackendCallInfo) {
            TransactionFlowItemIdentifier identifier = new TransactionFlowItemIdentifier();
            // The unresolved call's id goes in its own field, and the identifier is explicitly
            // marked as not a component identifier.
            identifier.setUnresolvedBackendCallId(dto.getId());
            identifier.setComponentIdentifier(false);

            return identifier;
        }

        if (dto instanceof ApplicationComponent) {
            return new TransactionFlowItemIdentifier(dto.getId());
        }

        if (dto instanceof Application) {
            return new TransactionFlowItemIdentifier(new EntityDefinition(EntityType.APPLICATION, dto.getId()));
        }

        // The message names the DTO's simple class name so the unsupported type shows in the
        // error.
        throw new IllegalArgumentException("Invalid type "+dto.getClass().getSimpleName()+" specified to get flow item identifier");
    }
}
