/*
 * Persists a compute center and converts it to and from the ComputeCenter DTO. It holds a
 * description, a read-only flag, a lazily loaded type and an owned collection of properties.
 * doFromDTO loads the type by id through the EntityManager, then builds the properties against
 * that type's property definitions and the account id. toConnectorDTO hands connectors a wrapper
 * that reads the entity at call time and rejects every setter.
 */
package com.fenvetra.ee.controller.entity;

import com.appdynamics.util.entity.dto.DTOUtils;
import com.google.common.base.Optional;
import com.fenvetra.ee.connectors.entity.api.IAccount;
import com.fenvetra.ee.connectors.entity.api.IComputeCenter;
import com.fenvetra.ee.connectors.entity.api.IComputeCenterType;
import com.fenvetra.ee.connectors.entity.api.IProperty;
import com.fenvetra.ee.controller.api.dto.ComputeCenter;
import com.fenvetra.ee.controller.api.dto.Property;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.connectors.IConnectorDTOTransformable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

@Entity
@Table(name="compute_center")
public class ComputeCenterEntity extends AScopedConfigEntity<ComputeCenter>
							  implements IConnectorDTOTransformable<IComputeCenter>, Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Ids are drawn one at a time from the compute_center row of the shared sequence table.
     */
    @TableGenerator(name="compute_center", table="sequence",
		    pkColumnName="seq_name", valueColumnName="seq_value",
		    pkColumnValue="compute_center", allocationSize=1)
    @Id
    @GeneratedValue(strategy=GenerationType.TABLE, generator="compute_center")
    private Long id;
    /**
     * Loaded lazily through type_id. doToDTO and the connector wrapper both dereference it, so it
     * must be set before either runs.
     */
    @ManyToOne(fetch=FetchType.LAZY)
    @JoinColumn(name="type_id")
    private ComputeCenterTypeEntity type;
    private String description;
    /**
     * Properties are owned: every operation cascades to them, and a property dropped from the
     * collection is deleted as an orphan.
     */
    @OneToMany(cascade={CascadeType.ALL},orphanRemoval=true)
    @JoinTable(
	    name="compute_center_property_mapping",
	    joinColumns=@JoinColumn(name="compute_center_id"),
	    inverseJoinColumns=@JoinColumn(name="property_id"))
    private Collection<PropertyEntity> properties = new ArrayList<PropertyEntity>();
    @Column(name="read_only",nullable=false)
    private boolean readOnly;
    
    @Override
    public Long getId()
    {
	return id;
    }

    @Override
    public void setId(Long id)
    {
	this.id = id;
    }

    public ComputeCenterTypeEntity getType()
    {
	return type;
    }

    public void setType(ComputeCenterTypeEntity type)
    {
	// Rejects null. A built-in type is accepted from any account; any other type is accepted only
	// when its account id equals this entity's account id, which needs this entity's account to be
	// set.
	if (type == null)
		throw new IllegalArgumentException("compute center type cannot be null");
	if (!type.isBuiltIn() && !type.getAccount().getId().equals(getAccount().getId()))
		throw new IllegalArgumentException("compute center type id:"+type.getId()+" is not present");
	this.type = type;
    }

    public String getDescription()
    {
	return description;
    }

    public void setDescription(String description)
    {
	this.description = description;
    }
    
    public Collection<PropertyEntity> getProperties()
    {
	return properties;
    }

    public void setProperties(Collection<PropertyEntity> properties)
    {
	// Stores the given collection itself, not a copy.
	this.properties = properties;
    }

    public boolean isReadOnly()
    {
	return readOnly;
    }

    public void setReadOnly(boolean readOnly)
    {
	this.readOnly = readOnly;
    }

    @Override
    protected void doFromDTO(ComputeCenter dto,
			     EntityManager entityManager,
			     Optional AppOrComponentEntityForBatchInsert)
	    throws IllegalObjectStateException
    {
	// The superclass conversion runs before the fields of this class are set.
	super.doFromDTO(dto, entityManager, AppOrComponentEntityForBatchInsert);
	setDescription(dto.getDescription());
	// find returns null for an unknown id, which setType turns into an IllegalArgumentException. A
	// type belonging to another account fails the same way.
	setType(entityManager.find(ComputeCenterTypeEntity.class, dto.getComputeCenterType().getId()));
	// Runs after setType because the properties are built from the newly set type's property
	// definitions together with the account id.
	setProperties(PropertyEntity.fromDTOs(dto.getProperties(),type.getPropertyDefinitions(),getAccount().getId(),entityManager));
    }

    @Override
    protected ComputeCenter doToDTO()
    {
	ComputeCenter dto = new ComputeCenter();
	populate(dto);
	dto.setDescription(this.description);
	// Nests the full type DTO, so the lazy type is loaded at this point.
	dto.setComputeCenterType(type.toDTO());
	dto.setProperties(AEntity.toDTOs(properties, Property.class));
	return dto;
    }

    @Override
    public IComputeCenter toConnectorDTO(EntityManager entityManager, AccountEntity account)
    {
	return new ConnectorWrapper(this, entityManager,account);
    }
    
    /**
     * Read-only connector view. Each getter reads the entity when called and converts nested
     * entities with the stored EntityManager and account; each setter throws
     * UnsupportedOperationException.
     */
    private static class ConnectorWrapper implements IComputeCenter
    {
	private final ComputeCenterEntity entity;
	private final EntityManager entityManager;
	private final AccountEntity account;

	public ConnectorWrapper(ComputeCenterEntity entity,EntityManager entityManager, AccountEntity account)
	{
	    this.entity = entity;
	    this.entityManager = entityManager;
	    this.account = account;
	}


	@Override
	public IComputeCenterType getType()
	{
	    return entity.getType().toConnectorDTO(entityManager, account);
	}

	@Override
	public String getDescription()
	{
	    return entity.getDescription();
	}

	@Override
	public String getName()
	{
	    return entity.getName();
	}

	@Override
	public IProperty[] getProperties()
	{
	    return DTOUtils.toConnectorDTOs(entity.getProperties(), IProperty.class, entityManager, account);
	}

	@Override
	public IAccount getAccount()
	{
	    return entity.getAccount().toConnectorDTO(entityManager, account);
	}

	@Override
	public void setDescription(String description)
	{
	    throw new UnsupportedOperationException("description is read-only");
	}

	@Override
	public void setName(String name)
	{
	    throw new UnsupportedOperationException("name is read-only");
	}

	@Override
	public void setType(IComputeCenterType type)
	{
	    throw new UnsupportedOperationException("compute center type is read-only");
	}

	@Override
	public void setProperties(IProperty[] properties)
	{
	    throw new UnsupportedOperationException("properties are read-only");
	}

	@Override
	public void setAccount(IAccount account)
	{
	    throw new UnsupportedOperationException("account is read-only");
	}

	/**
	 * Lets callers get back the underlying entity from the connector view.
	 */
	@Override
	public Object getWrappedEntity()
	{
	    return entity;
	}
    }
}
