/*
 * Converts UI naming configs into persistence entities owned by one backend configuration. The
 * collection mapper maps each config in input order and returns an immutable list. A private
 * dispatcher switches on the config's declared type, casts it to the matching DTO subclass and
 * calls the overload for that subclass. The two edge-segment DTOs share one entity class, told
 * apart by an EdgeSegment flag, while selected-segment and regex group lists are flattened to
 * strings through ListToStringMapper.
 */
package com.appdynamics.platform.services.configuration.impl.business.mappers.ui;

import com.appdynamics.platform.services.config.ui.model.EntireProperty;
import com.appdynamics.platform.services.config.ui.model.FirstNSegments;
import com.appdynamics.platform.services.config.ui.model.GetterChain;
import com.appdynamics.platform.services.config.ui.model.LastNSegments;
import com.appdynamics.platform.services.config.ui.model.NamingConfig;
import com.appdynamics.platform.services.config.ui.model.Regex;
import com.appdynamics.platform.services.config.ui.model.SelectedSegments;
import com.appdynamics.platform.services.configuration.impl.business.mappers.ListToStringMapper;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.backend.EdgeSegmentsEntity;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.backend.EntirePropertyEntity;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.backend.GetterChainEntity;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.backend.NamingConfigEntity;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.backend.RegexEntity;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.backend.SelectedSegmentsEntity;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

class NamingConfigDtoToEntityMapper {
    /**
     * An empty input gives an empty list, and a null input fails on size().
     */
    static Collection<NamingConfigEntity> map(Collection<NamingConfig> namingConfigs, UUID backendConfigId) {
        List<NamingConfigEntity> entities = new ArrayList<>(namingConfigs.size());
        for (NamingConfig namingConfig : namingConfigs) {
            entities.add(map(namingConfig, backendConfigId));
        }

        return ImmutableList.copyOf(entities);
    }

    private static NamingConfigEntity map(NamingConfig namingConfig, UUID backendConfigId) {
        // Each cast relies on getType() agreeing with the runtime class, and a mismatch throws
        // ClassCastException rather than the IllegalArgumentException below.
        switch (namingConfig.getType()) {
            case FIRST_N_SEGMENTS:
                return map((FirstNSegments) namingConfig, backendConfigId);
            case LAST_N_SEGMENTS:
                return map((LastNSegments) namingConfig, backendConfigId);
            case ENTIRE_PROPERTY:
                return map((EntireProperty) namingConfig, backendConfigId);
            case GETTER_CHAIN:
                return map((GetterChain) namingConfig, backendConfigId);
            case SELECTED_SEGMENTS:
                return map((SelectedSegments) namingConfig, backendConfigId);
            case REGEX:
                return map((Regex) namingConfig, backendConfigId);
            default:
                // Reached for a type without a case, so a new NamingConfig type needs a branch
                // here; the message carries the DTO and the backend id.
                throw new IllegalArgumentException("Impossible NamingConfigDto type given: " + namingConfig.toString() + " backendConfig id: " + backendConfigId.toString());
        }
    }

    /**
     * Stored as an EdgeSegmentsEntity flagged FIRST, with the DTO's own id before the backend id,
     * the reverse of MatchConditionEntity's order.
     */
    private static NamingConfigEntity map(FirstNSegments namingConfig, UUID backendConfigId) {
        return new EdgeSegmentsEntity(
                namingConfig.getId(),
                backendConfigId,
                namingConfig.getPropertyToExtract(),
                namingConfig.isEnabled(),
                EdgeSegmentsEntity.EdgeSegment.FIRST,
                namingConfig.getMergeDelimiter(),
                namingConfig.getSplitDelimiter(),
                namingConfig.getNumOfSegments()
        );
    }

    /**
     * Same entity shape as the FIRST case but flagged LAST, the flag the reverse mapper reads to
     * pick the DTO class.
     */
    private static NamingConfigEntity map(LastNSegments namingConfig, UUID backendConfigId) {
        return new EdgeSegmentsEntity(
                namingConfig.getId(),
                backendConfigId,
                namingConfig.getPropertyToExtract(),
                namingConfig.isEnabled(),
                EdgeSegmentsEntity.EdgeSegment.LAST,
                namingConfig.getMergeDelimiter(),
                namingConfig.getSplitDelimiter(),
                namingConfig.getNumOfSegments()
        );
    }

    /**
     * Only the common fields are stored, because this type has no delimiter or segment settings.
     */
    private static NamingConfigEntity map(EntireProperty namingConfig, UUID backendConfigId) {
        return new EntirePropertyEntity(
                namingConfig.getId(),
                backendConfigId,
                namingConfig.getPropertyToExtract(),
                namingConfig.isEnabled()
        );
    }

    /**
     * The getter chain value is copied as is, with no parsing or checking here.
     */
    private static NamingConfigEntity map(GetterChain namingConfig, UUID backendConfigId) {
        return new GetterChainEntity(
                namingConfig.getId(),
                backendConfigId,
                namingConfig.getPropertyToExtract(),
                namingConfig.isEnabled(),
                namingConfig.getGetterChain()
        );
    }

    private static NamingConfigEntity map(SelectedSegments namingConfig, UUID backendConfigId) {
        // The segment list is flattened into one String for storage, and the reverse mapper turns
        // it back through ListToStringMapper.
        String segments = ListToStringMapper.map(namingConfig.getSegments());
        return new SelectedSegmentsEntity(
                namingConfig.getId(),
                backendConfigId,
                namingConfig.getPropertyToExtract(),
                namingConfig.isEnabled(),
                segments,
                namingConfig.getMergeDelimiter(),
                namingConfig.getSplitDelimiter()
        );
    }

    private static NamingConfigEntity map(Regex namingConfig, UUID backendConfigId) {
        // Groups are flattened the same way, and the entity constructor takes the regex before the
        // groups, while the DTO constructor takes the groups first.
        String groups = ListToStringMapper.map(namingConfig.getGroups());
        return new RegexEntity(
                namingConfig.getId(),
                backendConfigId,
                namingConfig.getPropertyToExtract(),
                namingConfig.isEnabled(),
                namingConfig.getMergeDelimiter(),
                namingConfig.getRegex(),
                groups
        );
    }
}
