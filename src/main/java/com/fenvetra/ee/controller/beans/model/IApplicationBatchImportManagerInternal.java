package com.fenvetra.ee.controller.beans.model;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IApplicationBatchImportManager;
import com.fenvetra.ee.controller.beans.batchimport.datawrapper.MySQLBatchWrapper;
import com.fenvetra.ee.controller.entity.AEntity;

import java.util.Collection;

import javax.ejb.Local;

/**
 * Interface for the batch import manager. The batch import manager is used to bulk insert data
 * related to an application directly into the database.
 */
@Local
public interface IApplicationBatchImportManagerInternal extends IApplicationBatchImportManager {

    /**
     * Returns nothing, so any ids end up on the entities passed in.
     */
    public <T extends AEntity> void setIdsFromHibernate(Collection<T> collection);
	
	public void persistBatchData(Collection<MySQLBatchWrapper> entities) throws ServerException;
	
	/**
	 * The raw Class and raw Optional are not type-checked at compile time. Optional here is
	 * Guava's, not java.util.Optional, so callers pass Optional.absent() rather than
	 * Optional.empty().
	 */
	public <T extends AEntity, E extends APersistentObject> Collection<T> generateEntitiesForBatchImport(Collection<E> values, 
			Class entityClass, Optional optionalValues) throws ServerException;
	
}
