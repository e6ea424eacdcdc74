/*
 * Serves the resource timing violations and violation rules of an application by calling the EUM
 * cloud manager, converting between its DTOs and the UI DTOs through one lenient Jackson mapper.
 * Reads go through config and toViolationConfig, which never return null, and rulesOf narrows a
 * config to the rules that touch one affected entity type. Saving reads, modifies and writes back:
 * the stored config is fetched, the rules for the query's entity type are swapped for the query's
 * rules, and the whole config is put back.
 */
package com.appdynamics.ui.controllerWeb.services.eum.resourcesPerformance;

import com.appdynamics.eumcloud.rta.dto.RTAConfig;
import com.appdynamics.ui.api.eum.resourcePerformance.AffectedEntity;
import com.appdynamics.ui.api.eum.resourcePerformance.AffectedEntityType;
import com.appdynamics.ui.api.eum.resourcePerformance.EUMRTAConfigDataQuery;
import com.appdynamics.ui.api.eum.resourcePerformance.ResourceViolationsUiService;
import com.appdynamics.ui.api.eum.resourcePerformance.Violation;
import com.appdynamics.ui.api.eum.resourcePerformance.ViolationConfig;
import com.appdynamics.ui.api.eum.resourcePerformance.ViolationType;
import com.appdynamics.ui.api.eum.resourcePerformance.ViolationTypeConfigRule;
import com.appdynamics.ui.api.eum.resourcePerformance.ViolationsMetadata;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.ArrayList;
import java.util.List;

/**
 * The resource timing violations of a browser application and the rules that raise them (its
 * resource timing config), which the EUM cloud keeps per application: read, saved and reset
 * through the EUM cloud manager. The config is shown and saved per kind of affected entity.
 */
public class ResourceViolationsUiServiceImpl extends AUiService implements ResourceViolationsUiService {

    /**
     * Unknown properties are dropped and empty beans are allowed, so cloud and UI DTOs convert
     * into each other even where their fields differ.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

    @Override
    public Violation[] getResourceTimingViolations(long applicationId) throws ServerException {
        com.appdynamics.eumcloud.rta.dto.Violation[] violations = getUIServiceLocator().getEUMCloudManager()
                .fetchResourceTimingViolations(applicationId);
        // A null answer becomes an empty array, so callers can loop over it without a check.
        return violations == null ? new Violation[0] : MAPPER.convertValue(violations, Violation[].class);
    }

    /**
     * The number of violations the application has.
     */
    @Override
    public ViolationsMetadata getResourceTimingViolationsMetadata(long applicationId) throws ServerException {
        ViolationsMetadata metadata = new ViolationsMetadata();
        // Each violation with a count above 0 adds one to the critical count; for example, counts
        // 3, 0 and 1 give 2.
        for (Violation violation : getResourceTimingViolations(applicationId)) {
            if (violation.violationCount > 0) {
                metadata.criticalViolationsCount++;
            }
        }
        return metadata;
    }

    /**
     * The rules of the config for the kind of affected entity named (an AffectedEntityType).
     */
    @Override
    public ViolationConfig getResourceTimingViolationConfig(long applicationId, String affectedEntityType) throws ServerException {
        // An unknown or null type name makes entityType throw a ServerException.
        return rulesOf(config(applicationId), entityType(affectedEntityType));
    }

    /**
     * Replaces the rules of the query's kind of affected entity by those of the query's config.
     */
    @Override
    public void saveResourceTimingViolationConfig(EUMRTAConfigDataQuery eumrtaConfigDataQuery) throws ServerException {
        ViolationConfig config = config(eumrtaConfigDataQuery.applicationId);
        ViolationConfig saved = new ViolationConfig();
        // A rule that touches the query's entity type is dropped, even if it also lists other
        // types.
        for (ViolationTypeConfigRule rule : config.affectedEntityConfigs) {
            if (!affects(rule, eumrtaConfigDataQuery.affectedEntityType)) {
                saved.affectedEntityConfigs.add(rule);
            }
        }
        // With no config in the query, the entity type's rules are only removed.
        if (eumrtaConfigDataQuery.violationConfig != null) {
            saved.affectedEntityConfigs.addAll(eumrtaConfigDataQuery.violationConfig.affectedEntityConfigs);
        }
        // The whole config is written back, so rules for other entity types stay as they were
        // fetched.
        getUIServiceLocator().getEUMCloudManager().putResourceTimingConfig(eumrtaConfigDataQuery.applicationId,
                MAPPER.convertValue(saved, RTAConfig.class));
    }

    /**
     * Resets the rules of the query's violation types to their defaults; answers the reset config's
     * rules for the query's kind of affected entity.
     */
    @Override
    public ViolationConfig resetResourceTimingViolationConfig(EUMRTAConfigDataQuery eumrtaConfigDataQuery) throws ServerException {
        List<com.appdynamics.eumcloud.rta.dto.ViolationType> types = new ArrayList<>();
        // Each UI violation type is rebuilt as the cloud type from its name and description; a
        // null list resets with an empty list.
        if (eumrtaConfigDataQuery.violationTypes != null) {
            for (ViolationType type : eumrtaConfigDataQuery.violationTypes) {
                types.add(MAPPER.convertValue(MAPPER.createObjectNode().put("name", type.name())
                        .put("description", type.getDescription()), com.appdynamics.eumcloud.rta.dto.ViolationType.class));
            }
        }
        RTAConfig reset = getUIServiceLocator().getEUMCloudManager().resetResourceTimingConfig(eumrtaConfigDataQuery.applicationId,
                types);
        // The reset config is narrowed to the query's entity type, the same way a read is.
        return rulesOf(toViolationConfig(reset), eumrtaConfigDataQuery.affectedEntityType);
    }

    private ViolationConfig config(long applicationId) throws ServerException {
        return toViolationConfig(getUIServiceLocator().getEUMCloudManager().fetchResourceTimingConfig(applicationId));
    }

    private static ViolationConfig toViolationConfig(RTAConfig config) {
        // A null config, or one that converts to null, becomes an empty config with an empty rule
        // list, so later loops need no null checks.
        ViolationConfig violationConfig = config == null ? null : MAPPER.convertValue(config, ViolationConfig.class);
        if (violationConfig == null) {
            violationConfig = new ViolationConfig();
        }
        if (violationConfig.affectedEntityConfigs == null) {
            violationConfig.affectedEntityConfigs = new ArrayList<>();
        }
        return violationConfig;
    }

    private static ViolationConfig rulesOf(ViolationConfig config, AffectedEntityType type) {
        ViolationConfig rules = new ViolationConfig();
        for (ViolationTypeConfigRule rule : config.affectedEntityConfigs) {
            if (affects(rule, type)) {
                rules.affectedEntityConfigs.add(rule);
            }
        }
        return rules;
    }

    private static boolean affects(ViolationTypeConfigRule rule, AffectedEntityType type) {
        // A rule without an entity list touches no type; null entries in the list are skipped.
        if (rule.affectedEntities == null) {
            return false;
        }
        for (AffectedEntity entity : rule.affectedEntities) {
            if (entity != null && entity.affectedEntityType == type) {
                return true;
            }
        }
        return false;
    }

    private static AffectedEntityType entityType(String affectedEntityType) throws ServerException {
        try {
            // valueOf throws IllegalArgumentException for an unknown name and NullPointerException
            // for null; both become a ServerException.
            return AffectedEntityType.valueOf(affectedEntityType);
        } catch (IllegalArgumentException | NullPointerException e) {
            throw new ServerException("Unknown affected entity type " + affectedEntityType, e);
        }
    }
}
