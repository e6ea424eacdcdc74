/*
 * Contract for moving one application's legacy backend discovery configs into MDS, with failure
 * signalled as ServerException.
 */
package com.fenvetra.ee.controller.config.xml;

import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

public interface BackendConfigLegacyToMdsMigrationHandler {
    void migrateLegacyBackendConfigsToMds(Application application) throws ServerException;
}
