/*
 * Creates DB monitoring collector configs through the remote DBMON config store, lists the
 * existing configs, and tells whether the current user may see the DB monitoring UI. Creation
 * first reads the current account's license usage snapshot and rejects the request when too few
 * licenses remain. It then sends the converted config to the store and writes the returned id back
 * into the caller's object. Remote failures from Feign or JAX-RS are reduced to an HTTP status,
 * which handleExceptionByStatus maps to controller exceptions; when no status matches,
 * toServerException tries to pull a nested message out of the error text.
 */
package com.fenvetra.ee.controller.beans.dbmon;

import com.appdynamics.platform.GuiceInterceptor;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.dbmon.DBMonitorConfig;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.LicenseException;
import com.fenvetra.ee.controller.api.exceptions.ObjectAlreadyExistsException;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IDBMonService;
import com.fenvetra.ee.controller.api.services.model.IDBMonitorConfigManager;
import com.fenvetra.ee.controller.api.util.dbmon.DBMonServiceUtil;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.beans.dbmon.license.DBMonLicenseManager;
import com.fenvetra.ee.controller.beans.model.IAccountConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IDBMonitorConfigManagerInternal;
import com.fenvetra.ee.util.collections.ArrayUtils;

import feign.FeignException;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.security.PermitAll;
import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Singleton;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

/**
 * With bean-managed concurrency the container does not lock this singleton, so the synchronized
 * keyword on createDBMonitorConfig is what serializes concurrent creates.
 */
@ConcurrencyManagement(ConcurrencyManagementType.BEAN)
@Singleton
@Local(
        {
                IDBMonitorConfigManager.class,
                IDBMonitorConfigManagerInternal.class
        }
)
@PermitAll
@Interceptors(GuiceInterceptor.class)
public class DBMonitorConfigManagerBean extends AControllerSessionBean implements
        IDBMonitorConfigManagerInternal {

    private static final Logger logger = Logger.getLogger(DBMonitorConfigManagerBean.class.getName());
    // These messages are chosen by handleExceptionByStatus according to the HTTP status of a
    // failed create.
    static final String ENTITY_EXISTS_MESSAGE = "A collector with the same name already exists";
    static final String UNAUTHORIZED_MESSAGE = "Insufficient permissions to create a collector";
    static final String BAD_REQUEST_MESSAGE = "Bad request to create a collector";
    public static final String INSUFFICIENT_LICENSE_MESSAGE = "Insufficient licenses to create a collector";

    public static final String INVALID_COLLECTOR_ID = "Invalid collector id";

    // Used only to find the DB monitoring application, whose id is the entity checked for the UI
    // view permission.
    @EJB
    private IApplicationManagerInternal appMgr;

    /**
     * Gives access to the DBMON API for managing configs, server, and agents.
     */
    @EJB
    private IDBMonService dbMonService;


    // Supplies the per-account license usage snapshot that decides whether a create may proceed.
    @Inject
    private DBMonLicenseManager dbLicenseMgr;

    @EJB
    private IAccountConfigurationManagerInternal acctConfigMgr;


    /**
     * We want to synchronize this method because without synchronization, there is a chance a user can
     * successfully create more configs than their license count (>one config only)
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public synchronized DBMonitorConfig createDBMonitorConfig(DBMonitorConfig config) throws ServerException {

        // check if there is license. Toplevel config counts as 1, and each of its subconfig counts as one.
        // So for example, if the config has only one subconfig and there are no free license, we return false
        // to avoid creating the config
        Long accountId = _getCurrentAccountId();
        boolean hasFreeLicense;
        // For example, a config with three subconfigs asks for four free licenses, while a config
        // with none (null or empty) only needs one.
        if (ArrayUtils.isEmpty(config.getSubConfigs())) {
            hasFreeLicense = dbLicenseMgr.getLicenseUsageSnapshot(accountId).hasFreeLicense();
        } else {
            // +1 for the toplevel config
            hasFreeLicense = dbLicenseMgr.getLicenseUsageSnapshot(accountId).hasFreeLicenses(config.getSubConfigs().length + 1L);
        }

        // no more licenses left, fail the request
        if (!hasFreeLicense) {
            // Thrown before any call to the store, so no config is created when licenses are
            // short.
            throw new LicenseException(INSUFFICIENT_LICENSE_MESSAGE, "");
        }

        try {
            // The id assigned by the store is written into the same object that was passed in, and
            // that object is returned.
            long id = dbMonService.dbMonitorConfigStore().create(DBMonServiceUtil.controllerToDBMon(config));
            config.setId(id);
        } catch (FeignException feignException) {
            // handleExceptionByStatus always throws, so the return below is reached only when the
            // create succeeded.
            handleExceptionByStatus(feignException, feignException.status());
        } catch (WebApplicationException webApplicationException) {
            // For JAX-RS errors the status comes from the attached response rather than from the
            // exception itself.
            handleExceptionByStatus(webApplicationException, webApplicationException.getResponse().getStatus());
        }
        return config;
    }

    // Never returns normally: 401 becomes a PermissionException, 409 an
    // ObjectAlreadyExistsException, 400 an IllegalOperationException, and any other status is
    // parsed for a nested message. The mapped exception is logged at WARNING together with the
    // original cause and then thrown.
    private void handleExceptionByStatus(Exception ex, int status) throws ServerException {
        String message;
        ServerException se;
        if (status == Response.Status.UNAUTHORIZED.getStatusCode()) {
            message = UNAUTHORIZED_MESSAGE;
            se = new PermissionException(message);
        } else if (status == Response.Status.CONFLICT.getStatusCode()) {
            message = ENTITY_EXISTS_MESSAGE;
            se = new ObjectAlreadyExistsException(message);
        } else if (status == Response.Status.BAD_REQUEST.getStatusCode()) {
            message = BAD_REQUEST_MESSAGE;
            se = new IllegalOperationException(message);
        } else {
            // attempt to parse the exception to get the nested message
            se = toServerException(ex);
            // A null result means the error text held no usable "message" field, so the raw
            // exception is wrapped and its own message is logged.
            if (se == null) {
                // just wrap the exception
                se = new InternalServerException(ex);
                message = ex.getMessage();
            } else {
                message = se.getMessage();
            }
        }
        logger.log(Level.WARNING, message, ex);
        throw se;
    }

    // This is hoping that the message from the server serving the API is in the following form:
    // bad http status: 409; content: {"code":"DBMON_000002","message":"config already exists"}
    private ServerException toServerException(Exception ex) {
        String detailMessage = ex.getMessage();
        String prefix = "; content:";

        // attempt to extract the message from the JSON content after the prefix
        int indexOfPrefix = detailMessage.indexOf(prefix);
        // The length check makes sure some text follows the prefix. For example, "bad http status:
        // 500; content: {"message":"boom"}" yields the JSON text after "; content:", and the
        // method returns an InternalServerException with message "boom".
        if (indexOfPrefix > -1 && detailMessage.length() > indexOfPrefix + prefix.length()) {
            String jsonString = detailMessage.substring(indexOfPrefix + prefix.length());
            JsonParser parser = new JsonParser();
            JsonElement jsonElement;
            try {
                jsonElement = parser.parse(jsonString);
            } catch (JsonSyntaxException jse) {
                // just ignore
                return null;
            }
            // Only the top-level "message" field is read; other fields such as "code" are ignored.
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            jsonElement = jsonObject.get("message");
            if (jsonElement != null) {
                String nestedMessage = jsonElement.getAsString();
                return new InternalServerException(nestedMessage, ex);
            }
        }
        // Returned when the prefix is missing or nothing follows it, so the caller falls back to
        // plain wrapping.
        return null;
    }
    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public DBMonitorConfig[] getAllDBMonitorConfigs() throws ServerException {
            List<com.appdynamics.dbmon.api.dtos.DBMonitorConfig> dbMonConfigs = dbMonService.dbMonitorConfigStore().getAll();
            // The array is sized to the list and filled in list order, so an empty store result
            // gives an empty array.
            DBMonitorConfig[] configs = new DBMonitorConfig[dbMonConfigs.size()];

            int c = 0;
            for (com.appdynamics.dbmon.api.dtos.DBMonitorConfig dbMonConfig : dbMonConfigs) {
                configs[c] = DBMonServiceUtil.dbMonToController(dbMonConfig);
                c++;
            }
            return configs;
    }


    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public boolean isDBMonitoringAvailableForUI() {

        try {
            long id = appMgr.getDBMonitoringApplication().getId();
            EntityDefinition affectedEntity = new EntityDefinition(EntityType.APPLICATION, id);
            return checkPermission(affectedEntity, PermissionAction.VIEW_DBMON_UI, false);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Got an error in isDBMonitoringAvailableForUI()", e);
            return false;
        }
    }

}
