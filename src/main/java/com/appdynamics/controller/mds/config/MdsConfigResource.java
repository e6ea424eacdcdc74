package com.appdynamics.controller.mds.config;

import appdynamics.pb.Config;

import com.appdynamics.controller.mds.base.MdsBridgeService;
import com.appdynamics.platform.services.config.ConfigResource;

/**
 * Rule access built on ConfigResource and MdsBridgeService. ConfigBridgeModule binds this
 * interface to MdsConfigResourceImpl and exposes it.
 */
public interface MdsConfigResource extends ConfigResource, MdsBridgeService {

    /**
     * Retrieve rules if there have been any changes.
     *
     * @return  TransientRulesHolder transient object annotated with artifact-data version
     */
    TransientRulesHolder getRulesIfChanged(long componentId, long lastModifiedTimestamp, boolean include4Dot3Config);

    /**
     * Creates the default rules for the given account.
     */
    Config.OperationResult createDefaultRulesForAccount(String accountName);
}
