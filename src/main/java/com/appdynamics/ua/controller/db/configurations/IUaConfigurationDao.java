package com.appdynamics.ua.controller.db.configurations;

import com.google.common.base.Optional;

/**
 * Reads the stored configurations of the universal agent.
 */
public interface IUaConfigurationDao {

    Optional<UaConfigurationEntity> findByNameAndAccountId(String name, long accountId);
}
