/*
 * Converts persisted naming config entities back into UI naming configs. The collection mapper
 * maps each entity in order into an immutable list. A private dispatcher picks the overload by
 * runtime class with instanceof checks. Edge-segment entities become FirstNSegments or
 * LastNSegments according to their EdgeSegment flag, and stored segment and group strings are
 * turned back through ListToStringMapper.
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

import java.util.Collection;
import java.util.stream.Collectors;

class NamingConfigEntityToDtoMapper {
    /**
     * An empty input gives an empty list, and the immutable copy keeps callers from changing the
     * result.
     */
    static Collection<NamingConfig> map(Collection<NamingConfigEntity> namingConfigEntities) {
        return ImmutableList.copyOf(namingConfigEntities.stream()
                .map(NamingConfigEntityToDtoMapper::map)
                .collect(Collectors.toList()));
    }

    private static NamingConfig map(NamingConfigEntity entity) {
        // The checks run top to bottom and the first matching class wins, and an entity of any
        // other class reaches the final branch and throws IllegalArgumentException.
        if (entity instanceof EdgeSegmentsEntity) {
            return map((EdgeSegmentsEntity) entity);
        } else if (entity instanceof EntirePropertyEntity) {
            return map((EntirePropertyEntity) entity);
        } else if (entity instanceof GetterChainEntity) {
            return map((GetterChainEntity) entity);
        } else if (entity instanceof RegexEntity) {
            return map((RegexEntity) entity);
        } else if (entity instanceof SelectedSegmentsEntity) {
            return map((SelectedSegmentsEntity) entity);
        } else {
            throw new IllegalArgumentException("Impossible entity given " + entity.toString());
        }
    }

    private static NamingConfig map(SelectedSegmentsEntity entity) {
        // Arguments follow the SelectedSegments constructor order: id, property, enabled flag,
        // converted segments, merge delimiter, then split delimiter.
        return new SelectedSegments(entity.getId(), entity.getPropertyToExtract(), entity.isEnabled(), ListToStringMapper.map(entity.getSegments()), entity.getMergeDelimiter(), entity.getSplitDelimiter());
    }

    private static NamingConfig map(RegexEntity entity) {
        // The DTO takes the converted groups before the regex, the reverse of the order
        // RegexEntity's constructor uses.
        return new Regex(entity.getId(), entity.getPropertyToExtract(), entity.isEnabled(), entity.getMergeDelimiter(), ListToStringMapper.map(entity.getGroups()), entity.getRegex());
    }

    private static NamingConfig map(GetterChainEntity entity) {
        return new GetterChain(entity.getId(), entity.getPropertyToExtract(), entity.isEnabled(), entity.getGetterChain());
    }

    private static NamingConfig map(EntirePropertyEntity entity) {
        // This type has only an id, a property and an enabled flag, and the owning backend id is
        // dropped here as in every overload.
        return new EntireProperty(entity.getId(), entity.getPropertyToExtract(), entity.isEnabled());
    }

    private static NamingConfig map(EdgeSegmentsEntity entity) {
        // Only FIRST yields FirstNSegments, and every other flag value, LAST or null included,
        // lands in the else branch and yields LastNSegments. Both DTO constructors take the number
        // of segments before the two delimiters.
        if (entity.getEdgeSegment() == EdgeSegmentsEntity.EdgeSegment.FIRST) {
            return new FirstNSegments(entity.getId(), entity.getPropertyToExtract(), entity.isEnabled(), entity.getNumberOfSegments(), entity.getMergeDelimiter(), entity.getSplitDelimiter());
        } else {
            return new LastNSegments(entity.getId(), entity.getPropertyToExtract(), entity.isEnabled(), entity.getNumberOfSegments(), entity.getMergeDelimiter(), entity.getSplitDelimiter());

        }
    }
}
