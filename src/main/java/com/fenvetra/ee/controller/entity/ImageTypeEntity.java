/*
 * Persists an image type and converts it between the API `ImageType` DTO and the connector-side
 * `ImageType`. Besides a description and owned property definitions, it links to compute center
 * types through a many-to-many join table. `doFromDTO` rebuilds those links by looking each
 * referenced type up by id and checking that its account fits this entity. `doToDTO` and
 * `toConnectorDTO` read the same fields back out, and `isSupportedComputeCenterType` answers
 * membership checks against the linked set.
 */
package com.fenvetra.ee.controller.entity;

import com.appdynamics.util.entity.dto.DTOUtils;
import com.google.common.base.Optional;
import com.fenvetra.ee.connectors.entity.api.IComputeCenterType;
import com.fenvetra.ee.connectors.entity.api.IImageType;
import com.fenvetra.ee.connectors.entity.api.IPropertyDefinition;
import com.fenvetra.ee.controller.api.dto.ComputeCenterType;
import com.fenvetra.ee.controller.api.dto.ImageType;
import com.fenvetra.ee.controller.api.dto.PropertyDefinition;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.connectors.IConnectorDTOTransformable;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import org.apache.commons.lang.StringUtils;

@Entity
@Table(name="image_type")
public class ImageTypeEntity extends AScopedConfigEntity<ImageType> implements IConnectorDTOTransformable<IImageType>, Serializable
{

	private static final long serialVersionUID = 1L;

	/**
	 * Same single-step table generator scheme as other entities, keyed by seq_name "image_type" in
	 * the shared "sequence" table.
	 */
	@TableGenerator
	(
		name="image_type",
	    table="sequence",
	    pkColumnName="seq_name", 
	    valueColumnName="seq_value",
	    pkColumnValue="image_type", 
	    allocationSize=1
	)
	@Id
	@GeneratedValue(strategy = GenerationType.TABLE, generator = "image_type")	
	private Long id;
	
	private String description;
		
	/**
	 * Owned definitions: cascade ALL with orphanRemoval deletes any definition that leaves this
	 * collection.
	 */
	@OneToMany( cascade = CascadeType.ALL, orphanRemoval = true)
	@JoinTable(name="image_type_property_definition_mapping",
		joinColumns = {@JoinColumn(name="image_type_id")}, 
		inverseJoinColumns = {@JoinColumn(name="property_definition_id")})
	private Collection<PropertyDefinitionEntity> propertyDefinitions;

	/**
	 * No cascade: compute center types are shared rows, and only the join rows change. The field
	 * starts as an empty HashSet so `clear()` and `add` work on a new entity; adding the same
	 * instance twice keeps one entry.
	 */
	@ManyToMany()
	@JoinTable(name="image_type_compute_center_type_mapping",
		joinColumns = {@JoinColumn(name="image_type_id")}, 
		inverseJoinColumns = {@JoinColumn(name="compute_center_type_id")})
	private Set<ComputeCenterTypeEntity> computeCenterTypes = new HashSet<ComputeCenterTypeEntity>();
	
	@Override
	protected void doFromDTO(ImageType dto, EntityManager entityManager, Optional batchEntity) throws IllegalObjectStateException
	{
		super.doFromDTO(dto, entityManager, batchEntity);
		
		setDescription(dto.getDescription());
		setPropertyDefinitions(PropertyDefinitionEntity.fromDTOs(dto.getPropertyDefinitions(), getAccount().getId(), entityManager));
		fromComputeCenterTypeDTOs(dto.getSupportedComputeCenterTypes(), entityManager);
	}
	
    /**
     * Clears first, so the links end up matching the DTO exactly; a null array leaves the set
     * empty. Since clearing happens before validation, a bad entry leaves a partial set. For
     * example, with [A, B] where B has no persisted row, the set holds only A when the exception
     * propagates.
     */
    private void fromComputeCenterTypeDTOs(ComputeCenterType[] computeCenterTypes, EntityManager entityManager) throws IllegalObjectStateException
    {
    	this.getComputeCenterTypes().clear();
    	
    	if (computeCenterTypes == null) {
    		return;
    	}
    	
    	for (ComputeCenterType computeCenterType: computeCenterTypes) {
    		
    		// Only the DTO's id is used for the lookup; the name appears only in error messages. A
    		// null id makes `EntityManager.find` throw IllegalArgumentException.
    		ComputeCenterTypeEntity computeCenterTypeEntity = entityManager.find(ComputeCenterTypeEntity.class, computeCenterType.getId());
    		
    		if (computeCenterTypeEntity == null) {
    			throw new IllegalObjectStateException("Compute Center Type [" + computeCenterType.getName() + "] is not yet persisted");
    		}
    		
    		// A persisted type is still rejected when its account fails the inherited
    		// `isAssignedToAccount` check.
    		if (isAssignedToAccount(computeCenterTypeEntity.getAccount()) == false) {
    			throw new IllegalObjectStateException("Compute Center Type [" + computeCenterType.getName() + "] is invalid");
    		}
    		
    		addComputeCenterType(computeCenterTypeEntity);
    	}
    	
    }

	@Override
    protected ImageType doToDTO()
    {
        ImageType dto = new ImageType();
        populate(dto);
        
        dto.setDescription(description);
        dto.setPropertyDefinitions(AEntity.toDTOs(propertyDefinitions, PropertyDefinition.class));
        // Linked compute center types are converted back to `ComputeCenterType` DTOs from the
        // entities themselves, not from ids.
        dto.setSupportedComputeCenterTypes(AEntity.toDTOs(computeCenterTypes, ComputeCenterType.class));
       
        return dto;
    }
	
	/**
	 * The connector class is fully qualified because its simple name clashes with the imported API
	 * DTO `ImageType`.
	 */
	@Override
	public IImageType toConnectorDTO(EntityManager entityManager, AccountEntity account)
	{
        com.fenvetra.ee.connectors.entity.impl.ImageType rawImageType = new com.fenvetra.ee.connectors.entity.impl.ImageType();
        rawImageType.setName(this.getName());
        rawImageType.setDescription(this.getDescription());
        rawImageType.setPropertyDefinitions(DTOUtils.<PropertyDefinitionEntity, IPropertyDefinition>toConnectorDTOs(this.getPropertyDefinitions(), IPropertyDefinition.class, entityManager, account));
        rawImageType.setSupportedComputeCenterTypes(DTOUtils.<ComputeCenterTypeEntity, IComputeCenterType>toConnectorDTOs(this.getComputeCenterTypes(), IComputeCenterType.class, entityManager, account));
        return rawImageType;
	}

	

	@Override
	public Long getId() {
		return id;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
    	if (StringUtils.isBlank(description) == true) {
    		throw new IllegalArgumentException("description is not specified");
    	}
    	
		this.description = description;
	}
	
	public Collection<PropertyDefinitionEntity> getPropertyDefinitions()
	{
		return propertyDefinitions;
	}
	
	private void setPropertyDefinitions(
			Collection<PropertyDefinitionEntity> propertyDefinitions)
	{
		this.propertyDefinitions = propertyDefinitions;
	}
	
    /**
     * Relies on the `equals`/`hashCode` of `ComputeCenterTypeEntity` for the lookup in the
     * HashSet.
     */
    public boolean isSupportedComputeCenterType(ComputeCenterTypeEntity computeCenterType)
    {
    	return getComputeCenterTypes().contains(computeCenterType);
    }

	/**
	 * Returns the live set, so changes made by a caller alter this entity's persisted links.
	 */
	public Set<ComputeCenterTypeEntity> getComputeCenterTypes() {
		return computeCenterTypes;
	}

	private void addComputeCenterType(ComputeCenterTypeEntity computeCenterType) {
		this.computeCenterTypes.add(computeCenterType);
	}
}
