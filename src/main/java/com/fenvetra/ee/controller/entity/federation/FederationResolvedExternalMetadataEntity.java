/*
 * Maps one row of federated_entity_metadata, which records the id, type, resolved name and
 * federation config key of an entity seen through federation, plus when it was last seen. doToDTO
 * and doFromDTO copy these fields between the entity and a FederationResolvedExternalMetadata,
 * with doFromDTO leaving the id to the sequence generator.
 */
package com.fenvetra.ee.controller.entity.federation;

import com.appdynamics.apm.federation.api.FederationResolvedExternalMetadata;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.entity.AEntity;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

@Entity
@Table(name = "federated_entity_metadata")
@EqualsAndHashCode(exclude = "lastSeenTimestamp")
@ToString
public class FederationResolvedExternalMetadataEntity extends AEntity<FederationResolvedExternalMetadata> {

    @TableGenerator(name = "federated_entity_metadata",
            table = "sequence",
            pkColumnName = "seq_name",
            valueColumnName = "seq_value",
            pkColumnValue = "federated_entity_metadata",
            allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "federated_entity_metadata")
    @Getter
    @Setter
    private Long id;

    @Column(name = "federated_entity_id", nullable = false)
    @Getter
    @Setter
    private String federatedEntityId;

    @Column(name = "entity_type", nullable = false)
    @Enumerated(value = EnumType.STRING)
    @Getter
    @Setter
    private EntityType entityType;

    @Column(name = "resolved_name", nullable = true)
    @Getter
    @Setter
    private String resolvedName;

    @Column(name = "federation_config_key", nullable = true)
    @Getter
    @Setter
    private String federationConfigKey;

    /**
     * updatable = false keeps this column out of UPDATE statements, so the value written on insert
     * stays in the database even if the setter is called before a later update. As a primitive
     * long, it is 0 unless set.
     */
    @Column(name = "last_seen_timestamp", nullable = false, updatable = false)
    @Getter
    @Setter
    private long lastSeenTimestamp;


    @Override
    protected FederationResolvedExternalMetadata doToDTO() {

        FederationResolvedExternalMetadata dto = new FederationResolvedExternalMetadata();
        dto.setId(getId());
        dto.setFederatedEntityId(getFederatedEntityId());
        dto.setEntityType(getEntityType());
        dto.setResolvedName(getResolvedName());
        dto.setFederationConfigKey(getFederationConfigKey());
        dto.setLastSeenTimestamp(getLastSeenTimestamp());

        return dto;
    }

    @Override
    protected void doFromDTO(FederationResolvedExternalMetadata dto, EntityManager entityManager,
                             Optional appOrComponentEntityForBatchInsert) throws IllegalObjectStateException {
        setFederatedEntityId(dto.getFederatedEntityId());
        setEntityType(dto.getEntityType());
        setResolvedName(dto.getResolvedName());
        setFederationConfigKey(dto.getFederationConfigKey());
        // Because the column is not updatable, this copy reaches the database only when the entity
        // is first inserted.
        setLastSeenTimestamp(dto.getLastSeenTimestamp());

    }

}
