package com.fenvetra.ee.controller.beans.manage.deployer;

import com.fenvetra.ee.controller.api.dto.DeployerConfiguration;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IDeployerConfigurationManager;

/**
 * Adds a lookup by an explicit account id. The no-argument getConfigurations() always uses the
 * account of the current request.
 */
public interface DeployerConfigurationManagerInternal extends IDeployerConfigurationManager {
    /**
     * Gets all deployer configurations for given account
     *
     * @param accountId given account id
     * @return all deployer configurations
     * @throws ServerException when something goes wrong
     */
    DeployerConfiguration[] getConfigurations(long accountId) throws ServerException;
}
