/*
 * Local EJB managing data gatherer configurations of three concrete kinds: POJO, HTTP request and
 * SQL. Each kind has typed create, update, delete, list, list-names, get-by-id and get-by-name
 * methods, scoped by application id where a list or name is involved. Generic methods work on the
 * ADataGathererConfig base type and can apply a config to business transactions by id or remove it
 * from them. Further list methods split configs into APM and Analytics groups per kind, and one
 * SQL method spans both groups. Create methods take business transaction ids as varargs alongside
 * the config.
 */
package com.fenvetra.ee.controller.api.services.model;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ADataGathererConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.HTTPRequestDataGathererConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.POJODataGathererConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.SQLDataGathererConfig;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.ObjectAlreadyExistsException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

@javax.ejb.Local
public interface IDataGathererConfigManager {
	
	// APM POJO
	public POJODataGathererConfig createPOJODataGathererConfig(POJODataGathererConfig config, long... businessTransactionIds) throws ObjectAlreadyExistsException, IllegalObjectStateException, ServerException;
	
	/**
	 * Declares ObjectNotFoundException besides ServerException, so callers must catch or propagate
	 * both.
	 */
	public void deletePOJODataGathererConfig(long id) throws ObjectNotFoundException, ServerException;

	/**
	 * Update declares ObjectNotFoundException and IllegalObjectStateException, while the typed
	 * create declares ObjectAlreadyExistsException in place of ObjectNotFoundException.
	 */
	public POJODataGathererConfig updatePOJODataGathererConfig(POJODataGathererConfig config) throws ObjectNotFoundException, IllegalObjectStateException, ServerException;
	
	/**
	 * List methods need only the application id and declare only ServerException.
	 */
	public POJODataGathererConfig[] getAllPOJODataGathererConfigs(long applicationId) throws ServerException;
	
	/**
	 * Returns names only, not full configs, for the same application scope as the list above.
	 */
	public String[] getAllPOJODataGathererConfigNames(long applicationId) throws ServerException;
	
	/**
	 * Lookup by config id needs no application id, while the by-name lookup below takes the
	 * application id alongside the name.
	 */
	public POJODataGathererConfig getPOJODataGathererConfigById(long id) throws ServerException;
	
	public POJODataGathererConfig getPOJODataGathererConfigByName(long applicationId, String name) throws ServerException;

	
	// APM HTTP
	public HTTPRequestDataGathererConfig createHTTPRequestDataGathererConfig(HTTPRequestDataGathererConfig config, long... businessTransactionIds) throws ObjectAlreadyExistsException, IllegalObjectStateException, ServerException;

	/**
	 * Same exception contract as deletePOJODataGathererConfig, for the HTTP request kind.
	 */
	public void deleteHTTPRequestDataGathererConfig(long id) throws ObjectNotFoundException, ServerException;

	/**
	 * Mirrors updatePOJODataGathererConfig, with the same declared exceptions.
	 */
	public HTTPRequestDataGathererConfig updateHTTPRequestDataGathererConfig(HTTPRequestDataGathererConfig config) throws ObjectNotFoundException, IllegalObjectStateException, ServerException;
	
	public HTTPRequestDataGathererConfig[] getAllHTTPRequestDataGathererConfigs(long applicationId) throws ServerException;
	
	/**
	 * Names only, for HTTP request configs of one application.
	 */
	public String[] getAllHTTPRequestDataGathererConfigNames(long applicationId) throws ServerException;
	
	/**
	 * By id alone; the by-name form below also needs the application id.
	 */
	public HTTPRequestDataGathererConfig getHTTPRequestDataGathererConfigById(long id) throws ServerException;
	
	public HTTPRequestDataGathererConfig getHTTPRequestDataGathererConfigByName(long applicationId, String name) throws ServerException;

	
	// APM SQL
	public SQLDataGathererConfig createSQLDataGathererConfig(SQLDataGathererConfig config, long... businessTransactionIds) throws ObjectAlreadyExistsException, IllegalObjectStateException, ServerException;
	
	/**
	 * Same exception contract as the other typed deletes, for the SQL kind.
	 */
	public void deleteSQLDataGathererConfig(long id) throws ObjectNotFoundException, ServerException;

	/**
	 * Mirrors the POJO and HTTP updates, with the same declared exceptions.
	 */
	public SQLDataGathererConfig updateSQLDataGathererConfig(SQLDataGathererConfig config) throws ObjectNotFoundException, IllegalObjectStateException, ServerException;
	
	public SQLDataGathererConfig[] getAllSQLDataGathererConfigs(long applicationId) throws ServerException;
	
	/**
	 * Names only, for SQL configs of one application.
	 */
	public String[] getAllSQLDataGathererConfigNames(long applicationId) throws ServerException;

	/**
	 * By id alone; the by-name form below also needs the application id.
	 */
	public SQLDataGathererConfig getSQLDataGathererConfigById(long id) throws ServerException;
	
	public SQLDataGathererConfig getSQLDataGathererConfigByName(long applicationId, String name) throws ServerException;
	
	
	// Generic
	public ADataGathererConfig[] getAllDataGathererConfigs(long applicationId) throws ServerException;
		
	/**
	 * Takes the base type, so one entry point accepts any of the three kinds; business transaction
	 * ids are varargs and may be omitted.
	 */
	public ADataGathererConfig createDataGathererConfig(ADataGathererConfig config, long... businessTransactionIds) throws ObjectAlreadyExistsException, IllegalObjectStateException, ServerException;

	/**
	 * The generic update declares ObjectAlreadyExistsException, where the typed updates declare
	 * ObjectNotFoundException instead.
	 */
	public ADataGathererConfig updateDataGathererConfig(ADataGathererConfig config) throws ObjectAlreadyExistsException, IllegalObjectStateException, ServerException;
	
	/**
	 * Generic delete by id, with the same exceptions as the typed deletes.
	 */
	public void deleteDataGathererConfig(long id) throws ObjectNotFoundException, ServerException;
	
	/**
	 * Business transaction ids are varargs, so a call with none passes an empty array;
	 * removeDataGathererConfigFromBusinessTransactions below takes the same arguments.
	 */
	public void applyDataGathererConfigToBusinessTransactions(long dataGathererConfigId, long... businessTransactionIds) throws ObjectNotFoundException, ServerException;
	
	/**
	 * Takes the same arguments and declares the same exceptions as
	 * applyDataGathererConfigToBusinessTransactions above.
	 */
	public void removeDataGathererConfigFromBusinessTransactions(long dataGathererConfigId, long... businessTransactionIds) throws ObjectNotFoundException, ServerException;
	
	// APM
	public ADataGathererConfig[] getAllApmDataGathererConfigs(long applicationId) throws ServerException;

	// APM POJO
	public POJODataGathererConfig[] getAllApmPOJODataGathererConfigs(long applicationId) throws ServerException;
	
	/**
	 * Names only, drawn from the APM POJO group.
	 */
	public String[] getAllApmPOJODataGathererConfigNames(long applicationId) throws ServerException;

	// APM HTTP
	public HTTPRequestDataGathererConfig[] getAllApmHTTPRequestDataGathererConfigs(long applicationId) throws ServerException;
	
	/**
	 * Names only, drawn from the APM HTTP request group.
	 */
	public String[] getAllApmHTTPRequestDataGathererConfigNames(long applicationId) throws ServerException;
	
	// APM SQL
	public SQLDataGathererConfig[] getAllApmSQLDataGathererConfigs(long applicationId) throws ServerException;
	
	/**
	 * Names only, drawn from the APM SQL group.
	 */
	public String[] getAllApmSQLDataGathererConfigNames(long applicationId) throws ServerException;
	
	// APM SQL or Analytics SQL
	public SQLDataGathererConfig[] getAllApmOrAnalyticsSQLDataGathererConfigs(long applicationId) throws ServerException;
	
	// Analytics
	public ADataGathererConfig[] getAllAnalyticsDataGathererConfigs(long applicationId) throws ServerException;

	// Analytics POJO
	public POJODataGathererConfig[] getAllAnalyticsPOJODataGathererConfigs(long applicationId) throws ServerException;
	
	/**
	 * Names only, drawn from the Analytics POJO group.
	 */
	public String[] getAllAnalyticsPOJODataGathererConfigNames(long applicationId) throws ServerException;

	// Analytics HTTP
	public HTTPRequestDataGathererConfig[] getAllAnalyticsHTTPRequestDataGathererConfigs(long applicationId) throws ServerException;
	
	/**
	 * Names only, drawn from the Analytics HTTP request group.
	 */
	public String[] getAllAnalyticsHTTPRequestDataGathererConfigNames(long applicationId) throws ServerException;
	
	//Analytics SQL
	public SQLDataGathererConfig[] getAllAnalyticsSQLDataGathererConfigs(long applicationId) throws ServerException;
}
