package com.fenvetra.ee.controller.beans.manage.deployer;

import com.appdynamics.deployer.api.Deployer;
import com.fenvetra.ee.controller.api.dto.DeployerEnvironment;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IDeployerEnvironmentManager;
import com.fenvetra.ee.controller.entity.DeployerConfigurationEntity;

/**
 * Internal operations on deployer environments. Most lookups here are keyed by the environment
 * identity token and, as a side effect, record the given timestamp as that environment's
 * heartbeat. So any of these reads also marks the environment as still alive, and that feeds into
 * purgeExpiredEnvironments. assignConfigurationsMatchingRegex is called by the configuration
 * manager after a configuration is created or updated, so environments follow regex changes
 * immediately. deleteDeployerEnvironmentByConfigurationId, inherited from the public interface, is
 * called before a configuration is deleted.
 */
public interface DeployerEnvironmentManagerInternal extends IDeployerEnvironmentManager {
    /**
     * Get deployer environment for given environment identity and update heartbeat.
     *
     * @param identifier the environment identity token
     * @param timestamp  the heartbeat timestamp
     * @return deployer environment DTO
     * @throws ServerException if something goes wrong
     */
    DeployerEnvironment getEnvironmentDtoAndUpdateHeartbeat(String identifier, Long timestamp) throws
            ServerException;

    /**
     * If environment for given identity is new, register the environment. If
     * environment is already known, just update its data
     *
     * @param environmentIdentity the environment identity
     * @param timestamp           the heartbeat timestamp
     * @throws ServerException if something goes wrong
     */
    void registerOrUpdateEnvironmentAndUpdateHeartbeat(Deployer.EnvironmentIdentity environmentIdentity, Long timestamp) throws
            ServerException;

    /**
     * Finds deployer environments that match regex and assigns
     * configuration to them.
     *
     * @param configEntity the configuration
     */
    public void assignConfigurationsMatchingRegex(
            DeployerConfigurationEntity configEntity) throws ServerException;

    /**
     * Gets the deployer configuration that is assigned to given deployer environment.
     *
     * @param identifier the environment identity token
     * @param timestamp  the heartbeat timestamp
     * @return deployer configuration assigned to given deployer environment
     * @throws ServerException if something goes wrong
     */
    Deployer.Configuration getAssignedConfigurationAndUpdateHeartbeat(String identifier, Long timestamp) throws
            ServerException;

    /**
     * Gets the timestamp when the deployer configuration was last updated.
     *
     * @param identifier the environment identity token
     * @param timestamp  the heartbeat timestamp
     * @return the time at which the deployer configuration was last updated.
     * @throws ServerException if something goes wrong
     */
    long getLastConfigUpdateTimeAndUpdateHeartbeat(String identifier, Long timestamp) throws ServerException;

    /**
     * Checks if given deployer environment is assigned to any deployer configuration
     *
     * @param identifier the environment identity token
     * @param timestamp  the heartbeat timestamp
     * @throws ServerException if something goes wrong
     */
    boolean checkIfEnvironmentIsAssignedToConfigAndUpdateHeartbeat(String identifier, Long timestamp) throws
            ServerException;

    /**
     * Re-saves all deployer environments, so their last seen timestamp is updated.
     *
     * @throws ServerException if something fails
     */
    void updateEnvironmentWithNewHeartbeat() throws ServerException;

    /**
     * Delete deployer environments whose last heartbeat was too long ago.
     *
     * @throws ServerException when something goes a bit wrong.
     */
    void purgeExpiredEnvironments() throws ServerException;
}
