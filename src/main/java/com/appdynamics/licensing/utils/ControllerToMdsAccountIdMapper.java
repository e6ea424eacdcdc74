/*
 * Turns a controller account id into its MDS GUID by asking MdsMappingRowManager for the GUID of
 * the ACCOUNT entity with that id. The answer comes back as a Guava Optional rather than a
 * nullable string.
 */
package com.appdynamics.licensing.utils;

import com.appdynamics.controller.mds.base.MdsMappingRowManager;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;

import java.util.logging.Logger;

public class ControllerToMdsAccountIdMapper {

    private final MdsMappingRowManager mdsMappingRowManager;
    private final Logger logger;

    @Inject
    public ControllerToMdsAccountIdMapper(MdsMappingRowManager mdsMappingRowManager, Logger logger) {
        this.mdsMappingRowManager = mdsMappingRowManager;
        this.logger = logger;
    }

    public Optional<String> map(long accountId) {
        final String mdsId = mdsMappingRowManager.getMdsGuidForEntity(EntityType.ACCOUNT, accountId);
        // A null GUID from the manager is logged as a warning, prefixed with the licensing log ID,
        // and reported as absent, so callers never receive null.
        if (mdsId == null) {
            logger.warning(
                    String.format("%s Cannot find mdsId for account id %d", LoggingConstants.LOG_ID, accountId));
            return Optional.absent();
        } else {
            return Optional.of(mdsId);
        }
    }
}
