/*
 * Converts a POJO data gatherer configuration between its DTO and its persisted form: a required
 * method definition plus an ordered list of per-invocation gatherer configurations. doFromDTO
 * builds the method definition first, records its parameter count and then replaces the whole
 * gatherer list, while doToDTO rebuilds the DTO from the same parts. Audit data arrives by two
 * paths: the gatherer list fires one property change per entry, and the method definition's events
 * are merged straight into this entity's change collection.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.AuditHelper;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MethodInvocationDataGathererConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.POJODataGathererConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.POJOMethodDefinition;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.persistence.CascadeType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "pojo_data_gatherer_config")
@DiscriminatorValue("pojo_data_gatherer_config")
@PrimaryKeyJoinColumn(name = "id")

// DataGathererConfig used to capture data from POJO methods
// For invocations of the configured POJO method, it uses MethodInvocationDataGathererConfig
// instances to gather additional data
@MappedEntityType(EntityType.POJO_DATA_GATHERER_CONFIG)
public class POJODataGathererConfigEntity extends ADataGathererConfigEntity<POJODataGathererConfig> {

    /**
     * Required and not updatable once written; each doFromDTO creates a fresh entity for it
     * instead of editing the existing one.
     */
    @OneToOne(cascade = CascadeType.ALL, optional = false, fetch = FetchType.LAZY)
    @JoinColumn(name = "method_definition_id", nullable = false, updatable = false)
    private MethodDefinitionEntity methodDefinition;

    /**
     * Not persisted: it holds the parameter count only after doFromDTO, and an entity loaded from
     * the database keeps the int default of zero.
     */
    @Transient
    private int noOfParameters;

    public POJODataGathererConfigEntity()
    {
    	
    }

    /**
     * Because of orphanRemoval, entries dropped from this collection are deleted along with it
     * rather than left unlinked.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinTable(name = "pojo_data_gatherer_method_data_gatherer_mapping",
        joinColumns = @JoinColumn(name = "pojo_data_gatherer_config_id"),
        inverseJoinColumns = @JoinColumn(name = "method_data_gatherer_id"))
    private Collection<MethodInvocationDataGathererConfigEntity> methodDataTransformers =
            new ArrayList<MethodInvocationDataGathererConfigEntity>();
    
    @Override
    protected void doFromDTO(POJODataGathererConfig dto,
            EntityManager entityManager, Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException {
        super.doFromDTO(dto, entityManager, AppOrComponentEntityForBatchInsert);
        this.setMethodDefinition(dto.getDefinition(), entityManager);
        // Runs after setMethodDefinition, which throws on a null definition, so getDefinition() is
        // known to be non-null here.
        this.noOfParameters = dto.getDefinition().getMethodParameterTypes().length;
        this.setMethodDataTransformers(dto.getMethodDataGathererConfigs(),entityManager);

    }

    @Override
    protected POJODataGathererConfig doToDTO() {
        POJODataGathererConfig dto = new POJODataGathererConfig();
        super.populate(dto);
        
        dto.setDefinition(this.methodDefinition.toDTO());
        dto.setMethodDataGathererConfigs(getMethodDataTransformers());
        return dto;
    }
    
    private void setMethodDataTransformers(MethodInvocationDataGathererConfig[] dtos, EntityManager entityManager) throws IllegalObjectStateException
    {
    	// Clearing before adding replaces the list instead of appending to it, so converting the
    	// same DTO twice does not duplicate entries.
    	this.methodDataTransformers.clear();
            this.methodDataTransformers.addAll(MethodInvocationDataGathererConfigEntity.fromDTOs(dtos, true, entityManager));

            for (MethodInvocationDataGathererConfigEntity transformer : this.methodDataTransformers){
                // Each entry is reported as a new value against a null old value; a null entry
                // produces an event whose new value is also null.
                this.firePropertyChange("methodDataTransformer", null, transformer == null ? null : transformer.getPropertyChanges());
            }  	
    }
    
    private MethodInvocationDataGathererConfig[] getMethodDataTransformers()
    {
    	// The array is sized to the collection and filled in iteration order, so an empty list
    	// yields an empty array rather than null.
    	MethodInvocationDataGathererConfig[] dtos = new MethodInvocationDataGathererConfig[this.methodDataTransformers.size()];
    	int i = 0;
    	for(MethodInvocationDataGathererConfigEntity entity : methodDataTransformers)
    	{
    		dtos[i++] = entity.toDTO();
    	}
    	return dtos;
    }

    private void setMethodDefinition(POJOMethodDefinition definition, EntityManager entityManager) throws IllegalObjectStateException {
        if (definition == null) {
            throw new IllegalArgumentException("Definition is not specified");
        }
        this.methodDefinition = new MethodDefinitionEntity();
        this.methodDefinition.fromDTO(definition, entityManager);
        // The whole definition is treated as newly added, with a null old audit map, and the
        // resulting events are merged into the existing ones rather than fired one by one.
        Collection<PropertyChangeEvent> changes = AuditHelper.generatePropertyChangeEvents(definition,null, definition.toAuditMap());
        Collection<PropertyChangeEvent> mergedChanges = AuditHelper.mergePropertyChangeEvents(this.getPropertyChanges(), changes);
        this.setPropertyChanges(mergedChanges);
    }
}
