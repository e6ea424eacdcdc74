/*
 * Serves controller information over REST. Read requests pick an action from the last URI segment
 * and write server status, startup details or configuration items. Write requests either refresh
 * the configuration cache, set one configuration value, or answer status and startup details
 * through the read path. Startup details and configuration reads and writes check the caller's
 * role in a thin method and then delegate to an Internal method that does the work. Configuration
 * reads, writes and cache refreshes report their elapsed time to the tracking service in a finally
 * block, so the timing is sent even when the call throws.
 */
package com.fenvetra.ee.controller.servlet.rest;

import com.appdynamics.trackingservice.api.PublicAPI;
import com.google.common.annotations.VisibleForTesting;
import com.fenvetra.ee.controller.api.dto.ConfigurationItem;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IControllerManager;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.servlet.TrackingServiceHelper;
import com.fenvetra.ee.controller.servlet.rest.common.ARESTServlet;
import com.fenvetra.ee.controller.servlet.rest.common.ServerInfo;
import com.fenvetra.ee.controller.servlet.rest.common.ServerStatus;
import com.fenvetra.ee.controller.servlet.rest.dto.ConfigurationItemRESTObject;

import java.io.IOException;
import java.io.PrintWriter;

import javax.ejb.EJB;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ControllerInfoRESTServlet extends ARESTServlet {

    /**
     * Request parameter names used to pick a configuration item and, on writes, the new value to
     * store.
     */
    private static final String VALUE_PARAM = "value";

    private static final String NAME_PARAM = "name";

    /**
     * Values compared against the action segment of the URI; CACHE_REFRESH is recognized only as
     * the fourth segment after CONFIGURATION, on write requests.
     */
    private static final String CONFIGURATION = "configuration";
    private static final String SERVER_STATUS = "serverstatus";
    private static final String PASSIVE_STATUS = "passivestatus";
    private static final String STARTUP_DETAILS = "startupdetails";
    private static final String CACHE_REFRESH = "refreshcache";

    @EJB
    private IConfigurationManagerInternal configMgr;

    @EJB
    private IControllerManager controllerMgr;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void sendEntityInfo(HttpServletRequest request, HttpServletResponse response) throws IOException,
            ServerException {
        String[] split = splitURI(request.getRequestURI());

        // more than expected length :
        // /controller/rest/serverstatus/xxx
        if (split.length != 2 && split.length != 3) {
            throw new IllegalOperationException("Unsupported URI is specified");
        }
        // The action comes from the last segment, so two- and three-segment splits both resolve; a
        // split such as [controller, rest, serverstatus] gives the action "serverstatus".
        String action = split[split.length - 1];

        //since split[1] is variable and value of it doesn't matter, so no code to check equality
        //of split[1] with one of possible values of field "name" of enum EntityType
        // e.g. /controller/rest/serverstatus
        switch (action) {

            case SERVER_STATUS:
                sendEntityInfoServerStatus(response);
                break;

            case PASSIVE_STATUS:
                // nothing is written for this action
                break;

            case CONFIGURATION:
                sendEntityInfoConfiguration(request, response);
                break;
            case STARTUP_DETAILS:
                sendEntityInfoStartUpDetails(response);
                break;
            // Any other value is rejected here, including "refreshcache", which is accepted only
            // on the write path.
            default:
                throw new IllegalOperationException("Unsupported URI is specified");
        }
    }

    /**
     * @param response
     * @throws IOException
     * @throws ServerException
     */
    protected void sendEntityInfoStartUpDetails(HttpServletResponse response) throws IOException, ServerException {
        // Only system-role callers may read startup details; the check runs before getWriter, so a
        // refused call writes no body.
        if (!UserLoginContext.isSystemRole()) {
            throw new PermissionException("Current user does not have access to this API.");
        }
        sendEntityInfoStartUpDetailsInternal(response);
    }

    /**
     * @param response
     * @throws IOException
     * @throws ServerException
     */
    protected void sendEntityInfoStartUpDetailsInternal(HttpServletResponse response) throws IOException, ServerException {
        PrintWriter writer = response.getWriter();
        writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        // The startup info string is written exactly as returned, right after the XML declaration,
        // with no encoding and no trailing newline.
        writer.print(controllerMgr.getStartupInfo());
    }

    /**
     * @param response
     * @throws IOException
     * @throws ServerException
     */
    protected void sendEntityInfoServerStatus(HttpServletResponse response) throws IOException, ServerException {
        ServerStatus status = new ServerStatus();
        status.setVendorid(configMgr.getVendorId());
        // This is a fixed status-format version, separate from the schema version reported in
        // serverinfo below.
        status.setVersion("1");
        status.setServerid(configMgr.getServerId());

        ServerInfo serverinfo = new ServerInfo();
        serverinfo.setVendorname("AppDynamics");
        serverinfo.setProductname("AppDynamics Application Performance Management");
        serverinfo.setServerversion(configMgr.getSchemaVersion());
        serverinfo.setImplementationVersion(configMgr.getImplementationVersion());
        status.setStartupTimeInSeconds(controllerMgr.getStartupTimeInSeconds());
        status.setServerinfo(serverinfo);

        // The non-blocking activity check decides both the available flag and the HTTP status; an
        // inactive controller still gets the full XML body, so clients can read either signal.
        boolean isActive = controllerMgr.isActiveNonBlocking();
        status.setAvailable(isActive);
        if (!isActive) {
            int statusCode = ControllerFlags.getInstance().getInactiveServerHttpStatusCode();
            // The status is set before getWriter and before the body is written, so it takes
            // effect before the response is committed.
            response.setStatus(statusCode);
        }

        PrintWriter writer = response.getWriter();
        writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        // Serialized with the xstream instance inherited from the base servlet.
        xstream.toXML(status, writer);
    }

    /**
     * @param request
     * @param response
     * @throws ServerException
     * @throws IOException
     */
    protected void sendEntityInfoConfiguration(HttpServletRequest request, final HttpServletResponse response)
            throws IOException, ServerException {
        // Only agent users are refused; every other user, not just system role, may read
        // configuration.
        if (UserLoginContext.isAgentUser()) {
            throw new PermissionException("Current user does not have access to this API.");
        }
        sendEntityInfoConfigurationInternal(request, response);
    }

    /**
     * @param request
     * @param response
     * @throws ServerException
     * @throws IOException
     */
    protected void sendEntityInfoConfigurationInternal(HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServerException {
        long startTime = System.currentTimeMillis();
        // api starts as the single-setting call and is switched only in the else branch, so a
        // failed lookup by name is still reported under the single-setting API.
        PublicAPI api = PublicAPI.RETRIEVE_A_CONTROLLER_SETTING_BY_NAME;
        try {
            if (isSetParameter(request, NAME_PARAM)) {
                String name = getParameter(request, NAME_PARAM);
                ConfigurationItem configurationItem = configMgr.getConfigurationItem(name);
                // An unknown setting name is reported as an unsupported URI rather than as an
                // empty result.
                if (configurationItem == null) {
                    throw new IllegalOperationException("Unsupported URI is specified");
                }
                writeDTOsToResponse(request, response, ConfigurationItemRESTObject.class, configMgr.getConfigurationItem(name));
            }
            else {
                api = PublicAPI.RETRIEVE_ALL_CONTROLLER_SETTINGS;
                writeDTOsToResponse(request, response, ConfigurationItemRESTObject.class, configMgr.getAllConfigurationItems());
            }
        }
        finally {
            // Runs on both the success and the exception path, with the time measured from before
            // the parameter check.
            TrackingServiceHelper.sendTelemetryEvents(api, System.currentTimeMillis() - startTime);
        }
    }

    @Override
    protected void createOrUpdateEntity(HttpServletRequest request, HttpServletResponse response) throws IOException,
            ServerException {
        String[] split = splitURI(request.getRequestURI());

        // Tested before the length check because a cache refresh split has four segments, which
        // the three-segment rule below would reject.
        if (isConfigurationCacheRefreshRequest(split)) {
            handleConfigurationCacheRefreshRequest(request, response);
            return;
        }

        // more than expected length :
        // /controller/rest/serverstatus/xxx
        if (split.length != 3) {
            throw new IllegalOperationException("Unsupported URI is specified");
        }
        // Unlike reads, the action is taken from the fixed index 2, so only three-segment splits
        // reach the switch.
        String action = split[2];

        switch (action) {

            // Status and startup details posted here are answered as reads; passive status is not
            // accepted on this path and falls to the default.
            case SERVER_STATUS:
            case STARTUP_DETAILS:
                sendEntityInfo(request, response);
                break;

            case CONFIGURATION:
                createOrUpdateConfigurationEntity(request, response);
                break;
            default:
                throw new IllegalOperationException("Unsupported URI is specified");
        }
    }

    /**
     * @param request
     * @param response
     * @throws IOException
     * @throws ServerException
     */
    private void createOrUpdateConfigurationEntity(final HttpServletRequest request, final HttpServletResponse response)
            throws IOException, ServerException {
        // Timing starts before the permission check, so a refused agent call is still reported as
        // a settings configuration call.
        long startTime = System.currentTimeMillis();
        try {
            if (UserLoginContext.isAgentUser()) {
                throw new PermissionException("Current user does not have access to this API.");
            }
            createOrUpdateConfigurationEntityInternal(request, response);
        }
        finally {
            TrackingServiceHelper.sendTelemetryEvents(PublicAPI.CONFIGURE_GLOBAL_CONTROLLER_SETTINGS, System.currentTimeMillis() - startTime);
        }
    }

    /**
     * @param request
     * @param response
     * @throws IOException
     * @throws ServerException
     */
    @VisibleForTesting
    protected void createOrUpdateConfigurationEntityInternal(final HttpServletRequest request, final HttpServletResponse response)
            throws IOException, ServerException {
        String name = getParameter(request, NAME_PARAM);
        String value = getParameter(request, VALUE_PARAM);
        // The value is stored first and the item is then read back, so the response shows the
        // value as the configuration manager holds it after the set.
        configMgr.setConfigurationValue(name, value);
        writeDTOsToResponse(request, response, ConfigurationItemRESTObject.class, configMgr.getConfigurationItem(name));
    }

    /**
     * @param request
     * @param response
     * @throws IOException
     * @throws ServerException
     */
    private void handleConfigurationCacheRefreshRequest(HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServerException {
        // The role check comes before the timer, so unlike configuration writes, a refused refresh
        // sends no telemetry.
        if (!UserLoginContext.isSystemRole()) {
            throw new PermissionException("Current user does not have access to this API.");
        }
        long startTime = System.currentTimeMillis();
        PublicAPI api = PublicAPI.CONFIGURE_GLOBAL_CONTROLLER_SETTINGS;
        try {
            // The cache is refreshed before listing, so the response reflects the reloaded items.
            configMgr.refreshCache();
            writeDTOsToResponse(request, response, ConfigurationItemRESTObject.class, configMgr.getAllConfigurationItems());
        }
        finally {
            TrackingServiceHelper.sendTelemetryEvents(api, System.currentTimeMillis() - startTime);
        }
    }

    private boolean isConfigurationCacheRefreshRequest(String[] split) {
        // Requires an exact four-segment split, e.g. [controller, rest, configuration,
        // refreshcache].
        return split.length == 4 && CONFIGURATION.equals(split[2]) && CACHE_REFRESH.equals(split[3]);
    }

}
