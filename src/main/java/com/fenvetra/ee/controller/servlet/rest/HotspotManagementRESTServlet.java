/*
 * Answers a read request for the hotspot configuration of an application tier, optionally narrowed
 * to a business transaction, with an XML document. sendEntityInfo checks the URI shape, parses and
 * validates the application id, and requires either the system role or the CONFIG_HOTSPOTS
 * permission on that application. sendEntityInfoInternal then checks account access, reads the
 * action parameter, confirms the tier belongs to the application, parses any bt id, and writes the
 * XML. The permissions manager comes from the constructor, or else is fetched from the Guice
 * injector on first use.
 */
package com.fenvetra.ee.controller.servlet.rest;

import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.google.common.annotations.VisibleForTesting;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.IUserAccountManager;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.beans.model.IAccountManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.servlet.rest.common.ARESTServlet;

import java.io.IOException;
import java.io.PrintWriter;

import javax.ejb.EJB;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.owasp.esapi.ESAPI;

public class HotspotManagementRESTServlet extends ARESTServlet {

    private static final long serialVersionUID = -1L;

    private static final String HOTSPOT_PREFIX = "hotspot";
    private static final String APPLICATION_PREFIX = "application";
    private static final String APPLICATION_COMPONENT_PREFIX = "tier";
    private static final String BUSINESS_TRANSACTION_PREFIX = "bt";

    private static final String PARAMETER_NAME_ACTION = "action";
    private static final String PARAMETER_ACTION_SHOW = "show";
    private static final String PARAMETER_ACTION_DELETE = "delete";

    public static final String EMPTY_CONFIGURATION = "<EmptyConfiguration/>";

    /**
     * Marker element written into the response body as the configuration content.
     */
    public static final String UNSUPPORTED_FEATURE = "<FeatureDisabled_OR_Unsupported/>";


    @EJB
    private IAccountManagerInternal accountManager;

    @EJB
    private IUserAccountManager userAccountManager;

    @EJB
    private IApplicationComponentManagerInternal applicationComponentManager;

    @EJB
    private IApplicationManagerInternal applicationManager;

    /**
     * Not container-injected; it is set by the one-argument constructor or resolved lazily by
     * getPermissionManager.
     */
    private IPermissionsManagerInternal permissionsManager;

    /**
     * Leaves permissionsManager null, so it is fetched from the injector the first time it is
     * needed.
     */
    public HotspotManagementRESTServlet() {

    }

    /**
     * Constructor taking the permissions manager to use.
     *
     * @param permissionsManager
     */
    public HotspotManagementRESTServlet(IPermissionsManagerInternal permissionsManager) {
        this.permissionsManager = permissionsManager;
    }

    @VisibleForTesting
    protected IPermissionsManagerInternal getPermissionManager() {
        // The first call resolves the manager from the Guice injector and caches it in the field;
        // later calls return the cached instance.
        if (permissionsManager == null) {
            permissionsManager = GuiceEJBInjectorHolder.getInjector().getInstance(
                    IPermissionsManagerInternal.class);
        }
        return permissionsManager;
    }

    /**
     * @param appId
     * @throws ServerException
     */
    protected void validateApplication(long appId) throws ServerException {
        // Called only for the exception it may throw; the return value is discarded, and
        // sendEntityInfo maps a ServerException to "Invalid Application Id."
        applicationManager.getApplicationEntity(appId, true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void sendEntityInfo(HttpServletRequest request, HttpServletResponse response) throws IOException,
    ServerException {
        // The indexes below assume splits like [controller, rest, hotspot, application, 5, tier,
        // 9], seven segments long, or nine with [bt, 3] appended.
        String[] split = splitURI(request.getRequestURI());

        // 2 url format follow
        //        /controller/rest/hotspot/application/<APP-ID>/tier/<APP-TIER-ID>
        //        /controller/rest/hotspot/application/<APP-ID>/tier/<APP-TIER-ID>/bt/<BT-ID>
        if (split.length != 7 && split.length != 9) {
            throw new IllegalOperationException("Unsupported URI is specified");
        }

        // not match with above pattern url
        if (!split[2].equals(HOTSPOT_PREFIX) || !split[3].equals(APPLICATION_PREFIX) || !split[5].equals(APPLICATION_COMPONENT_PREFIX)) {
            throw new IllegalOperationException("Unsupported URI is specified");
        }

        //Validate application id
        long appId = 0;
        // Parsing and validation share one try block, so a malformed id and an unknown id each map
        // to their own illegal-operation message.
        try {
            appId = Long.parseLong(split[4]);
            validateApplication(appId);
        }
        catch (NumberFormatException x) {
            throw new IllegalOperationException("Invalid format for Application Id.");
        }
        catch (ServerException x) {
            throw new IllegalOperationException("Invalid Application Id.");
        }
        // System-role callers skip the permission lookup; all other callers need CONFIG_HOTSPOTS
        // on the application entity with the parsed id.
        if (!UserLoginContext.isSystemRole() && 
                !getPermissionManager().checkPermission(new EntityDefinition(EntityType.APPLICATION, appId), PermissionAction.CONFIG_HOTSPOTS, false))
        {
            throw new PermissionException("Current user does not have access to this API.");
        }

        sendEntityInfoInternal(request, response, split, appId);
    }

    /**
     * @param request
     * @param response
     * @param split
     * @param appId
     * @throws IOException
     * @throws ServerException
     */
    protected void sendEntityInfoInternal(HttpServletRequest request, HttpServletResponse response, String[] split,
            long appId) throws IOException, ServerException {
        verifyAccess(accountManager, userAccountManager);

        long componentId = 0;
        // -1 marks the tier-only form and picks which header is written below.
        long btId = -1;

        // Request parameter processing start
        // to check if hotspot is get or deleted
        boolean deleteConfig = false;
        String action = request.getParameter(PARAMETER_NAME_ACTION);

        // The action is matched case-insensitively; a missing or empty parameter defaults to show,
        // and any value other than delete or show is rejected.
        if (!StringUtils.isEmpty(action)) {
            if (StringUtils.equalsIgnoreCase(action, PARAMETER_ACTION_DELETE)) {
                deleteConfig = true;
            }
            else if (!StringUtils.equalsIgnoreCase(action, PARAMETER_ACTION_SHOW)) {
                throw new IllegalOperationException("Invalid action, Only support \"delete\" and \"show\"");
            }
        }
        else {
            action = PARAMETER_ACTION_SHOW;
        }

        // Request parameter processing end

        //Find application component id
        try {
            // The tier must exist and belong to the application from the URI; the
            // IllegalOperationException thrown inside this try is not caught by the
            // NumberFormatException handler.
            componentId = Long.parseLong(split[6]);
            ApplicationComponent component = applicationComponentManager.getApplicationComponentById(componentId);
            boolean validTier = component != null && component.getApplicationId() == appId;
            if (!validTier) {
                throw new IllegalOperationException("Invalid Tier Id.");
            }
        }
        catch (NumberFormatException x) {
            throw new IllegalOperationException("Invalid format for Application-Tier Id.");
        }
        // The bt segment name and id are checked only in the nine-segment form.
        if (split.length == 9) {
            if (!split[7].equals(BUSINESS_TRANSACTION_PREFIX)) {
                throw new IllegalOperationException("Unsupported URI is specified");
            }

            try {
                btId = Long.parseLong(split[8]);
            }
            catch (NumberFormatException x) {
                throw new IllegalOperationException("Invalid format for BT Id.");
            }
        }
        // The content type is set before getWriter, so the writer is created after the content
        // type is in place.
        response.setContentType("application/xml");

        PrintWriter out = response.getWriter();

        // hotspot configuration is not supported
        String configuration = UNSUPPORTED_FEATURE;
        boolean resultActionPerformed = false;

        if (btId == -1) {
            // The action text is HTML-encoded before it is placed in the attribute.
            out.println("<HotspotConfiguration AppId=\"" + appId + "\" TierId=\"" + componentId
                    + "\" ActionPerformed=\"" + ESAPI.encoder().encodeForHTML(action) + "\" >\n");
        }
        else {
            out.println("<HotspotConfiguration AppId=\"" + appId + "\" TierId=\"" + componentId + "\" BtId=\"" + btId
                    + "\" ActionPerformed=\"" + ESAPI.encoder().encodeForHTML(action) + "\" >\n");
        }
        // The configuration body written between the opening and closing HotspotConfiguration
        // tags.
        out.println(configuration);

        out.println("<ActionPerformed Action=\"" + action + "\" Result_Status=\"" + resultActionPerformed + "\" />\n");
        out.println("</HotspotConfiguration>");
    }

}
