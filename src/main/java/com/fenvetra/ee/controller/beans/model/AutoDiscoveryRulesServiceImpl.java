/*
 * Finds the auto-discovery backend config for one node. It first resolves the node from its
 * machine and node ids. It returns the cached config only when MDS backend config is enabled for
 * the node's application or the global V1-to-V2 translation flag is on. An unknown node or a
 * disabled feature yields an empty Optional, not an exception.
 */
package com.fenvetra.ee.controller.beans.model;

import appdynamics.pb.Config;

import com.appdynamics.apm.controller.api.logging.ApmMarker;
import com.appdynamics.apm.controller.api.logging.ApmRepetitiveLogger;
import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.Markers;

import java.util.Optional;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AutoDiscoveryRulesServiceImpl  implements AutoDiscoveryRulesService {
    private static final Logger log = LoggerFactory.getLogger(AutoDiscoveryRulesServiceImpl.class);
    private final Logger repetitiveLogger;
    private final INodeManager nodeManager;
    private final IApplicationManagerInternal appMgr;
    private final IBackendMatchPointConfigManagerInternal backendMatchPointConfigManager;
    private final ControllerFlags.DTO controllerFlags;

    /**
     * All collaborators arrive by constructor injection; the repetitive logger is the one bound to
     * the auto-discovery rules service marker.
     */
    @Inject
    public AutoDiscoveryRulesServiceImpl(@ApmRepetitiveLogger(ApmMarker.AUTO_DISCOVERY_RULES_SERVICE) Logger repetitiveLogger
            , IApplicationManagerInternal appMgr
            , INodeManager nodeManager
            , IBackendMatchPointConfigManagerInternal backendMatchPointConfigManager
            , ControllerFlags.DTO controllerFlags
            ) {
        this.repetitiveLogger = repetitiveLogger;
        this.nodeManager = nodeManager;
        this.appMgr = appMgr;
        this.backendMatchPointConfigManager = backendMatchPointConfigManager;
        this.controllerFlags = controllerFlags;
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public Optional<Config.AutoDiscoveryBackendConfigsHolder> getCachedBackendConfig(long machineId, long componentNodeId, long timestamp) throws ServerException {
        NodeProto.Node node = nodeManager.getNodeByNodeIdAndMachineId(machineId, componentNodeId);

        // A missing node is logged as an error and answered with empty, so callers must handle an
        // empty Optional for bad ids.
        if(node == null){
            repetitiveLogger.error(Markers.AUTO_DISCOVERY_RULES_SERVICE,"Node with nodeId: " + componentNodeId + " and machine Id: " + machineId + " not found while fetching autodiscovery backend config.");
            return Optional.empty();
        }

        // Either condition is enough. The per-application check runs first, and the flag is read
        // only when that check is false. For example, an application without MDS backend config
        // still gets a config when the translation flag is on.
        if(appMgr.isMdsBackendConfigEnabledForApp(node.getApplication()) || controllerFlags.isBackendConfigV1ToV2DtoTranslationEnabled()) {
            // The cache lookup uses only the node id and timestamp; the machine id served only to
            // find the node.
            Optional<Config.AutoDiscoveryBackendConfigsHolder> autodiscoveryBackendConfigHolder = backendMatchPointConfigManager.getCachedAutodiscoveryBackendConfigHolder(componentNodeId, timestamp);
            return autodiscoveryBackendConfigHolder;
        } else {
            // The guard avoids a debug call when debug logging is off; the disabled case then
            // falls through to the empty result.
            if(repetitiveLogger.isDebugEnabled()){
                repetitiveLogger.debug("AutodiscoveryBackendConfigs - return empty - Feature disabled.");
            }
        }

        return Optional.empty();
    }
}
