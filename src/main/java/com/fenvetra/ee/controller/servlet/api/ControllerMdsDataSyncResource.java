/*
 * Runs a full MDS data sync on POST, for callers in the system role only. syncAll rejects other
 * callers with 403 and delegates to syncAllInternal. That method chooses the SQL or the Java sync
 * path from the syncMethod parameter and returns the syncer's summary as the response body.
 */
package com.fenvetra.ee.controller.servlet.api;

import com.appdynamics.controller.mds.base.datasync.ControllerMdsDataSyncMethod;
import com.appdynamics.controller.mds.base.datasync.ControllerMdsDataSyncSummary;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.beans.mds.ControllerMdsDataSyncer;

import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.ServiceUnavailableException;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
@Path("/controllermds")
public class ControllerMdsDataSyncResource extends Resource {
    private static final Logger log = LoggerFactory.getLogger(ControllerMdsDataSyncResource.class);

    @POST
    @Path("syncAll")
    @Produces({"application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1", "application/json"})
    public Response syncAll(@QueryParam("forceUpdate") boolean forceUpdate, @QueryParam("syncMethod") String syncMethod) {
        if (!UserLoginContext.isSystemRole()) {
            throw new WebApplicationException(Response.Status.FORBIDDEN);
        }

        return syncAllInternal(forceUpdate, syncMethod);
    }

    protected Response syncAllInternal(boolean forceUpdate, String syncMethod) {
        // The syncer is fetched from the Guice injector on every call rather than kept in a field.
        ControllerMdsDataSyncer controllerMdsDataSyncer = GuiceEJBInjectorHolder.getInjector().getInstance(ControllerMdsDataSyncer.class);

        // SQL is used when syncMethod is absent.
        ControllerMdsDataSyncMethod controllerMdsDataSyncMethod = ControllerMdsDataSyncMethod.SQL;

        if (syncMethod != null) {
            // Matching ignores case, so "java" becomes JAVA. A name that matches no constant makes
            // valueOf throw IllegalArgumentException.
            controllerMdsDataSyncMethod = ControllerMdsDataSyncMethod.valueOf(syncMethod.toUpperCase());
        }

        ControllerMdsDataSyncSummary syncSummary = null;

        switch (controllerMdsDataSyncMethod) {
            case JAVA:
                if (ControllerFlags.getInstance().isJavaBasedDataSyncEnabled()) {
                    syncSummary = controllerMdsDataSyncer.syncAllInJava(forceUpdate);
                } else {
                    // The Java path depends on a controller flag. When the flag is off, the
                    // request fails with 503 and no sync runs.
                    throw new ServiceUnavailableException("Java-based full sync is not enabled!");
                }
                break;

            case SQL:
                syncSummary = controllerMdsDataSyncer.syncAllInSql();
                break;

            default:
        }

        return Response.ok().entity(syncSummary).build();
    }

}
