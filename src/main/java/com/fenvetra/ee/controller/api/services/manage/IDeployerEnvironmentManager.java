/*
 * Contract for DeployerEnvironment records and the deployer configuration each one is assigned to.
 */
package com.fenvetra.ee.controller.api.services.manage;

import com.fenvetra.ee.controller.api.dto.DeployerEnvironment;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

public interface IDeployerEnvironmentManager
{
    /**
     * Environment ids are boxed Long while configuration ids are primitive long, so only an
     * environment id can be passed as null.
     */
    void assignConfigurationToEnvironment(Long environmentId, long configId) throws ServerException;

    /**
     * The only method here that declares no ServerException.
     */
    void deleteDeployerEnvironmentByConfigurationId(long deployerConfigurationId);

    DeployerEnvironment getEnvironment(Long environmentId) throws ServerException;

    DeployerEnvironment[] getEnvironments() throws ServerException;

    void removeConfigurationToEnvironmentAssignment(Long environmentId) throws ServerException;

    void deleteDeployerEnvironment(Long environmentId) throws ServerException;
}
