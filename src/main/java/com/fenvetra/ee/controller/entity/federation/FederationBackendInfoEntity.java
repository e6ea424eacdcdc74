/*
 * Maps one row of federation_backend_info, which links an unresolved backend call to the resolved
 * external metadata of a federated entity and may also hold a controller host, protocol and port.
 * Both links are required many-to-one associations. Each can be set from an already loaded entity,
 * or from an id that is looked up through the EntityManager and rejected with
 * IllegalObjectStateException when no row matches. doToDTO sends only the ids of the two linked
 * rows, and doFromDTO turns those ids back into associations before copying the controller fields.
 */
package com.fenvetra.ee.controller.entity.federation;

import com.appdynamics.apm.federation.api.FederationBackendInfo;
import com.appdynamics.apm.federation.api.FederationResolvedExternalMetadata;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.UnresolvedBackendCallInfoEntity;

import lombok.Getter;
import lombok.Setter;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

@Entity
@Table(name = "federation_backend_info")
public class FederationBackendInfoEntity extends AEntity<FederationBackendInfo> {
    @TableGenerator(name = "federation_backend_info", table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value", pkColumnValue = "federation_backend_info", allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "federation_backend_info")
    @Getter
    @Setter
    private Long id;

    /**
     * Lazy fetching lets the linked entity be loaded only when first used. The non-nullable join
     * column means this link must be set before the row is written.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "backend_id", nullable = false)
    private UnresolvedBackendCallInfoEntity unresolvedBackendCallInfo;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "federated_application_metadata_id", nullable = false)
    private FederationResolvedExternalMetadataEntity federationResolvedExternalMetadata;

    @Column(name = "federated_controller_host", nullable = true)
    @Getter
    @Setter
    private String controllerHost;

    @Column(name = "federated_controller_protocol", nullable = true)
    @Getter
    @Setter
    private String controllerProtocol;

    @Column(name = "federated_controller_port", nullable = true)
    @Getter
    @Setter
    private Long controllerPort;


    /**
     * Looks the row up by id, so a caller holding only an id from a DTO can link it. A missing row
     * throws and leaves the current association unchanged.
     */
    public void setUnresolvedBackendCallInfo(long unresolvedBackendCallInfoId, EntityManager em) throws IllegalObjectStateException {

        UnresolvedBackendCallInfoEntity unresolvedBackendCallInfoEntity = em.find(UnresolvedBackendCallInfoEntity.class, unresolvedBackendCallInfoId);
        if (unresolvedBackendCallInfoEntity == null) {
            throw new IllegalObjectStateException("UnresolvedBackendCallInfoEntity with Id " + unresolvedBackendCallInfoId + " is not found");
        }

        this.unresolvedBackendCallInfo = unresolvedBackendCallInfoEntity;
    }

    /**
     * Assigns the given entity as is, with no lookup or null check, for callers that already hold
     * it.
     */
    public void setUnresolvedBackendCallInfo(UnresolvedBackendCallInfoEntity backendCallInfoEntity) {
        this.unresolvedBackendCallInfo = backendCallInfoEntity;
    }

    /**
     * Reads the id through the association, so the association must be set before this is called.
     */
    public long getUnresolvedBackendCallInfoId() {
        return unresolvedBackendCallInfo.getId();
    }

    /**
     * Returns the linked entity converted by its toDTO, so this getter yields a DTO while the
     * matching setters take an entity or an id.
     */
    public UnresolvedBackendCallInfo getUnresolvedBackendCallInfo() {
        return unresolvedBackendCallInfo.toDTO();
    }


    /**
     * Same lookup-and-throw rule as the id-based unresolved-backend setter, applied to the
     * metadata link.
     */
    public void setFederationResolvedExternalMetadata(long federationResolvedExternalMetadataId, EntityManager em) throws IllegalObjectStateException {

        FederationResolvedExternalMetadataEntity federationResolvedExternalMetadataEntity = em.find(FederationResolvedExternalMetadataEntity.class, federationResolvedExternalMetadataId);
        if (federationResolvedExternalMetadataEntity == null) {
            throw new IllegalObjectStateException("FederationResolvedExternalMetadataEntity with Id " + federationResolvedExternalMetadataId + " is not found");
        }

        this.federationResolvedExternalMetadata = federationResolvedExternalMetadataEntity;
    }

    public void setFederationResolvedExternalMetadata(FederationResolvedExternalMetadataEntity metadataEntity) {
        this.federationResolvedExternalMetadata = metadataEntity;
    }

    public long getFederationResolvedExternalMetadataId() {
        return federationResolvedExternalMetadata.getId();
    }

    public FederationResolvedExternalMetadata getFederationResolvedExternalMetadata() {
        return federationResolvedExternalMetadata.toDTO();
    }


    @Override
    protected FederationBackendInfo doToDTO() {
        FederationBackendInfo dto = new FederationBackendInfo();
        dto.setId(getId());
        // Only the linked rows' ids go into the DTO, not their contents.
        dto.setFederationResolvedExternalMetadataId(getFederationResolvedExternalMetadataId());
        dto.setUnresolvedBackendCallInfoId(getUnresolvedBackendCallInfoId());

        dto.setControllerHost(getControllerHost());
        dto.setControllerProtocol(getControllerProtocol());
        dto.setControllerPort(getControllerPort());

        return dto;
    }

    @Override
    protected void doFromDTO(FederationBackendInfo dto, EntityManager entityManager,
                             Optional appOrComponentEntityForBatchInsert) throws IllegalObjectStateException {

        // Both associations are resolved before the controller fields are copied, so a missing row
        // throws before host, port and protocol are touched. If this first lookup succeeds and the
        // second fails, the first link has already been replaced.
        setUnresolvedBackendCallInfo(dto.getUnresolvedBackendCallInfoId().longValue(), entityManager);
        setFederationResolvedExternalMetadata(dto.getFederationResolvedExternalMetadataId().longValue(), entityManager);

        // These columns are nullable, so null values from the DTO are stored as they are.
        setControllerHost(dto.getControllerHost());
        setControllerPort(dto.getControllerPort());
        setControllerProtocol(dto.getControllerProtocol());
    }

}
