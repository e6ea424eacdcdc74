/*
 * Lets a caller in the system role turn on license diagnostic logging by sending a PUT of JSON
 * settings. The public handler checks the role and then delegates to a package-visible method.
 * That method copies the settings into a DTO for the license enforcer bridge, and tests can call
 * it directly without a login context.
 */
package com.fenvetra.ee.controller.servlet.rest;

import com.appdynamics.controller.mds.license.LicenseEnforcerResourceBridge;
import com.appdynamics.licensing.DiagLoggingSettings;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.platform.services.license.dto.DiagLoggingDto;
import com.google.common.annotations.VisibleForTesting;
import com.fenvetra.ee.controller.beans.UserLoginContext;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/licensing/diagnostic-logging")
public class LicenseDiagnosticsResource {

    private LicenseEnforcerResourceBridge licenseEnforcerResourceBridge;

    public LicenseDiagnosticsResource() {
        licenseEnforcerResourceBridge = GuiceEJBInjectorHolder.getInjector().getInstance(LicenseEnforcerResourceBridge.class);
    }

    @PUT
    @Consumes(MediaType.APPLICATION_JSON)
    public Response enableDiagnosticLogging(DiagLoggingSettings request) throws ServletException {
        // Callers outside the system role get 403 through a WebApplicationException before any
        // settings are passed on.
        if (!UserLoginContext.isSystemRole()) {
            throw new WebApplicationException(HttpServletResponse.SC_FORBIDDEN);
        }
        return enableDiagnosticLoggingInternal(request);
    }

    @VisibleForTesting
    Response enableDiagnosticLoggingInternal(DiagLoggingSettings request) {
        try {
            // Each field of the settings is copied into the DTO by position. An
            // IllegalArgumentException from the bridge becomes 400; any other exception propagates
            // to the JAX-RS runtime.
            licenseEnforcerResourceBridge.enableDiagLogging(new DiagLoggingDto(request.getAccountId(), request.getLicenseRuleId(), request.getLicenseModuleType(), request.getDurationInMins(), request.isResetLicenseEnforcer()));
        } catch (IllegalArgumentException e) {
            return Response.status(Response.Status.BAD_REQUEST).build();
        }
        return Response.ok().build();
    }
}
