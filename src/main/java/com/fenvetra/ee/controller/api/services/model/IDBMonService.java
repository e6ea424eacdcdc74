/*
 * Hands out the dbmon API store objects as accessors on a local EJB, covering config, servers,
 * clients, schemas, sessions, SQL queries, measurements and more. Most accessors take no argument
 * and declare ServerException. Four overloads take a long key and declare no checked exception:
 * dbMonitorConfigStore, dbServerStore, dbSchemaStore and measurementStore. Callers of those
 * overloads need no try/catch for ServerException. The whole interface carries
 * AS3CodeGen(exclude=true).
 */
package com.fenvetra.ee.controller.api.services.model;

import com.appdynamics.dbmon.api.BackendMapper;
import com.appdynamics.dbmon.api.CustomMetricStore;
import com.appdynamics.dbmon.api.DBAppNameStore;
import com.appdynamics.dbmon.api.DBClientStore;
import com.appdynamics.dbmon.api.DBModuleStore;
import com.appdynamics.dbmon.api.DBMonPropertyStore;
import com.appdynamics.dbmon.api.DBMonitorConfigStore;
import com.appdynamics.dbmon.api.DBNamespaceStore;
import com.appdynamics.dbmon.api.DBProgramStore;
import com.appdynamics.dbmon.api.DBSchemaStore;
import com.appdynamics.dbmon.api.DBServerStore;
import com.appdynamics.dbmon.api.DBSessionStore;
import com.appdynamics.dbmon.api.DBUserStore;
import com.appdynamics.dbmon.api.DBWaitStateStore;
import com.appdynamics.dbmon.api.MeasurementStore;
import com.appdynamics.dbmon.api.SQLGroupStore;
import com.appdynamics.dbmon.api.SQLQueryStore;
import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

@AS3CodeGen(exclude=true)
@javax.ejb.Local
public interface IDBMonService {
	public DBMonitorConfigStore dbMonitorConfigStore() throws ServerException;

	/**
	 * Keyed by account id, like dbServerStore(long). Unlike the no-argument form, it declares no
	 * ServerException.
	 */
	public DBMonitorConfigStore dbMonitorConfigStore(long accountId);

	public DBServerStore dbServerStore() throws ServerException;

	/**
	 * Keyed by account id, and the counterpart of the no-argument dbServerStore above.
	 */
	public DBServerStore dbServerStore(long accountId);
	
	public DBClientStore dbClientStore() throws ServerException;
	
	public DBSchemaStore dbSchemaStore() throws ServerException;

	/**
	 * The key here is a database id, not an account id as in dbServerStore(long), so don't pass an
	 * account id to this overload.
	 */
	public DBSchemaStore dbSchemaStore(long databaseId);

	public DBNamespaceStore dbNamespaceStore() throws ServerException;

	public DBModuleStore dbModuleStore() throws ServerException;
	
	public DBSessionStore dbSessionStore() throws ServerException;
	
	public DBProgramStore dbProgramStore() throws ServerException;
	
	public DBAppNameStore dbAppNameStore() throws ServerException;

	public DBUserStore dbUserStore() throws ServerException;
	
	public DBWaitStateStore dbWaitStateStore() throws ServerException;

	public SQLQueryStore sqlQueryStore() throws ServerException;

	public BackendMapper backendMapper() throws ServerException;
	
	public CustomMetricStore customMetricStore() throws ServerException;
		
	public MeasurementStore measurementStore() throws ServerException;
	
	/**
	 * The parameter is only named id, with no account or database qualifier, so check the
	 * implementation before choosing what to pass.
	 */
	public MeasurementStore measurementStore(long id);
	
	public DBMonPropertyStore dbMonPropertyStore() throws ServerException;
	
	public SQLGroupStore sqlGroupStore() throws ServerException;

}
