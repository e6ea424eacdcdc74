/*
 * Maps controller entities, identified by type and id, to MDS GUIDs and back, and records the
 * create and update times of each mapping. Lookups that may find nothing return Optional where the
 * signature says so.
 */
package com.appdynamics.controller.mds.base;

import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.IEntityDefinition;
import java.util.Date;
import java.util.Map;
import java.util.Optional;

public interface MdsMappingRowManager {

    /**
     * Lookup is keyed by entity type plus controller id; getControllerIdByMdsGuid goes the other
     * way.
     */
    String getMdsGuidForEntity(EntityType entityType, long entityId);

    Optional<EntityType> getControllerEntityTypeForMdsEntityType(String mdsEntityType);

    Optional<String> getMdsEntityTypeForADDType(ApplicationDiagnosticDataType type);

    /**
     * Batch form of getMdsGuidForEntity: one call takes many ids of one type, and the result is a
     * map from controller id to GUID.
     */
    Map<Long, String> getMdsIdsForLegacyIdsOfType(EntityType type, Long[] legacyIds);

    /**
     * Returns the id alone; getControllerEntityDefinitionByMdsGuid gives the full definition
     * wrapped in Optional.
     */
    Long getControllerIdByMdsGuid(String mdsGuid);

    Optional<IEntityDefinition> getControllerEntityDefinitionByMdsGuid(String mdsGuid);

    /**
     * Records the MDS GUID of a controller entity; an existing mapping row is kept as it is.
     */
    void setMdsGuidForEntity(EntityType entityType, long entityId, String mdsAccountId, String guid, Date createTime);

    /**
     * Takes the MDS account id, as setMdsGuidForEntity does, for the same type and id pair.
     */
    void setUpdateTimeForEntity(EntityType entityType, long entityId, String mdsAccountId, Date updateTime);

    /**
     * Deletion is keyed by type and id only, with no account id.
     */
    void deleteMdsGuid(EntityType entityType, long entityId);

    /**
     * One row of mds_controller_entity_id_mapping: the MDS GUID of a controller entity.
     */
    final class MappingRow {
        private final String mdsGuid;
        private final EntityType entityType;
        private final long entityId;
        private final String accountKey;
        private final Date createTime;
        private final Date lastUpdateTime;

        /**
         * Stores the values as given, with no checks; the Date arguments are kept by reference,
         * not copied.
         */
        public MappingRow(String mdsGuid, EntityType entityType, long entityId, String accountKey,
                          Date createTime, Date lastUpdateTime) {
            this.mdsGuid = mdsGuid;
            this.entityType = entityType;
            this.entityId = entityId;
            this.accountKey = accountKey;
            this.createTime = createTime;
            this.lastUpdateTime = lastUpdateTime;
        }

        public String getMdsGuid() {
            return mdsGuid;
        }
    }
}
