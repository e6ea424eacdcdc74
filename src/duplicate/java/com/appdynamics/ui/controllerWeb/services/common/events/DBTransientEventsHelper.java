/*
 * Turns a UI request to start a database-monitoring transient operation into typed operation
 * parameters, then starts that operation through the transient event manager and returns the id it
 * gives back. handleDBMonOperation matches the request's operation string against the OPERATIONS
 * constants and passes the request to one private handler. Each handler reads what it needs from
 * the request's name-value map and builds a parameter array, or passes null. It then calls
 * startOperation with the request's own session and operation name. Every handler catches
 * IllegalObjectStateException, logs a warning and returns null instead of an id, while other
 * ServerExceptions reach the caller.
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

/**
 * This class provides functionality for DBMon related Transient Event
 */
@AS3CodeGen(exclude = true)
@TSCodeGen(exclude = true)
public class DBTransientEventsHelper {

    /**
     * Used only to log the warning written when startOperation throws IllegalObjectStateException.
     */
    private static Logger logger = Logger.getLogger(DBTransientEventsHelper.class.getName());

    /**
     * Keys into the request's name-value map, used by the get-objects, search and object-details
     * handlers; the query-plan handler reads the same "type" key through a literal rather than
     * TYPE.
     */
    private static String OBJECT_NAME = "objectName";
    private static String OBJECT_TYPE = "objectType";
    private static String OWNER_NAME = "ownerName";
    private static String DATABASE_NAME = "databaseName";
    private static String TYPE = "type";

    /**
     * Compares the operation name with each constant in turn and returns the first handler's
     * result, which is null when the transient session could not be used. The operation must be
     * non-null, since equals is called on it directly.
     */
    public static String handleDBMonOperation(TransientEventStartOperationData startOpData) throws ServerException {
        // Explain-query and cached-plan requests share one handler; that handler tells them apart
        // by whether queryPlanHashValue is present.
        if (startOpData.getOperation().equals(OPERATIONS.DBMON_EXPLAIN_QUERY.toString())) {
            return handleQueryPlanOperation(startOpData);
        }
        else if(startOpData.getOperation().equals(OPERATIONS.DBMON_GET_CACHED_EXPLAIN_PLAN.toString())){
            return handleQueryPlanOperation(startOpData);
        }
        else if (startOpData.getOperation().equals(OPERATIONS.DBMON_GET_OBJECTS.toString())) {
            return handleGetObjectsOperation(startOpData);
        }
        else if (startOpData.getOperation().equals(OPERATIONS.DBMON_GET_DB_OBJECTS_TREE.toString())) {
            return handleGetObjectsOperation(startOpData);
        }
        else if (startOpData.getOperation().equals(OPERATIONS.DBMON_GET_BLOCK_TREE.toString())) {
            return handleGetBlockTreeOperation(startOpData);
        }
        else if (startOpData.getOperation().equals(OPERATIONS.DBMON_GET_LIVE_STATUS.toString())) {
            return handleGetLiveStatusOperation(startOpData);
        }
        else if (startOpData.getOperation().equals(OPERATIONS.DBMON_GET_PROCESS_LIST.toString())) {
            return handleGetProcessListOperation(startOpData);
        }
        else if (startOpData.getOperation().equals(OPERATIONS.DBMON_SEARCH_OBJECTS.toString())) {
            return handleGetSearchObjectsOperation(startOpData);
        }
        else if (startOpData.getOperation().equals(OPERATIONS.DBMON_GET_INSTANCE_METRICS.toString())) {
	    return handleGetInstanceMetricsOperation(startOpData);
        }
	    else if (startOpData.getOperation().equals(OPERATIONS.DBMON_OBJECT_DETAILS.toString())) {
		    return handleDBMonObjectDetails(startOpData);
	    }
        else if (startOpData.getOperation().equals(OPERATIONS.DBMON_GET_SCHEMAS_FROM_DB.toString())) {
            return handleDBMonGetSchema(startOpData);
        }
        else if (startOpData.getOperation().equals(OPERATIONS.DBMON_GET_LIVE_SESSION_DETAILS.toString())) {
            return handleGetLiveSessionDetails(startOpData);
        }
        else if (startOpData.getOperation().equals(OPERATIONS.DBMON_TEST_CUSTOM_METRIC.toString())) {
            return handleDBMonTestCustomMetric(startOpData);
        }

        // Reached only when no constant matches; for an operation "X" the message reads "X
        // operation not supported".
        throw new IllegalArgumentException(startOpData.getOperation() + " operation not supported");
    }

    /**
     * Chooses the parameter class from the "type" value, which must be a non-null String equal to
     * one of the DBServerType names. For Oracle and MSSQL, a non-empty queryPlanHashValue selects
     * a cached-plan lookup; otherwise each server type gets an explain request built from its
     * query text and credentials. The result is sent as a one-element array.
     */
    private static String handleQueryPlanOperation(TransientEventStartOperationData startOpData) throws ServerException {
        HashMap<String, Object> nvp = startOpData.getNameValuePair();
        ITransientOperationParameters param = null;
        String type = (String)nvp.get("type");

        if (type.equals(DBServerType.MYSQL.toString())) {
            ExplainMySQLQueryParameters mySQLParam = new ExplainMySQLQueryParameters();
            mySQLParam.setQueryText((String)nvp.get("queryText"));
            mySQLParam.setDatabase((String) nvp.get("database"));
            mySQLParam.setUsername((String) nvp.get("username"));
            mySQLParam.setPassword( (String) nvp.get("password"));
            param = mySQLParam;
        }
        else if (type.equals(DBServerType.POSTGRESQL.toString())) {
            ExplainPostgreSQLQueryParameters pgParam = new ExplainPostgreSQLQueryParameters();
            pgParam.setQueryText((String) nvp.get("queryText"));
            pgParam.setDatabase((String) nvp.get("database"));
            pgParam.setUsername((String) nvp.get("username"));
            pgParam.setPassword((String) nvp.get("password"));
            param = pgParam;
        }
        else if (type.equals(DBServerType.ORACLE.toString())) {
            // StringUtils.isEmpty treats both null and "" as empty, so any other value, even
            // whitespace, selects the cached plan. queryHashCode is passed on as read and may be
            // null.
            String queryHashPlanValue = (String)nvp.get("queryPlanHashValue");
            String queryHashCode = (String)nvp.get("queryHashCode");
            if(!StringUtils.isEmpty(queryHashPlanValue)) {
                OracleCachedPlanParameters oracleCachedPlanParameters = new OracleCachedPlanParameters();
                oracleCachedPlanParameters.setQueryHashCode(queryHashCode);
                oracleCachedPlanParameters.setQueryPlanHashValue(queryHashPlanValue);
                param = oracleCachedPlanParameters;
            }
            else{
                ExplainOracleQueryParameters oracleParam = new ExplainOracleQueryParameters();
                oracleParam.setQueryText((String) nvp.get("queryText"));
                oracleParam.setSchema((String) nvp.get("schema"));
                oracleParam.setUsername((String) nvp.get("username"));
                oracleParam.setPassword((String) nvp.get("password"));
                param = oracleParam;
            }
        }
        else if (type.equals(DBServerType.MSSQL.toString())) {
            // For MSSQL the hash value is stored as the plan handle, not as a hash.
            String queryHashPlanValue = (String)nvp.get("queryPlanHashValue");
            if(!StringUtils.isEmpty(queryHashPlanValue)) {
                // The offsets fall back to 0 and -1 unless both keys are present. For example, a
                // map holding only startOffset 120 still yields 0 and -1. When present, both
                // values must be Integers, or the casts throw ClassCastException.
                int startOffset = 0;
                int endOffset = -1;
                if(nvp.get("startOffset") != null && nvp.get("endOffset") != null) {
                    startOffset = (Integer) nvp.get("startOffset");
                    endOffset = (Integer) nvp.get("endOffset");
                }
                MSSqlCachedPlanParameters mssqlCachedPlanParameters =  new MSSqlCachedPlanParameters();
                mssqlCachedPlanParameters.setQueryPlanHandle(queryHashPlanValue);
                mssqlCachedPlanParameters.setStatementStartOffset(startOffset);
                mssqlCachedPlanParameters.setStatementEndOffset(endOffset);
                param = mssqlCachedPlanParameters;
            }
            else {
                ExplainMSSqlQueryParameters mssqlParam = new ExplainMSSqlQueryParameters();
                mssqlParam.setQueryText((String) nvp.get("queryText"));
                mssqlParam.setDatabase((String) nvp.get("database"));
                mssqlParam.setUsername((String) nvp.get("username"));
                mssqlParam.setPassword((String) nvp.get("password"));
                param = mssqlParam;
            }
        }
        else if (type.equals(DBServerType.DB2.toString())) {
            ExplainDB2QueryParameters db2Param = new ExplainDB2QueryParameters();
            db2Param.setQueryText((String) nvp.get("queryText"));
            db2Param.setSchema((String) nvp.get("schema"));
            db2Param.setUsername((String) nvp.get("username"));
            db2Param.setPassword((String) nvp.get("password"));
            param = db2Param;
        }
        else if (type.equals(DBServerType.SYBASE.toString())) {
            ExplainSybaseQueryParameters sybaseParam = new ExplainSybaseQueryParameters();
            sybaseParam.setQueryText((String) nvp.get("queryText"));
            sybaseParam.setDatabase((String) nvp.get("database"));
            sybaseParam.setUsername((String) nvp.get("username"));
            sybaseParam.setPassword((String) nvp.get("password"));
            param = sybaseParam;
        }
        else if (type.equals(DBServerType.MONGO.toString())) {
            ExplainMongoDBQueryParameters mongoParam = new ExplainMongoDBQueryParameters();
            mongoParam.setQueryText((String) nvp.get("queryText"));
            mongoParam.setNamespace((String) nvp.get("namespace"));
            mongoParam.setUsername((String) nvp.get("username"));
            mongoParam.setPassword((String) nvp.get("password"));
            param = mongoParam;
        }
        else if (type.equals(DBServerType.COUCHBASE.toString())) {
            // Couchbase needs only the query text; no database, credentials or namespace are read.
            ExplainCouchbaseQueryParameters couchbaseParam = new ExplainCouchbaseQueryParameters();
            couchbaseParam.setQueryText((String) nvp.get("queryText"));
            param = couchbaseParam;
        }

        // Stays null when the transient session is rejected, so callers see null rather than an
        // exception.
        String sessionId = null;

        try {
            sessionId = getUIServiceLocator().getTransientEventManager()
			.startOperation(startOpData.getSession(), startOpData.getOperation(), new ITransientOperationParameters[]{param});
        }
        catch (IllegalObjectStateException ioe) {
            // The exception is swallowed here, so the method returns null for this case.
            logger.log(Level.WARNING, "IllegalObjectStateException occured. Possibly due to transient session time out");
        }

        return sessionId;
    }

    /**
     * Builds an optional DBObjects parameter from the "objectType" list. Each entry is upper-cased
     * and resolved with DBObject.valueOf, so "table" is looked up as the constant named "TABLE". A
     * name with no matching constant makes valueOf throw IllegalArgumentException before any
     * operation starts.
     */
    private static String handleGetObjectsOperation(TransientEventStartOperationData startOpData) throws ServerException {
        String sessionId = null;

        HashMap<String, Object> nvp = startOpData.getNameValuePair();
        DBObject dbObjectTypes[] = null;


        // A null or empty map, a missing key, or a null or empty list all leave dbObjectTypes
        // null, which leads to an empty parameter array below.
        if (nvp != null && nvp.size() != 0) {
            if (nvp.containsKey(OBJECT_TYPE)) {
                Object type = nvp.get(OBJECT_TYPE);
                // The value is cast without a check; its elements must be Strings, and a null
                // element fails at toUpperCase.
                List<String> objectTypes = (List<String>) type;

                if (objectTypes != null && objectTypes.size() > 0) {
                    int i = 0;
                    // The array is sized to the list, and i fills it in list order, so the
                    // parameter keeps the caller's ordering and any duplicates.
                    dbObjectTypes = new DBObject[objectTypes.size()];
                    for (String oType : objectTypes) {
                        dbObjectTypes[i++] = DBObject.valueOf(oType.toUpperCase());
                    }
                }
            }
        }

        ITransientOperationParameters[] parameters = null;

        // With no types, an empty array is sent rather than null, which the block-tree and
        // live-status handlers pass instead.
        if (dbObjectTypes != null) {
            parameters = new ITransientOperationParameters[1];
            parameters[0] = new DBObjects(dbObjectTypes);
        }
        else {
            parameters = new ITransientOperationParameters[0];
        }

        try {
            sessionId = getUIServiceLocator().getTransientEventManager().startOperation(startOpData.getSession(), startOpData.getOperation(), parameters);
        }
        catch (IllegalObjectStateException ioe) {
            logger.log(Level.WARNING, "IllegalObjectStateException occured. Possibly due to transient session time out");
        }

        return sessionId;
    }

    /**
     * The block tree needs nothing beyond the session and operation name, so the parameters
     * argument is null.
     */
    private static String handleGetBlockTreeOperation(TransientEventStartOperationData startOperationData) throws ServerException {

        String sessionId = null;

        try {
            sessionId = getUIServiceLocator().getTransientEventManager().startOperation(startOperationData.getSession(), startOperationData.getOperation(), null);
        }
        catch (IllegalObjectStateException ioe) {
            logger.log(Level.WARNING, "IllegalObjectStateException occured. Possibly due to transient session time out");
        }

        return sessionId;
    }

    /**
     * Same shape as the block-tree handler: no parameters, and null is returned on
     * IllegalObjectStateException.
     */
    private static String handleGetLiveStatusOperation(TransientEventStartOperationData startOperationData) throws ServerException {
        String sessionId = null;

        try {
            sessionId = getUIServiceLocator().getTransientEventManager().startOperation(startOperationData.getSession(), startOperationData.getOperation(), null);
        }
        catch (IllegalObjectStateException ioe) {
            logger.log(Level.WARNING, "IllegalObjectStateException occured. Possibly due to transient session time out");
        }
        return sessionId;
    }

    /**
     * Builds search parameters for Oracle or DB2 only. Missing request data or an empty map raises
     * IllegalOperationException. Any other type raises IllegalStateException, and in each of these
     * cases no operation is started.
     */
    private static String handleGetSearchObjectsOperation(TransientEventStartOperationData startOpData) throws ServerException {
        if (startOpData == null) {
            throw new IllegalOperationException("TransientEventStartOperationData must be present for object browser search operation. ");
        }

        HashMap<String, Object> nvp = startOpData.getNameValuePair();

        if (nvp == null || nvp.size() == 0) {
            throw new IllegalOperationException("Name value pair must be present for object browser search operation. ");
        }


        ITransientOperationParameters param = null;
        String type = (String)nvp.get(TYPE);

        // Unlike the get-objects handler, the object type is not upper-cased here. It must match a
        // DBObjectType constant name exactly, and must be non-null, or valueOf throws.
        if (type.equals(DBServerType.ORACLE.toString())) {
            String objectName = (String)nvp.get(OBJECT_NAME);
            String objectType = (String)nvp.get(OBJECT_TYPE);
            DBObjectType dbSearchObjectType = DBObjectType.valueOf(objectType);

            OracleSearchObjectsParameters oracleSearchParam = new OracleSearchObjectsParameters(objectName, dbSearchObjectType);
            param = oracleSearchParam;
        }
        // DB2 search takes only the object name; object type is not read for this server type.
        if(type.equals(DBServerType.DB2.toString())){
            String objectName = (String)nvp.get(OBJECT_NAME);

            DB2SearchObjectsParameters db2SearchParam = new DB2SearchObjectsParameters(objectName);
            param = db2SearchParam;
        }

        // A type such as MYSQL matches neither branch above, so it ends here.
        if(param == null) {
            throw new IllegalStateException("Transient operation param is null");
        }

        String sessionId = null;

        try {
            sessionId = getUIServiceLocator().getTransientEventManager()
			.startOperation(startOpData.getSession(), startOpData.getOperation(), new ITransientOperationParameters[]{param});
        }
        catch (IllegalObjectStateException ioe) {
            logger.log(Level.WARNING, "IllegalObjectStateException occurred. Possibly due to transient session time out");
        }

        return sessionId;
    }

    /**
     * The process list also takes no parameters; the session and operation name are all that is
     * sent.
     */
    private static String handleGetProcessListOperation(TransientEventStartOperationData startOperationData) throws ServerException {

        String sessionId = null;

        try {
            sessionId = getUIServiceLocator().getTransientEventManager().startOperation(startOperationData.getSession(), startOperationData.getOperation(), null);
        }
        catch (IllegalObjectStateException ioe) {
            logger.log(Level.WARNING, "IllegalObjectStateException occurred. Possibly due to transient session time out");
        }
        return sessionId;
    }

    /**
     * Sends a single DBObjectDetailsParameters built from four optional map values. The map itself
     * must be non-empty. Absent keys come through as null, and the object type is converted only
     * when present, using its exact constant name.
     */
    private static String handleDBMonObjectDetails(TransientEventStartOperationData startOpData) throws ServerException {
        String sessionId = null;
        
        HashMap<String, Object> nvp = startOpData.getNameValuePair();

        if (nvp == null || nvp.size() == 0) {
            throw new IllegalOperationException("Name value pair must be present for getting object details");
        }

        String objectName = (String) nvp.get(OBJECT_NAME);
        String objectType = (String) nvp.get(OBJECT_TYPE);
        String ownerName = (String) nvp.get(OWNER_NAME);
        String databaseName = (String) nvp.get(DATABASE_NAME);
        DBObjectType dbObjectType = null;
        if (objectType != null) {
            dbObjectType = DBObjectType.valueOf(objectType);
        }

	ITransientOperationParameters transientOpParam = new DBObjectDetailsParameters(objectName, dbObjectType, ownerName, databaseName);
	try {
		sessionId = getUIServiceLocator().getTransientEventManager().startOperation(startOpData.getSession(), startOpData.getOperation(), new ITransientOperationParameters[]{transientOpParam});
	}
	catch (IllegalObjectStateException ioe) {
		logger.log(Level.WARNING, "IllegalObjectStateException occurred. Possibly due to transient session time out");
	}

	return sessionId;
    }

    /**
     * Instance metrics take no parameters, like the block tree, live status and process list.
     */
    private static String handleGetInstanceMetricsOperation(TransientEventStartOperationData startOperationData) throws ServerException {

        String sessionId = null;

        try {
            sessionId = getUIServiceLocator().getTransientEventManager().startOperation(startOperationData.getSession(), startOperationData.getOperation(), null);
        }
        catch (IllegalObjectStateException ioe) {
            logger.log(Level.WARNING, "IllegalObjectStateException occured. Possibly due to transient session time out");
        }

        return sessionId;
    }

    /**
     * Sends an array of length one whose only slot is left null. This differs from the null
     * argument and the empty array used by the other parameterless handlers.
     */
    private static String handleDBMonGetSchema(TransientEventStartOperationData startOperationData) throws ServerException {

        ITransientOperationParameters transientOpParam[] = new ITransientOperationParameters[1];
        String sessionId = null;

        try {
            sessionId = getUIServiceLocator().getTransientEventManager().startOperation(startOperationData.getSession(), startOperationData.getOperation(), transientOpParam);
        }
        catch (IllegalObjectStateException ioe) {
            logger.log(Level.WARNING, "IllegalObjectStateException occurred. Possibly due to transient session time out");
        }

        return sessionId;
    }

    /**
     * The map check sits inside the try, but only IllegalObjectStateException is caught here. The
     * "id" value must be an Integer or absent; it is stored as the parameter's session id and is
     * separate from the transient operation id this method returns.
     */
    private static String handleGetLiveSessionDetails(TransientEventStartOperationData startOperationData) throws ServerException {
        String sessionId = null;

        try {

	    HashMap<String, Object> nvp = startOperationData.getNameValuePair();

	    if (nvp == null || nvp.size() == 0) {
	            throw new IllegalOperationException("Name value pair must be present for Live Session Details operation. ");
	    }

            Integer id = (Integer)nvp.get("id");
            LiveSessionDetailsParam transientOpParam = new LiveSessionDetailsParam();
            transientOpParam.setSessionId(id);

            sessionId = getUIServiceLocator().getTransientEventManager()
                    .startOperation(startOperationData.getSession(), startOperationData.getOperation(), new ITransientOperationParameters[]{transientOpParam});
        }
	catch (IllegalObjectStateException ioe) {
            logger.log(Level.WARNING, "IllegalObjectStateException occurred. Possibly due to transient session time out");
        }

        return sessionId;
    }

    /**
     * Checks the DB-collector creation permission before reading any input, so a user without it
     * gets PermissionException even for an empty request. MapUtils.isEmpty covers both a null and
     * an empty map.
     */
    private static String handleDBMonTestCustomMetric(TransientEventStartOperationData startOpData) throws ServerException {
        String sessionId = null;

        try {
            if (!dbPermissionChecker.canCreateDBCollector()) {
                throw new PermissionException("Insufficient permissions to test custom metric");
            }

            HashMap<String, Object> nvp = startOpData.getNameValuePair();

            if (MapUtils.isEmpty(nvp)) {
                throw new IllegalOperationException("Query text must be present for testing custom metric");
            }

            // Only a non-empty map is required, so queryText is null when its key is absent. A
            // present "eventData" value must be a Boolean, because the cast unboxes it.
            String queryText = (String) nvp.get("queryText");
            // event data mode is off unless requested
            boolean isEvent = (boolean) nvp.getOrDefault("eventData", false);

            TestCustomMetricQueryParameters customMetricParam = new TestCustomMetricQueryParameters();
            customMetricParam.setQueryText(queryText);
            customMetricParam.setEventData(isEvent);

            sessionId = getUIServiceLocator().getTransientEventManager()
                    .startOperation(startOpData.getSession(), startOpData.getOperation(), new ITransientOperationParameters[]{customMetricParam});
        }
        catch (IllegalObjectStateException ioe) {
            logger.log(Level.WARNING, "IllegalObjectStateException occurred. Possibly due to transient session time out");
        }

        return sessionId;
    }


    /**
     * Looks up the locator on every call instead of holding it in a field.
     */
    private static UiServiceLocator getUIServiceLocator() {
        return UiServiceLocator.instance();
    }

    /**
     * Created once, during class initialization, from the database-monitoring locator, and shared
     * by every call to the custom-metric handler.
     */
    private static DbMonPermissionChecker dbPermissionChecker = new DbMonPermissionChecker(DbMonUiServiceLocator.instance());

}
