/*
 * Maps the container for service endpoint definitions to the service_endpoint_definition_container
 * table. Apart from its generated id, it adds no fields, so the mapping in both directions is done
 * by the hierarchical config base class.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.serviceendpoint.ServiceEndpointDefinitionContainer;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

@Entity
@Table(name = "service_endpoint_definition_container")
@MappedEntityType(EntityType.SERVICE_ENDPOINT_DEFINITION_CONTAINER)
public class ServiceEndpointDefinitionContainerEntity extends AGlobalHierarchicalConfigEntity<ServiceEndpointDefinitionContainer> {
    /**
     * The id is drawn from the "sequence" table row keyed service_endpoint_definition_container,
     * one value per insert.
     */
    @TableGenerator(name = "service_endpoint_definition_container", table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value", pkColumnValue = "service_endpoint_definition_container", allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "service_endpoint_definition_container")
    private Long id;

    @Override
    protected void doFromDTO(ServiceEndpointDefinitionContainer dto, EntityManager entityManager,
                             Optional AppOrComponentEntityForBatchInsert)
            throws IllegalObjectStateException {
        // Adds nothing to the base mapping, so every stored value comes from
        // AGlobalHierarchicalConfigEntity.
        super.doFromDTO(dto, entityManager, AppOrComponentEntityForBatchInsert);
    }

    @Override
    protected ServiceEndpointDefinitionContainer doToDTO() {
        // A fresh DTO is filled only by the base class populate, because this class has no fields
        // of its own to copy.
        ServiceEndpointDefinitionContainer config = new ServiceEndpointDefinitionContainer();
        super.populate(config);
        return config;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }
}
