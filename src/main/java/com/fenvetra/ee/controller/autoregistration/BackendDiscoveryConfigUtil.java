/*
 * Filters an agent's custom exit point definitions so that backend discovery configs requiring a
 * newer agent than the registering one are removed. Each config's minimum agent version is looked
 * up by its exit point type, then by its subtype. Configs with no known minimum are kept, and the
 * rest are kept only if the agent version compares at or above that minimum. The input object is
 * changed in place and returned.
 */
package com.fenvetra.ee.controller.autoregistration;

import com.fenvetra.ee.controller.DefaultBackendDiscoveryConfigs;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendDiscoveryConfig;
import com.fenvetra.ee.rest.controller.request.CustomExitPointDefinitons;
import com.fenvetra.ee.util.version.AgentVersion;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BackendDiscoveryConfigUtil {

    private static final Logger log = LoggerFactory.getLogger(BackendDiscoveryConfigUtil.class);

    static CustomExitPointDefinitons filterBackEndConfigs(AgentVersion agentVersion, CustomExitPointDefinitons exitPointDefinitions) {
        // A null input, or one with a null or empty config collection, is returned untouched
        // without building a new list.
        if (exitPointDefinitions == null) {
            return exitPointDefinitions;
        }
        Collection<BackendDiscoveryConfig> backendConfigs = exitPointDefinitions.getBackendConfigs();
        if (backendConfigs == null || backendConfigs.isEmpty()) {
            return exitPointDefinitions;
        }

        Collection<BackendDiscoveryConfig> newBackendConfigs = new ArrayList<BackendDiscoveryConfig>();
        for (BackendDiscoveryConfig discoveryConfig: backendConfigs) {
            // Null entries are dropped from the rebuilt list.
            if (discoveryConfig == null) {
                continue;
            }

            String exitPointType = discoveryConfig.getExitPointType();
            String compatibilityVersion = DefaultBackendDiscoveryConfigs.getSupportedAgentVersion(exitPointType);
            if (StringUtils.isEmpty(compatibilityVersion)) {
                String exitSubtype = discoveryConfig.getExitPointSubType();
                compatibilityVersion = DefaultBackendDiscoveryConfigs.getSupportedAgentVersion(exitSubtype);
            }
            if (StringUtils.isEmpty(compatibilityVersion)) {
                newBackendConfigs.add(discoveryConfig);
                continue;
            }
            String [] split = compatibilityVersion.split("\\.");
            try {
                int major = Integer.parseInt(split[0]);
                int minor = Integer.parseInt(split[1]);
                int point = Integer.parseInt(split[2]);
                int agentPoint = Integer.parseInt(split[3]);
                AgentVersion compatibilityAgentVersion = new AgentVersion(major, minor, point, agentPoint);
                if (agentVersion.compareTo(compatibilityAgentVersion) >= 0) {
                    newBackendConfigs.add(discoveryConfig);
                }
            } catch (NumberFormatException e) {
                log.error("Invalid compatibility version " + compatibilityVersion + " specified for discovery config "
                        + discoveryConfig.getName(), e);
            } catch (ArrayIndexOutOfBoundsException e) {
                log.error("Invalid compatibility version " + compatibilityVersion + " specified for discovery config "
                        + discoveryConfig.getName() + ". Expected format to be $major.$minor.$patch.$hotfix.", e);
            }

        }
        // Replaces the original collection with the filtered one on the caller's object.
        exitPointDefinitions.setBackendConfigs(newBackendConfigs);
        return exitPointDefinitions;
    }
}
