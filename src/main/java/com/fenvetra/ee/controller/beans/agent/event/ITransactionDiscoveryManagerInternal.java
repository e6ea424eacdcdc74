/*
 * Local EJB contract that adds id-based lookups and a delete to the inherited entry match point
 * configuration and config object listener contracts, so one injected view serves both roles; as
 * an interface it holds no state and sets no call order.
 */
package com.fenvetra.ee.controller.beans.agent.event;

import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IEntryMatchPointConfigManager;
import com.fenvetra.ee.controller.beans.IConfigObjectListener;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.CustomMatchPointDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.EntryMatchPointConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionMatchPointConfig;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;

import javax.ejb.Local;

/**
 * Local view that joins entry match point config with config object notifications.
 */
@Local
public interface ITransactionDiscoveryManagerInternal extends IEntryMatchPointConfigManager, IConfigObjectListener {

    public void deleteCustomMatchPointDefinitionById(long id) throws ServerException;
    
    /**
     * Components are looked up by component id and report failure as ServerException.
     */
    public ApplicationComponent getApplicationComponentById(long componentId) throws ServerException;

    /**
     * A lookup that finds no definition for the id is signalled by ObjectNotFoundException, not by
     * a null return.
     */
    public CustomMatchPointDefinition getCustomMatchPointDefinitionById(long id) throws ObjectNotFoundException;

    public TransactionMatchPointConfig getTransactionMatchPointConfigById(long id) throws ObjectNotFoundException;

    /**
     * Declares no checked exception.
     */
    public EntryMatchPointConfig[] getEntryMatchPointConfigsByEntityDef(EntityDefinition entityDef);
}
