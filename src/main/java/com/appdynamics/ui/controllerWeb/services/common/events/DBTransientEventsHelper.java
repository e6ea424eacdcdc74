/*
 * Turns a UI request to start a database-monitoring transient operation into typed parameter
 * objects, passes them to the transient event manager, and returns the session id that the manager
 * gives back. handleDBMonOperation compares the request's operation string with the OPERATIONS
 * constants and sends it to one private handler; some operations share a handler. Handlers that
 * need input read keys from the request's name-value map and build an array of parameters, which
 * may be empty or null, before calling startOperation with the request's session and operation
 * name. Every handler catches IllegalObjectStateException from that call, logs a warning and
 * returns null instead of throwing. The custom-metric test also checks a permission through a
 * checker held in a static field.
 */
package com.appdynamics.ui.controllerWeb.services.common.events;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.common.api.events.TransientEventStartOperationData;
import com.appdynamics.ui.controllerWeb.services.UiServiceLocator;
import com.appdynamics.ui.dbmon.impl.DbMonUiServiceLocator;
import com.appdynamics.ui.dbmon.impl.util.DbMonPermissionChecker;
import com.fenvetra.ee.controller.api.constants.TransientOperationConstants.OPERATIONS;
import com.fenvetra.ee.controller.api.dto.dbmon.DBServerType;
import com.fenvetra.ee.controller.api.dto.transientoperations.ITransientOperationParameters;
import com.fenvetra.ee.controller.api.dto.transientoperations.dbmon.DBObjectType;
import com.fenvetra.ee.controller.api.dto.transientoperations.dbmon.cachedplan.MSSqlCachedPlanParameters;
import com.fenvetra.ee.controller.api.dto.transientoperations.dbmon.cachedplan.OracleCachedPlanParameters;
import com.fenvetra.ee.controller.api.dto.transientoperations.dbmon.custommetrics.TestCustomMetricQueryParameters;
import com.fenvetra.ee.controller.api.dto.transientoperations.dbmon.explainquery.ExplainCouchbaseQueryParameters;
import com.fenvetra.ee.controller.api.dto.transientoperations.dbmon.explainquery.ExplainDB2QueryParameters;
import com.fenvetra.ee.controller.api.dto.transientoperations.dbmon.explainquery.ExplainMSSqlQueryParameters;
import com.fenvetra.ee.controller.api.dto.transientoperations.dbmon.explainquery.ExplainMongoDBQueryParameters;
import com.fenvetra.ee.controller.api.dto.transientoperations.dbmon.explainquery.ExplainMySQLQueryParameters;
import com.fenvetra.ee.controller.api.dto.transientoperations.dbmon.explainquery.ExplainOracleQueryParameters;
import com.fenvetra.ee.controller.api.dto.transientoperations.dbmon.explainquery.ExplainPostgreSQLQueryParameters;
import com.fenvetra.ee.controller.api.dto.transientoperations.dbmon.explainquery.ExplainSybaseQueryParameters;
import com.fenvetra.ee.controller.api.dto.transientoperations.dbmon.livestatus.LiveSessionDetailsParam;
import com.fenvetra.ee.controller.api.dto.transientoperations.dbmon.objectdetails.DBObjectDetailsParameters;
import com.fenvetra.ee.controller.api.dto.transientoperations.dbmon.objects.DBObject;
import com.fenvetra.ee.controller.api.dto.transientoperations.dbmon.objects.DBObjects;
import com.fenvetra.ee.controller.api.dto.transientoperations.dbmon.searchobjects.DB2SearchObjectsParameters;
import com.fenvetra.ee.controller.api.dto.transientoperations.dbmon.searchobjects.OracleSearchObjectsParameters;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;

@AS3CodeGen(exclude=true)
@TSCodeGen(exclude=true)
public class DBTransientEventsHelper {
	/**
	 * Used only for the warnings logged when startOperation throws IllegalObjectStateException.
	 */
	private static Logger logger = Logger.getLogger(DBTransientEventsHelper.class.getName());

	/**
	 * Keys into the request's name-value map, shared by the object search and object details
	 * handlers. handleQueryPlanOperation looks up the literal "type" rather than TYPE.
	 */
	private static String OBJECT_NAME = "objectName";
	private static String OBJECT_TYPE = "objectType";
	private static String OWNER_NAME = "ownerName";
	private static String DATABASE_NAME = "databaseName";
	private static String TYPE = "type";

	/**
	 * Each branch calls getOperation() again and compares it with equals, so a null operation
	 * throws NullPointerException at the first comparison. The result is the session id returned
	 * by the handler, or null if the manager raised IllegalObjectStateException.
	 */
	public static String handleDBMonOperation(TransientEventStartOperationData startOpData) throws ServerException {
		if (startOpData.getOperation()
			.equals(OPERATIONS.DBMON_EXPLAIN_QUERY.toString()))
		{
			// Explain and cached-plan requests share one handler. Which parameter class gets built
			// depends on whether the map holds a plan hash value, not on which of the two
			// operations was requested.
			return handleQueryPlanOperation(startOpData);
		} // end if DBMON_EXPLAIN_QUERY
		else if (startOpData.getOperation()
			.equals(OPERATIONS.DBMON_GET_CACHED_EXPLAIN_PLAN.toString()))
		{
			return handleQueryPlanOperation(startOpData);	
		} // end if DBMON_GET_CACHED_EXPLAIN_PLAN
		else if (startOpData.getOperation()
			.equals(OPERATIONS.DBMON_GET_OBJECTS.toString()))
		{
			// Flat object listing and the object tree share one handler, which sends the same
			// DBObjects parameter for both.
			return handleGetObjectsOperation(startOpData);
		} // end if DBMON_GET_OBJECTS
		else if (startOpData.getOperation()
			.equals(OPERATIONS.DBMON_GET_DB_OBJECTS_TREE.toString()))
		{
			return handleGetObjectsOperation(startOpData);
		} // end if DBMON_GET_DB_OBJECTS_TREE
		else if (startOpData.getOperation()
			.equals(OPERATIONS.DBMON_GET_BLOCK_TREE.toString()))
		{
			// Needs no input from the map; the handler passes a null parameter array.
			return handleGetBlockTreeOperation(startOpData);
		} // end if DBMON_GET_BLOCK_TREE
		else if (startOpData.getOperation()
			.equals(OPERATIONS.DBMON_GET_LIVE_STATUS.toString()))
		{
			return handleGetLiveStatusOperation(startOpData);
		} // end if DBMON_GET_LIVE_STATUS
		else if (startOpData.getOperation()
			.equals(OPERATIONS.DBMON_GET_PROCESS_LIST.toString()))
		{
			return handleGetProcessListOperation(startOpData);
		} // end if DBMON_GET_PROCESS_LIST
		else if (startOpData.getOperation()
			.equals(OPERATIONS.DBMON_SEARCH_OBJECTS.toString()))
		{
			// Unlike most handlers, this one throws when it gets an unsupported server type rather
			// than sending an empty parameter.
			return handleGetSearchObjectsOperation(startOpData);
		}//end if DBMON_SEARCH_OBJECTS
		else if (startOpData.getOperation()
			.equals(OPERATIONS.DBMON_GET_INSTANCE_METRICS.toString()))
		{
			return handleGetInstanceMetricsOperation(startOpData);
		}//end if DBMON_GET_INSTANCE_METRICS
		else if (startOpData.getOperation()
				.equals(OPERATIONS.DBMON_OBJECT_DETAILS.toString()))
		{
			return handleDBMonObjectDetails(startOpData);
		}//end if DBMON_OBJECT_DETAILS
		else if (startOpData.getOperation()
				 .equals(OPERATIONS.DBMON_GET_SCHEMAS_FROM_DB.toString()))
		{
			return handleDBMonGetSchema(startOpData);
		}
		else if (startOpData.getOperation()
				.equals(OPERATIONS.DBMON_GET_LIVE_SESSION_DETAILS.toString()))
		{
			return handleGetLiveSessionDetails(startOpData);
		}
		else if (startOpData.getOperation()
				.equals(OPERATIONS.DBMON_TEST_CUSTOM_METRIC.toString())) {
			return handleDBMonTestCustomMetric(startOpData);
		} else {
			// Any operation string not matched above, for example "FOO", fails with the message
			// "FOO operation not supported".
			throw new IllegalArgumentException(startOpData.getOperation() + " operation not supported");
		} // end else
	} // end handleDBMonOperation


	/**
	 * Chooses a parameter class by the "type" string in the map. A missing type throws
	 * NullPointerException at the first equals. A type that matches no branch leaves
	 * transientOpParam null, and the manager then gets a one-element array holding null.
	 */
	private static String handleQueryPlanOperation(TransientEventStartOperationData startOpData) throws ServerException {
		HashMap<String, Object> nvp = startOpData.getNameValuePair();
		ITransientOperationParameters transientOpParam = null;
		String type = (String) nvp.get("type");
		// The MySQL, PostgreSQL, MSSQL and Sybase branches send a database name along with the
		// query text and credentials. Oracle and DB2 send a schema instead, and Mongo sends a
		// namespace.
		if (type.equals(DBServerType.MYSQL.toString()))
		{
			ExplainMySQLQueryParameters param = new ExplainMySQLQueryParameters();
			param.setQueryText((String)nvp.get("queryText"));
			param.setDatabase((String)nvp.get("database"));
			param.setUsername((String)nvp.get("username"));
			param.setPassword((String)nvp.get("password"));
			transientOpParam = param;
		}
		else if (type.equals(DBServerType.POSTGRESQL.toString()))
		{
			ExplainPostgreSQLQueryParameters param = new ExplainPostgreSQLQueryParameters();
			param.setQueryText((String)nvp.get("queryText"));
			param.setDatabase((String)nvp.get("database"));
			param.setUsername((String)nvp.get("username"));
			param.setPassword((String)nvp.get("password"));
			transientOpParam = param;
		}
		else if (type.equals(DBServerType.ORACLE.toString()))
		{
			// The local variable is named queryHashPlanValue, but it is read from the key
			// "queryPlanHashValue".
			String queryHashPlanValue = (String)nvp.get("queryPlanHashValue");
			String queryHashCode = (String)nvp.get("queryHashCode");
			// StringUtils.isEmpty treats both null and "" as empty. Either one leads to a live
			// explain of queryText rather than a cached-plan lookup by hash code.
			if (!StringUtils.isEmpty(queryHashPlanValue)) {
				OracleCachedPlanParameters oracleCachedPlanParameters = new OracleCachedPlanParameters();
				oracleCachedPlanParameters.setQueryHashCode(queryHashCode);
				oracleCachedPlanParameters.setQueryPlanHashValue(queryHashPlanValue);
				transientOpParam = oracleCachedPlanParameters;
			} else {
				ExplainOracleQueryParameters param = new ExplainOracleQueryParameters();
				param.setQueryText((String)nvp.get("queryText"));
				param.setSchema((String)nvp.get("schema"));
				param.setUsername((String)nvp.get("username"));
				param.setPassword((String)nvp.get("password"));
				transientOpParam = param;
			} // end else - if (!StringUtils.isEmpty(queryHashPlanValue))
		} // end else - if (type.equals(DBServerType.ORACLE.toString()))
		else if (type.equals(DBServerType.MSSQL.toString()))
		{
			// For MSSQL, the map's "queryPlanHashValue" is sent as the plan handle, not as a hash.
			String queryHashPlanValue = (String)nvp.get("queryPlanHashValue");
			if (!StringUtils.isEmpty(queryHashPlanValue)) { 
				// The defaults 0 and -1 stay in place unless both offsets are present. If only
				// startOffset is supplied, it is ignored and the defaults are sent.
				int startOffset = 0;
				int endOffset = -1;
				if (nvp.get("startOffset") != null && nvp.get("endOffset") != null) {
					// The values must be Integer instances. A Long or String stored under these
					// keys throws ClassCastException.
					startOffset = (Integer) nvp.get("startOffset"); 
					endOffset = (Integer) nvp.get("endOffset");
				}
				MSSqlCachedPlanParameters mssqlCachedPlanParameters = new MSSqlCachedPlanParameters();
				mssqlCachedPlanParameters.setQueryPlanHandle(queryHashPlanValue);
				mssqlCachedPlanParameters.setStatementStartOffset(startOffset);
				mssqlCachedPlanParameters.setStatementEndOffset(endOffset);
				transientOpParam = mssqlCachedPlanParameters;
			} else {
				ExplainMSSqlQueryParameters param = new ExplainMSSqlQueryParameters();
				param.setQueryText((String)nvp.get("queryText"));
				param.setDatabase((String)nvp.get("database"));
				param.setUsername((String)nvp.get("username"));
				param.setPassword((String)nvp.get("password"));
				transientOpParam = param;
			} // end else - if (!StringUtils.isEmpty(queryHashPlanValue))
		} // end else - if (type.equals(DBServerType.MSSQL.toString()))
		else if (type.equals(DBServerType.DB2.toString()))
		{
			ExplainDB2QueryParameters param = new ExplainDB2QueryParameters();
			param.setQueryText((String)nvp.get("queryText"));
			param.setSchema((String)nvp.get("schema"));
			param.setUsername((String)nvp.get("username"));
			param.setPassword((String)nvp.get("password"));
			transientOpParam = param;
		} // end else - if (type.equals(DBServerType.DB2.toString()))
		else if (type.equals(DBServerType.SYBASE.toString()))
		{
			ExplainSybaseQueryParameters param = new ExplainSybaseQueryParameters();
			param.setQueryText((String)nvp.get("queryText"));
			param.setDatabase((String)nvp.get("database"));
			param.setUsername((String)nvp.get("username"));
			param.setPassword((String)nvp.get("password"));		
			transientOpParam = param;
		}
		else if (type.equals(DBServerType.MONGO.toString()))
		{
			ExplainMongoDBQueryParameters param = new ExplainMongoDBQueryParameters();
			param.setQueryText((String)nvp.get("queryText"));
			param.setNamespace((String)nvp.get("namespace"));
			param.setUsername((String)nvp.get("username"));
			param.setPassword((String)nvp.get("password"));		
			transientOpParam = param;
		}
		else if (type.equals(DBServerType.COUCHBASE.toString()))
        {
            // Couchbase gets only the query text: no database, credentials or namespace.
            ExplainCouchbaseQueryParameters param = new ExplainCouchbaseQueryParameters();
            param.setQueryText((String)nvp.get("queryText"));
            transientOpParam = param;
        }
		String sessionId = null;
		try {
			// This call is the same in every handler: the request's own session and operation
			// name, plus the parameter array built above.
			sessionId = getUIServiceLocator().getTransientEventManager()
				.startOperation(startOpData.getSession(), startOpData.getOperation(), new ITransientOperationParameters[]{transientOpParam});
		} catch (IllegalObjectStateException ioe) {
			logger.log(Level.WARNING,"IllegalObjectStateException occured. Possibly due to transient session time out");
		} 

		return sessionId;
	}

	/**
	 * Sends either a single DBObjects that wraps the requested object kinds or an empty array
	 * meaning no filter.
	 */
	private static String handleGetObjectsOperation(TransientEventStartOperationData startOpData) throws ServerException
	{
		String sessionId = null;
		HashMap<String, Object> nvp = startOpData.getNameValuePair();
		DBObject[] dbObjectTypes = null;
		// A null or empty map, a missing objectType key, or an empty list all leave dbObjectTypes
		// null and lead to the empty array below.
		if (nvp != null && nvp.size() != 0)
		{
			if (nvp.containsKey(OBJECT_TYPE))
			{
				@SuppressWarnings("unchecked")
				List<String> objectTypes = (List<String>)nvp.get(OBJECT_TYPE);
				if (objectTypes != null && objectTypes.size() > 0)
				{
					int i = 0;
					dbObjectTypes = new DBObject[objectTypes.size()];
					for (String oType : objectTypes)
					{
						// Names are upper-cased before the enum lookup, so "table" and "TABLE"
						// resolve to the same constant. A name with no matching constant throws
						// IllegalArgumentException from valueOf.
						dbObjectTypes[i++] = DBObject.valueOf(oType.toUpperCase());
					}
				}
			}
		}
		ITransientOperationParameters[] parameters = null;
		if (dbObjectTypes != null)
		{
			parameters = new ITransientOperationParameters[1];
			parameters[0] = new DBObjects(dbObjectTypes);
		}
		else
		{
			// Sends an empty array rather than null, unlike the block-tree, live-status,
			// process-list and instance-metrics handlers.
			parameters = new ITransientOperationParameters[0];
		}
		
		try {
			sessionId = getUIServiceLocator().getTransientEventManager()
				.startOperation(startOpData.getSession(), startOpData.getOperation(), parameters);
		} catch(IllegalObjectStateException ioe) {
			logger.log(Level.WARNING,"IllegalObjectStateException occured. Possibly due to transient session time out");
		}
		
		return sessionId;
	}

	/**
	 * Starts the operation with no parameters at all: the array argument is null.
	 */
	private static String handleGetBlockTreeOperation(TransientEventStartOperationData startOpData) throws ServerException
	{
		String sessionId = null;

		try {
			sessionId = getUIServiceLocator().getTransientEventManager()
					.startOperation(startOpData.getSession(), startOpData.getOperation(), null);
		} catch (IllegalObjectStateException ioe) {
			logger.log(Level.WARNING,"IllegalObjectStateException occured. Possibly due to transient session time out");
		} 

		return sessionId;
	}

	/**
	 * Same shape as the block-tree handler: null parameters, with a timeout-style failure logged
	 * and turned into a null return.
	 */
	private static String handleGetLiveStatusOperation(TransientEventStartOperationData startOpData) throws ServerException
	{
		String sessionId = null;

		try {
			sessionId = getUIServiceLocator().getTransientEventManager()
					.startOperation(startOpData.getSession(), startOpData.getOperation(), null);
		} catch (IllegalObjectStateException ioe) {
			logger.log(Level.WARNING,"IllegalObjectStateException occured. Possibly due to transient session time out");
		} 

		return sessionId;
	}

	/**
	 * Builds a search parameter only for Oracle and DB2. Every other server type is rejected
	 * before startOperation is called.
	 */
	private static String handleGetSearchObjectsOperation(TransientEventStartOperationData startOpData) throws ServerException
	{
		if (startOpData == null)
        {
			throw new IllegalOperationException("TransientEventStartOperationData must be present for object browser " +
					"search operation. ");
        } // end if startOpData == null

		HashMap<String, Object> nvp = startOpData.getNameValuePair();
		// A null or empty map is rejected with IllegalOperationException before any key is read.
		if (nvp == null || nvp.size() == 0)
		{
			throw new IllegalOperationException("Name value pair must be present for object browser search operation. ");
		}

		ITransientOperationParameters transientOpParam = null;

		// A map without "type" throws NullPointerException on the next line.
		String type = (String) nvp.get(TYPE);
		if (type.equals(DBServerType.ORACLE.toString()))
		{
			String objectName = (String) nvp.get(OBJECT_NAME);
			String objectType = (String) nvp.get(OBJECT_TYPE);
			// Unlike handleGetObjectsOperation, this does no upper-casing, so objectType must
			// match a DBObjectType constant name exactly. A null objectType throws
			// NullPointerException from valueOf.
			DBObjectType dbSearchObjectType = DBObjectType.valueOf(objectType);

			OracleSearchObjectsParameters param = new OracleSearchObjectsParameters(objectName, dbSearchObjectType);
			transientOpParam = param;
		} // end if
		// This is a separate if rather than else-if, but type cannot equal both names, so at most
		// one branch sets transientOpParam.
		if (type.equals(DBServerType.DB2.toString()))
		{
			String objectName = (String) nvp.get(OBJECT_NAME);
			DB2SearchObjectsParameters param = new DB2SearchObjectsParameters(objectName);
			transientOpParam = param;
		}

		// This is reached with a null param when the type is neither Oracle nor DB2, so the
		// request fails here instead of reaching the manager.
		if (transientOpParam == null)
		{
			throw new IllegalStateException("Transient operation param is null");
		}
		String sessionId = null;
		try {
			sessionId = getUIServiceLocator().getTransientEventManager()
					.startOperation(startOpData.getSession(), startOpData.getOperation(), new ITransientOperationParameters[]{transientOpParam});
		} catch (IllegalObjectStateException ioe) {
			logger.log(Level.WARNING,"IllegalObjectStateException occurred. Possibly due to transient session time out");
		}
		return sessionId;
	}

	/**
	 * Like the live-status handler, this one sends a null parameter array and needs nothing from
	 * the map.
	 */
	private static String handleGetProcessListOperation(TransientEventStartOperationData startOpData) throws ServerException
	{
		String sessionId = null;

		try {
			sessionId = getUIServiceLocator().getTransientEventManager()
					.startOperation(startOpData.getSession(), startOpData.getOperation(), null);
		} catch (IllegalObjectStateException ioe) {
			logger.log(Level.WARNING,"IllegalObjectStateException occurred. Possibly due to transient session time out");
		}

		return sessionId;
	}

	/**
	 * Wraps the object name, type, owner and database from the map into one
	 * DBObjectDetailsParameters. Only the map itself is required to be non-empty.
	 */
	private static String handleDBMonObjectDetails(TransientEventStartOperationData startOpData) throws ServerException
	{
		String sessionId = null;

		HashMap<String, Object> nvp = startOpData.getNameValuePair();
		if (nvp==null || nvp.size() == 0)
		{
			throw new IllegalOperationException("Name value pair must be present for getting object details");
		}

		// Missing keys yield null fields, which are passed on as they are. Only objectType is
		// checked before use.
		String objectName = (String) nvp.get(OBJECT_NAME);
		String objectType = (String) nvp.get(OBJECT_TYPE);
		String ownerName = (String) nvp.get(OWNER_NAME);
		String databaseName = (String) nvp.get(DATABASE_NAME);

		DBObjectType dbObjectType = null;
		if (objectType != null)
		{
			// The lookup is case-sensitive, like the search handler. A name with no matching
			// DBObjectType constant throws IllegalArgumentException, which is not caught here.
			dbObjectType = Enum.valueOf(DBObjectType.class, objectType);
		}

		ITransientOperationParameters transientOpParam = new DBObjectDetailsParameters(objectName, dbObjectType, ownerName, databaseName);
		try {
			sessionId = getUIServiceLocator().getTransientEventManager()
					.startOperation(startOpData.getSession(), startOpData.getOperation(), new ITransientOperationParameters[]{transientOpParam});
		} catch (IllegalObjectStateException ioe) {
			logger.log(Level.WARNING,"IllegalObjectStateException occurred. Possibly due to transient session time out");
		}
		return sessionId;
	}

	/**
	 * Sends null parameters, the same as the block-tree, live-status and process-list handlers.
	 */
	private static String handleGetInstanceMetricsOperation(TransientEventStartOperationData startOpData) throws ServerException
	{
		String sessionId = null;

		try {
			sessionId = getUIServiceLocator().getTransientEventManager()
					.startOperation(startOpData.getSession(), startOpData.getOperation(), null);
		} catch (IllegalObjectStateException ioe) {
			logger.log(Level.WARNING,"IllegalObjectStateException occured. Possibly due to transient session time out");
		} 

		return sessionId;
	}
	
	private static String handleDBMonGetSchema(TransientEventStartOperationData startOpData) throws ServerException {
		
		// The array has length one, but its only element is never assigned, so the manager gets a
		// one-element array holding null.
		ITransientOperationParameters[] transientOpParam = new ITransientOperationParameters[1];
		String sessionId = null;
		
		try {
			sessionId = getUIServiceLocator().getTransientEventManager()
					.startOperation(startOpData.getSession(), startOpData.getOperation(), transientOpParam);
		} catch (IllegalObjectStateException ioe) {
			logger.log(Level.WARNING,"IllegalObjectStateException occurred. Possibly due to transient session time out");
		}

		return sessionId;
	}

	/**
	 * The local sessionId is the transient session returned by the manager. It is a different
	 * value from the database session "id" read from the map.
	 */
	private static String handleGetLiveSessionDetails(TransientEventStartOperationData startOperationData) throws ServerException {
		String sessionId = null;
		
		try {
			HashMap<String, Object> nvp = startOperationData.getNameValuePair();
			if (nvp==null || nvp.size() == 0)
			{
				throw new IllegalOperationException("Name value pair must be present for Live Session Details operation. ");
			}
			// The id must be stored as an Integer; any other type throws ClassCastException. A
			// missing key passes null to setSessionId.
			Integer id = (Integer)nvp.get("id");
			LiveSessionDetailsParam transientOpParam = new LiveSessionDetailsParam();
			transientOpParam.setSessionId(id);
			sessionId = getUIServiceLocator().getTransientEventManager()
					.startOperation(startOperationData.getSession(), startOperationData.getOperation(), 
							new ITransientOperationParameters[]{transientOpParam});
		} catch (IllegalObjectStateException ioe) {
			logger.log(Level.WARNING,"IllegalObjectStateException occurred. Possibly due to transient session time out");
		}
		return sessionId;
	}

	/**
	 * The permission check comes before any look at the map, so an unauthorized caller gets
	 * PermissionException even when the request is malformed.
	 */
	private static String handleDBMonTestCustomMetric(TransientEventStartOperationData startOpData)
			throws ServerException {
		String sessionId = null;
		try {
			if (!dbPermissionChecker.canCreateDBCollector()) {
				throw new PermissionException("Insufficient permissions to test custom metric");
			}
			HashMap<String, Object> nvp = startOpData.getNameValuePair();
			// MapUtils.isEmpty covers both a null map and an empty one. A map that is non-empty
			// but has no "queryText" still passes, with a null query text.
			if (MapUtils.isEmpty(nvp)) {
				throw new IllegalOperationException("Query text must be present for testing custom metric");
			}
			String queryText = (String) nvp.get("queryText");
			// getOrDefault supplies false only when the key is absent. A key that is present with
			// a null value throws NullPointerException on unboxing, and a non-Boolean value throws
			// ClassCastException.
			boolean isEvent = (Boolean) nvp.getOrDefault("eventData", false);
			TestCustomMetricQueryParameters customMetricParam = new TestCustomMetricQueryParameters();
			customMetricParam.setQueryText(queryText);
			customMetricParam.setEventData(isEvent);
			sessionId = getUIServiceLocator().getTransientEventManager()
					.startOperation(startOpData.getSession(), startOpData.getOperation(),
							new ITransientOperationParameters[]{customMetricParam});
		} catch (IllegalObjectStateException ioe) {
			logger.log(Level.WARNING, "IllegalObjectStateException occurred. Possibly due to transient session time out");
		}
		return sessionId;
	}

	/**
	 * Looks up the UiServiceLocator singleton on every call instead of caching it in a field.
	 */
	private static UiServiceLocator getUIServiceLocator() {
		return UiServiceLocator.instance();
	}
	
	/**
	 * Although declared last, this is initialized when the class is initialized, before any of its
	 * static methods can run. An exception thrown by DbMonUiServiceLocator.instance() or by the
	 * constructor would make class initialization fail.
	 */
	private static DbMonPermissionChecker dbPermissionChecker = new DbMonPermissionChecker(DbMonUiServiceLocator.instance());
	
}
