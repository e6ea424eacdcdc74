/*
 * Persists instance-tracking settings for one POJO class: the class to track, a tracking period in
 * minutes, and switches for dumping object contents, tracking creators and enabling the tracker.
 * doFromDTO passes each DTO field through a private setter that validates it and reports a
 * property change, and doToDTO copies the fields back into a new DTO. The tracked class is fixed
 * once the entity has an id: an update naming a different class id is rejected.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.POJOObjectConfiguration;
import com.fenvetra.ee.controller.api.dto.memory.InstanceTrackerConfiguration;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

/**
 * Configuration entity for Instance tracker
 */
@Entity
@Table(name="instance_tracker_configuration")
@MappedEntityType(EntityType.OBJECT_INSTANCE_TRACKING)
public class InstanceTrackerConfigurationEntity extends AAppComponentConfigEntity<InstanceTrackerConfiguration>
{
    /**
     * Ids come from the row keyed instance_tracker_configuration in the sequence table. An
     * allocationSize of 1 means each insert reads that row and advances it by one.
     */
    @Id
    @TableGenerator(
        table="sequence",
        name="instance_tracker_configuration",
        pkColumnName="seq_name",
        valueColumnName="seq_value",
        pkColumnValue="instance_tracker_configuration",
        allocationSize=1)
    @GeneratedValue(strategy=GenerationType.TABLE, generator="instance_tracker_configuration")	
    private Long id;
	
	/** Pojo class to track */
    @OneToOne(cascade={CascadeType.ALL}, optional=false, fetch=FetchType.LAZY)
    @JoinColumn(name="pojo_class_id", nullable=false, updatable=false)
	private POJOObjectConfigurationEntity pojoClass;
	
	/** Monitoring period in minutes */
    @Column(name="tracking_period_in_minutes", nullable=false)
	private int trackingPeriodInMinutes;
	
	/** OK to dump objects */
    @Column(name="dump_object_contents", nullable=false)
	private boolean dumpObjectContents;
	
	/** Whether to track object creators */
    @Column(name="track_object_creators", nullable=false)
	private boolean trackObjectCreators;

    @Column(nullable=false)
	private boolean enabled;
    
    /**
     * JPA needs a no-argument constructor to create instances when it loads rows.
     */
    public InstanceTrackerConfigurationEntity()
    {
    }
    
	@Override
	protected void doFromDTO(InstanceTrackerConfiguration dto, EntityManager entityManager, Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException 
	{
		super.doFromDTO(dto, entityManager, AppOrComponentEntityForBatchInsert);  
		
		// The pojo class is set first, so a missing or changed class aborts before any of the
		// later fields here are touched. The superclass fields have already been updated by then.
		setPojoClass(dto.getPojoClass(), entityManager);
		setDumpObjectContents(dto.isDumpObjectContents());
		setTrackingPeriodInMinutes(dto.getTrackingPeriodInMinutes());
		setTrackObjectCreators(dto.isTrackObjectCreators());
        setEnabled(dto.isEnabled());
	}

    private void setEnabled(boolean enabled)
    {
        this.firePropertyChange("enabled", this.enabled, enabled);
        this.enabled = enabled;
    }

    @Override
	protected InstanceTrackerConfiguration doToDTO() 
	{
		InstanceTrackerConfiguration dto = new InstanceTrackerConfiguration();
		super.populate(dto); 

		dto.setDumpObjectContents(dumpObjectContents);
		// pojoClass is fetched lazily, so this line may trigger a load; the mapping declares the
		// association non-optional and its join column non-nullable.
		dto.setPojoClass(pojoClass.toDTO());
		dto.setTrackingPeriodInMinutes(trackingPeriodInMinutes);
		dto.setTrackObjectCreators(trackObjectCreators);
        dto.setEnabled(enabled);
		
		return dto;
	}   
	
	private void setPojoClass(POJOObjectConfiguration dto, EntityManager entityManager) throws IllegalObjectStateException 
	{
		if (dto == null)
		{
			throw new IllegalObjectStateException("pojo class is not specified");
		}
		
		// A non-null id marks an entity that already exists. Its stored pojo class id is loaded
		// with find and compared with the DTO's, so stored 5 against DTO 7 throws.
		if(id != null)
		{
			// existing entity: the pojo class must stay the same
			InstanceTrackerConfigurationEntity entity = entityManager.find(InstanceTrackerConfigurationEntity.class, this.id);
			if(!entity.pojoClass.getId().equals(dto.getId()))
				throw new IllegalObjectStateException("pojo class id cannot change");
		}

		// A new pojo class entity is built on every call, even when the id check passes, and the
		// old value is reported as null.
		POJOObjectConfigurationEntity pojoClass = new POJOObjectConfigurationEntity();
		pojoClass.fromDTO(dto, entityManager);
		this.firePropertyChange("pojoClass", null, pojoClass.getPropertyChanges());
		this.pojoClass = pojoClass;
	}

	private void setTrackingPeriodInMinutes(int trackingPeriodInMinutes) 
	{
		// The lower bound is 1 minute, so 0 or any negative value throws; no upper limit is
		// checked.
		if (trackingPeriodInMinutes < 1)
		{
			throw new IllegalArgumentException("Tracking period should not be less thatn 1 minute");
		}
		
		this.firePropertyChange("trackingPeriodInMinutes", this.trackingPeriodInMinutes, trackingPeriodInMinutes);
		this.trackingPeriodInMinutes = trackingPeriodInMinutes;
	}

	private void setDumpObjectContents(boolean dumpObjectContents) 
	{
		this.firePropertyChange("dumpObjectContents", this.dumpObjectContents, dumpObjectContents);
		this.dumpObjectContents = dumpObjectContents;
	}

	private void setTrackObjectCreators(boolean trackObjectCreators) 
	{
		this.firePropertyChange("trackObjectCreators", this.trackObjectCreators, trackObjectCreators);
		this.trackObjectCreators = trackObjectCreators;
	}

    @Override
    public Long getId()
    {
        return this.id;
    }

    @Override
    public void setId(Long id)
    {
        this.id = id;
    }
}
