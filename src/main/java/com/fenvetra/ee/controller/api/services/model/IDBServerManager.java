/*
 * Local EJB lookups of DBServer records by id, by node, by backend or in bulk, including a bulk
 * form limited to updatable configs; every method declares ServerException.
 */
package com.fenvetra.ee.controller.api.services.model;

import com.fenvetra.ee.controller.api.dto.dbmon.DBServer;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

@javax.ejb.Local
public interface IDBServerManager {
	public DBServer getDBServerById(long id) throws ServerException;
	
	public DBServer[] getAllDBServers() throws ServerException;
	
	public DBServer[] getAllDBServersByUpdatableConfigs() throws ServerException;
	
	public DBServer getDBServerByNode(long node_id) throws ServerException;

	public DBServer getDBServerForBackend(long backendId) throws ServerException;
}
