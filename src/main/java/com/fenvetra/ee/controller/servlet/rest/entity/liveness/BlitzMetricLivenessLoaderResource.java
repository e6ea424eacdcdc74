/*
 * REST endpoints for loading historical liveness data and checking whether that load has finished,
 * both limited to the system user. POST load() delegates to a BlitzMetricLivenessLoader and
 * returns its LoaderStats as JSON. GET status reads the completion flag from an
 * EntityLivenessTracker. Both collaborators are taken from the Guice injector on first use, after
 * the permission check has run.
 */
package com.fenvetra.ee.controller.servlet.rest.entity.liveness;

import com.appdynamics.controller.blitz.BlitzMetricLivenessLoader;
import com.appdynamics.controller.blitz.LoaderStats;
import com.appdynamics.entity.liveness.api.EntityLivenessTracker;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.google.common.annotations.VisibleForTesting;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.servlet.rest.APermissionCheckResource;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * REST resource for loading historical liveness data.
 *
 */
@Path("/liveness/v1/loadHistorical")
@Produces(MediaType.APPLICATION_JSON)
public class BlitzMetricLivenessLoaderResource extends APermissionCheckResource {

    private static final Logger log = LoggerFactory.getLogger(BlitzMetricLivenessLoaderResource.class);

    private BlitzMetricLivenessLoader loader;
    private EntityLivenessTracker entityLivenessTracker;

    @SuppressWarnings("unused")
    public BlitzMetricLivenessLoaderResource() {
    }

    /**
     * Test entry point that sets the inherited permissionsManager directly, so permission checks
     * can run without a container.
     */
    @VisibleForTesting
    BlitzMetricLivenessLoaderResource(IPermissionsManagerInternal permissionsManager) {
        super();
        this.permissionsManager = permissionsManager;
    }

    /**
     * Double-checked lookup: the unlocked null test skips locking once the loader is set, and the
     * second test under the class-wide lock keeps two threads from both asking the injector.
     */
    private BlitzMetricLivenessLoader getLoader() {
        BlitzMetricLivenessLoader result = this.loader;
        if (this.loader == null) {
            synchronized (BlitzMetricLivenessLoaderResource.class) {
                result = this.loader;
                if (result == null) {
                    this.loader = result = GuiceEJBInjectorHolder.getInjector()
                        .getInstance(BlitzMetricLivenessLoader.class);
                }
            }
        }
        return result;
    }

    /**
     * Unlike getLoader, this takes no lock; the tracker comes from the injector on any call that
     * finds the field null.
     */
    private EntityLivenessTracker getEntityLivenessTracker() {
        if (this.entityLivenessTracker == null) {
            this.entityLivenessTracker = GuiceEJBInjectorHolder.getInjector().getInstance(EntityLivenessTracker.class);
        }
        return this.entityLivenessTracker;
    }

    @GET
    @Path("status")
    public boolean getStatus() {
        // The permission check runs before the tracker is looked up.
        checkPermissionForSystemUser();
        return getEntityLivenessTracker().isHistoricalDataLoadDone();
    }
    
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public LoaderStats load() {
        checkPermissionForSystemUser();
        // The resulting LoaderStats is sent back as the JSON response body.
        return getLoader().loadHistoricalLivenessData();
    }
}
