/*
 * Declares one preload operation overloaded for seven entity types, each taking a single entity
 * and returning nothing. Java picks the overload from the argument's static type at compile time,
 * so callers holding a supertype reference cannot reach these methods without a cast.
 */
package com.appdynamics.metadata.cache;

import com.fenvetra.ee.controller.entity.AccountConfigurationEntity;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentNodeEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.MachineInstanceEntity;
import com.fenvetra.ee.controller.entity.MetricEntity;

public interface Preloader
{
    void preloadlazyEntities(ApplicationEntity entity);

    void preloadlazyEntities(AccountEntity entity);

    void preloadlazyEntities(ApplicationComponentNodeEntity entity);

    void preloadlazyEntities(MachineInstanceEntity entity);

    void preloadlazyEntities(MetricEntity metric);

    void preloadlazyEntities(ApplicationComponentEntity applicationComponent);

    void preloadlazyEntities(AccountConfigurationEntity accountConfiguration);
}
