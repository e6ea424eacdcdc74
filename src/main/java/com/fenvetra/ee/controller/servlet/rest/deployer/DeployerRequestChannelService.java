/*
 * Serves protobuf endpoints through which a deployer reports and polls its environment. A deployer
 * can read the environment's last update time, register or update its identity, read the latest
 * configuration timestamp and fetch its assigned configuration. Each public handler first calls
 * checkPermissionForAgentUser() from APermissionCheckResource. It then delegates to a protected
 * Internal method that calls DeployerEnvironmentManagerInternal with the current account's id. The
 * Internal methods can be called directly, without the permission check.
 */
package com.fenvetra.ee.controller.servlet.rest.deployer;

import com.appdynamics.deployer.api.Deployer;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.platform.GuiceInterceptor;
import com.google.common.annotations.VisibleForTesting;
import com.fenvetra.ee.controller.api.dto.DeployerEnvironment;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.manage.deployer.DeployerEnvironmentManagerInternal;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.beans.model.IAccountManagerInternal;
import com.fenvetra.ee.controller.servlet.rest.APermissionCheckResource;
import com.sun.jersey.spi.resource.Singleton;

import javax.annotation.ManagedBean;
import javax.ejb.EJB;
import javax.interceptor.Interceptors;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;

@Path("v1/deployer/")
@Interceptors({ GuiceInterceptor.class })
@ManagedBean
@Singleton
public class DeployerRequestChannelService extends APermissionCheckResource {
    // Injected by the container. The test constructor does not set it, so the Internal methods
    // need it supplied some other way before they can read the current account.
    @EJB
    private IAccountManagerInternal accountManager;
    // Final and assigned by both constructors, so the Internal methods never see it unset.
    private final DeployerEnvironmentManagerInternal deployerEnvironmentManagerInternal;

    // This constructor takes the environment manager from the Guice injector and does not assign
    // permissionsManager.
    public DeployerRequestChannelService() {
        this.deployerEnvironmentManagerInternal = GuiceEJBInjectorHolder.getInjector().getInstance(DeployerEnvironmentManagerInternal.class);
    }

    // Assigns the inherited permissionsManager directly and leaves accountManager unset.
    @VisibleForTesting
    public DeployerRequestChannelService(IPermissionsManagerInternal permissionsManager,
                                         DeployerEnvironmentManagerInternal deployerEnvironmentManagerInternal) {
        this.deployerEnvironmentManagerInternal = deployerEnvironmentManagerInternal;
        this.permissionsManager = permissionsManager;
    }

    @GET
    @Path("environment/{environmentName}/update-time")
    @Produces("application/x-protobuf")
    public Deployer.Timestamp getLastUpdateTime(@PathParam("environmentName") String environmentName) throws ServerException {
        // Runs before any manager call, so if it throws, the manager is never reached.
        checkPermissionForAgentUser();
        return getLastUpdateTimeInternal(environmentName);
    }

    protected Deployer.Timestamp getLastUpdateTimeInternal(String environmentName) throws ServerException {
        // The account id scopes the lookup, so the same environment name under another account
        // resolves separately.
        DeployerEnvironment deployerEnvDto = deployerEnvironmentManagerInternal.getEnvironmentDtoAndUpdateHeartbeat(environmentName, accountManager.getCurrentAccount().getId());
        // A null DTO yields a timestamp of 0 rather than an error. Otherwise the stored Long
        // timestamp is unboxed into the result.
        return Deployer.Timestamp.newBuilder().setValue(deployerEnvDto != null ? deployerEnvDto.getTimestamp().longValue() : 0L).build();
    }

    @POST
    @Path("environment/{environmentName}/register")
    @Consumes("application/x-protobuf")
    @Produces("application/x-protobuf")
    public Deployer.Result registerOrUpdateEnvironment(@PathParam("environmentName") String environmentName,
                                                       Deployer.EnvironmentIdentity environmentIdentity) throws ServerException {
        checkPermissionForAgentUser();
        // The environmentName from the path is not used further. Only the identity from the
        // request body and the account id reach the manager.
        return registerOrUpdateEnvironmentInternal(environmentName, environmentIdentity);
    }

    protected Deployer.Result registerOrUpdateEnvironmentInternal(String environmentName,
                                                                  Deployer.EnvironmentIdentity environmentIdentity) throws ServerException {
        deployerEnvironmentManagerInternal.registerOrUpdateEnvironmentAndUpdateHeartbeat(environmentIdentity, accountManager.getCurrentAccount().getId());
        // Returns OK whenever the manager call returns normally; failures surface only as thrown
        // exceptions.
        return Deployer.Result.newBuilder().setStatus(Deployer.Result.Status.OK).build();
    }

    @GET
    @Path("environment/{environmentName}/configuration/update-time")
    @Produces("application/x-protobuf")
    public Deployer.Timestamp latestConfigurationTimestamp(@PathParam("environmentName") String environmentName) throws ServerException {
        checkPermissionForAgentUser();
        return latestConfigurationTimestampInternal(environmentName);
    }

    protected Deployer.Timestamp latestConfigurationTimestampInternal(String environmentName) throws ServerException {
        // The manager returns a primitive long, which is wrapped as it is with no null or zero
        // handling.
        long timestamp = deployerEnvironmentManagerInternal.getLastConfigUpdateTimeAndUpdateHeartbeat(environmentName, accountManager.getCurrentAccount().getId());
        return Deployer.Timestamp.newBuilder().setValue(timestamp).build();
    }

    @GET
    @Path("environment/{environmentName}/configuration")
    @Produces("application/x-protobuf")
    public Deployer.Configuration getLatestConfiguration(@PathParam("environmentName") String environmentName) throws ServerException {
        checkPermissionForAgentUser();
        return getLatestConfigurationInternal(environmentName);
    }

    protected Deployer.Configuration getLatestConfigurationInternal(@PathParam("environmentName") String environmentName) throws ServerException {
        // Returns the manager's Configuration unchanged, including a null if the manager returns
        // one.
        return deployerEnvironmentManagerInternal.getAssignedConfigurationAndUpdateHeartbeat(environmentName, accountManager.getCurrentAccount().getId());
    }
}
