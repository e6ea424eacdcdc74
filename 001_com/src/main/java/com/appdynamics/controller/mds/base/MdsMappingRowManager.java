package com.appdynamics.controller.mds.base;

import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.IEntityDefinition;
import java.util.Map;
import java.util.Optional;

public interface MdsMappingRowManager {

    String getMdsGuidForEntity(EntityType entityType, long entityId);

    Optional<EntityType> getControllerEntityTypeForMdsEntityType(String mdsEntityType);

    Optional<String> getMdsEntityTypeForADDType(ApplicationDiagnosticDataType type);

    Map<Long, String> getMdsIdsForLegacyIdsOfType(EntityType type, Long[] legacyIds);

    Long getControllerIdByMdsGuid(String mdsGuid);

    Optional<IEntityDefinition> getControllerEntityDefinitionByMdsGuid(String mdsGuid);
}
