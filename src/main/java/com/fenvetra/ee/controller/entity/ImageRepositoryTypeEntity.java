/*
 * Persists an image repository type and converts it both ways between the API DTO
 * `ImageRepositoryType` and the connector-side `ImageStoreType`. `doFromDTO` runs the superclass
 * step first. It then copies the description, the implementation class name and two owned lists of
 * property definitions, both built against the current account's id. `doToDTO` rebuilds the API
 * DTO from the same fields. `toConnectorDTO` hands connectors the name, the description and both
 * definition lists, but not the implementation class name.
 */
package com.fenvetra.ee.controller.entity;

import com.appdynamics.util.entity.dto.DTOUtils;
import com.google.common.base.Optional;
import com.fenvetra.ee.connectors.entity.api.IImageStoreType;
import com.fenvetra.ee.connectors.entity.api.IPropertyDefinition;
import com.fenvetra.ee.connectors.entity.impl.ImageStoreType;
import com.fenvetra.ee.controller.api.dto.ImageRepositoryType;
import com.fenvetra.ee.controller.api.dto.PropertyDefinition;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.connectors.IConnectorDTOTransformable;

import java.io.Serializable;
import java.util.Collection;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import org.apache.commons.lang.StringUtils;

/**
 * Image Repository Type
 */
@Entity
@Table(name="image_repository_type")
public class ImageRepositoryTypeEntity extends AScopedConfigEntity<ImageRepositoryType>
	implements IConnectorDTOTransformable<IImageStoreType>, Serializable
{

	private static final long serialVersionUID = 1L;

	/**
	 * Ids come from the row of the shared "sequence" table whose seq_name is
	 * "image_repository_type"; with allocationSize 1, every insert advances seq_value by exactly
	 * one instead of reserving a block.
	 */
	@TableGenerator
	(
		name="image_repository_type",
	    table="sequence",
	    pkColumnName="seq_name", 
	    valueColumnName="seq_value",
	    pkColumnValue="image_repository_type", 
	    allocationSize=1
	)
	@Id
	@GeneratedValue(strategy = GenerationType.TABLE, generator = "image_repository_type")	
	private Long id;
	
	/**
	 * Mandatory column; the setter below rejects null, empty or whitespace-only names, so no row
	 * can be built without one.
	 */
	@Column(name="impl_class_name", nullable=false)
	private String implClassName;
	
	private String description;
	
	/**
	 * The type owns these definitions: cascade ALL carries persist and remove through to them, and
	 * orphanRemoval deletes a definition dropped from the collection. The link lives in a join
	 * table, not in a column on the definition.
	 */
	@OneToMany( cascade = CascadeType.ALL, orphanRemoval = true)
	@JoinTable(name="image_repository_type_property_definition_mapping",
		joinColumns = {@JoinColumn(name="image_repository_type_id")}, 
		inverseJoinColumns = {@JoinColumn(name="property_definition_id")})
	private Collection<PropertyDefinitionEntity> propertyDefinitions;

	/**
	 * A second owned list, used for image creation; it has its own join table, whose inverse
	 * column is also called property_definition_id.
	 */
	@OneToMany( cascade = CascadeType.ALL, orphanRemoval = true)
	@JoinTable(name="image_repository_type_image_creation_definition_mapping",
		joinColumns = {@JoinColumn(name="image_repository_type_id")}, 
		inverseJoinColumns = {@JoinColumn(name="property_definition_id")})
	private Collection<PropertyDefinitionEntity> imageCreationPropertyDefinitions;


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

	/**
	 * `StringUtils.isBlank` treats null, "" and "   " alike, so each of them raises
	 * IllegalArgumentException.
	 */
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
	
	/**
	 * Private: the collection is only replaced as a whole, from `doFromDTO`.
	 */
	private void setPropertyDefinitions(
			Collection<PropertyDefinitionEntity> propertyDefinitions)
	{
		this.propertyDefinitions = propertyDefinitions;
	}
	
    public void setImplClassName(String implClassName) {
        if (StringUtils.isBlank(implClassName) == true) {
            throw new IllegalArgumentException("connector class is not specified");
        }
        
        this.implClassName = implClassName;
    }	
	
	/**
	 * The setters validate in order, so a failure leaves earlier fields already changed. For
	 * example, a DTO with description "x" and a blank class name stores "x" before the class-name
	 * check throws.
	 */
	@Override
	protected void doFromDTO(ImageRepositoryType dto, EntityManager entityManager, Optional batchEntity) throws IllegalObjectStateException
	{
		super.doFromDTO(dto, entityManager, batchEntity);
		
		setDescription(dto.getDescription());
		setImplClassName(dto.getImplClassName());
		// Both lists are converted with the account id read after the superclass step has run.
		setPropertyDefinitions(PropertyDefinitionEntity.fromDTOs(dto.getPropertyDefinitions(), getAccount().getId(), entityManager));
		setImageCreationPropertyDefinitions(PropertyDefinitionEntity.fromDTOs(dto.getImageCreationPropertyDefinitions(), getAccount().getId(), entityManager));
	}

	private void setImageCreationPropertyDefinitions(Collection<PropertyDefinitionEntity> imageCreationPropertyDefinitions) {
		this.imageCreationPropertyDefinitions = imageCreationPropertyDefinitions;
		
	}

	@Override
    protected ImageRepositoryType doToDTO()
    {
        ImageRepositoryType dto = new ImageRepositoryType();
        populate(dto);
        
        dto.setDescription(description);
        dto.setImplClassName(implClassName);
        // Both collections go through `AEntity.toDTOs` with `PropertyDefinition` as the target DTO
        // class.
        dto.setPropertyDefinitions(AEntity.toDTOs(propertyDefinitions, PropertyDefinition.class));
        dto.setImageCreationPropertyDefinitions(AEntity.toDTOs(imageCreationPropertyDefinitions, PropertyDefinition.class));
        return dto;
    }

    /**
     * Builds a fresh connector object on every call. Definitions are converted with the caller's
     * `entityManager` and account, not this entity's account.
     */
    @Override
	public IImageStoreType toConnectorDTO(EntityManager entityManager, AccountEntity account)
	{
        ImageStoreType rawImageStoreType = new ImageStoreType();
        rawImageStoreType.setName(getName());
        rawImageStoreType.setDescription(getDescription());
        rawImageStoreType.setPropertyDefinitions(DTOUtils.<PropertyDefinitionEntity, IPropertyDefinition>toConnectorDTOs(propertyDefinitions, IPropertyDefinition.class, entityManager, account));
        rawImageStoreType.setImageCreationPropertyDefinitions(DTOUtils.<PropertyDefinitionEntity, IPropertyDefinition>toConnectorDTOs(imageCreationPropertyDefinitions, IPropertyDefinition.class, entityManager, account));
        return rawImageStoreType;
	}

}
