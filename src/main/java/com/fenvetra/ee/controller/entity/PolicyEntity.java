/*
 * Maps a policy row in table "policy" and converts it to and from a PolicyTemplate DTO. doFromDTO
 * copies the DTO through a fixed sequence of setters, and most of them fire property-change events
 * for auditing. The affected-entity criteria and the critical and warning conditions are child
 * entities: the setters remove any stored child through the EntityManager and build a new one from
 * the DTO, and each new child receives this policy's application. doToDTO goes the other way. The
 * JPA lifecycle callbacks stamp the creation and modification times, and a static query counts an
 * account's non-default policies.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Enums;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PolicyTemplateType;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.Identity;
import com.fenvetra.ee.controller.api.dto.RuleSchedule;
import com.fenvetra.ee.controller.api.dto.policies.APolicyAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.PolicyExecutionCriteria;
import com.fenvetra.ee.controller.api.dto.policies.PolicyTemplate;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.beans.PropertyChangeEvent;
import java.io.Serializable;
import java.util.Collection;
import java.util.Date;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Query;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import org.hibernate.annotations.Cascade;

@Entity
@Table(name="policy")
@MappedEntityType(EntityType.POLICY)
public class PolicyEntity extends AAppConfigEntity<PolicyTemplate> implements Serializable
{
    private static final long serialVersionUID = 1L;
    /**
     * JPQL used by countPoliciesForAccount: it walks policy to application to account and leaves
     * out default policies, so the count covers only user-defined ones.
     */
    private static final String COUNT_POLICIES_FOR_ACCOUNT = "select count(*) from PolicyEntity e where e.application.account.id = :accountId and e.isDefault = false";

    /**
     * Ids are taken from the row "policy" in the shared "sequence" table, and with allocationSize
     * 1 each new policy advances that row by exactly one.
     */
    @TableGenerator(
        name="policy",
        table="sequence",
        pkColumnName="seq_name",
        valueColumnName="seq_value",
        pkColumnValue="policy",
        allocationSize=1

    )
    @Id
    @GeneratedValue(strategy=GenerationType.TABLE, generator="policy")
    private Long id;
    
    
    /**
     * Holds the PolicyTemplateType constant name as text; getType and doToDTO map it back without
     * throwing when the name is unknown.
     */
    @Column(name="type", nullable=false)
    private String type;
    
    @Column(name="description")
    private String description;
    
    @Column(name="enabled", nullable=false)
    private boolean enabled;
    
    /**
     * setDurationInMin rejects zero, so a value set through it is never 0.
     */
    @Column(name="duration_min", nullable=false)
    private int durationInMin;

    @Column(name="waittime_min", nullable=false)
    private int waitTimeInMin;

    @Column(name="always_enabled", nullable=false)
    private boolean alwaysEnabled;

    /**
     * Not updatable, so JPA writes this column only on insert; later changes to the field are not
     * written by updates.
     */
    @Column(name="mark_for_delete", nullable=false, updatable=false)
    private boolean markForDelete;

    @ManyToOne(fetch=FetchType.LAZY)
    @JoinColumn(name="created_by_id")
    private IdentityEntity createdBy;

    @ManyToOne(fetch=FetchType.LAZY)
    @JoinColumn(name="modified_by_id")
    private IdentityEntity modifiedBy;

    @Column(name="created_on")
    private Long createdOn;
    
    @Column(name="modified_on")
    private Long modifiedOn;
    
    @ManyToOne(fetch=FetchType.LAZY)
    @JoinColumn(name="rule_schedule_id", nullable=true)
    private RuleScheduleEntity schedule;
    
    /**
     * Every cascade applies, plus Hibernate orphan deletion, so criteria detached by
     * setAffectedEntity are removed with the policy's changes.
     */
    @OneToOne(cascade = CascadeType.ALL, fetch=FetchType.LAZY)
    @JoinColumn(name="affected_entity_id")
    @Cascade(org.hibernate.annotations.CascadeType.DELETE_ORPHAN)
    /**
     *  Currently only one affected entity.
     */
    private APolicyAffectedMatchCriteriaEntity affectedEntityMatchCriteria;

    @OneToOne(cascade = CascadeType.ALL, fetch=FetchType.LAZY)
    @JoinColumn(name="critical_condition_id", nullable=true)
    private PolicyExecutionCriteriaEntity criticalCondition;

    @OneToOne(cascade = CascadeType.ALL, fetch=FetchType.LAZY)
    @JoinColumn(name="warning_condition_id", nullable=true)
    private PolicyExecutionCriteriaEntity warningCondition;

    /**
     * Written only on insert; countPoliciesForAccount skips rows where it is true.
     */
    @Column(name="is_default", nullable=false, updatable=false)
    private boolean isDefault;
    
    public PolicyExecutionCriteriaEntity getCriticalCondition() {
        return criticalCondition;
    }
    
    public PolicyExecutionCriteriaEntity getWarningCondition() {
        return warningCondition;
    }
    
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
	
    
    /**
     * Event names passed to firePropertyChange by the setters below; they identify the changed
     * property in the recorded change events.
     */
    public static final String PROP_TYPE = "type";
    public static final String PROP_ENABLED = "enabled";
    public static final String PROP_WAIT_TIME_IN_MIN = "waitTimeInMinute";
    public static final String PROP_ALWAYS_ENABLED = "alwaysEnabled";
    public static final String PROP_SCHEDULE = "schedule";
    public static final String PROP_CRITICAL_CONDITION = "criticalCondition";
    public static final String PROP_WARNING_CONDITION= "warningCondition";
    public static final String PROP_CREATED_BY = "createdBy";
    public static final String PROP_MODIFIED_BY = "modifiedBy";
    public static final String PROP_IS_DEFAULT = "isDefault";
    public static final String PROP_AFFECTED_ENTITY_MATCH_CRITERIA = "affectedEntityMatchCriteria";
    public static final String PROP_DURATION_IN_MIN = "durationiInMinute";
    public static final String PROP_MARK_FOR_DELETE = "markForDelete";

	/**
	 * Returns an absent Optional rather than throwing when the stored string names no
	 * PolicyTemplateType constant.
	 */
	public Optional<PolicyTemplateType> getType()
    {
        return Enums.getIfPresent(PolicyTemplateType.class, type);
    }

    /**
     * A null type is rejected before any event fires, so nothing is recorded for it.
     */
    private void setType(String type)
    {
        if(type == null)
        {
            throw new IllegalArgumentException("Policy type is not specified");
        }
        this.firePropertyChange(PROP_TYPE, this.type == null ? null : this.type, type);
        this.type = type;
    }
	
	private void setDescription(String description) {
	        this.description = description;
	    }

    public void setEnabled(boolean enabled)
    {
        this.firePropertyChange(PROP_ENABLED, this.enabled, enabled);
        this.enabled = enabled;
    }

    public boolean isEnabled()
    {
        return enabled;
    }
    

    /**
     * Zero is rejected before the event fires; for example 0 throws, while 15 records a change
     * from the old value and stores 15.
     */
    public void setDurationInMin(int durationiInMin)
    {
        if (durationiInMin == 0)
        {
            throw new IllegalArgumentException("Duration should be non-zero");
        }
        this.firePropertyChange(PROP_DURATION_IN_MIN, durationInMin, durationiInMin);
        this.durationInMin = durationiInMin;
    }

    public int getDurationInMin()
    {
        return durationInMin;
    }

    /**
     * Like setDurationInMin, zero throws before any change event is recorded.
     */
    private void setWaitTimeInMin(int waitTimeInMin)
    {
    	if(waitTimeInMin == 0)
        {
            throw new IllegalArgumentException("Waittime should be non-zero");
        }
        this.firePropertyChange(PROP_WAIT_TIME_IN_MIN, this.waitTimeInMin, waitTimeInMin);

        this.waitTimeInMin = waitTimeInMin;
    }

    public int getWaitTimeInMin()
    {
        return waitTimeInMin;
    }

    public void setAlwaysEnabled(boolean alwaysEnabled)
    {
        this.firePropertyChange(PROP_ALWAYS_ENABLED, this.alwaysEnabled, alwaysEnabled);
        this.alwaysEnabled = alwaysEnabled;
    }
    
    /**
     * When alwaysEnabled is true the id is ignored and the current schedule stays, so
     * setAlwaysEnabled must run first, as it does in doFromDTO. The event fires before the null
     * check, so for an unknown id the field is already null and a change to null has been recorded
     * when the exception is thrown.
     */
    private void setSchedule(long scheduleId, EntityManager entityManager)
    {
        if (alwaysEnabled)
    		return; //Ignore schedule id if alwaysEnabled is true
    	
    	RuleScheduleEntity oldSchedule = schedule;
    	String scheduleName = oldSchedule == null ? null : oldSchedule.getName();
    	
    	schedule = entityManager.find(RuleScheduleEntity.class, scheduleId);
    	
        this.firePropertyChange(PROP_SCHEDULE, scheduleName, schedule == null ? null : schedule.getName());
        
        if (schedule == null)
        {
            throw new IllegalArgumentException("Invalid schedule id:" + scheduleId + " is specified");
        }
    }

    /**
     * A null condition leaves the existing one unchanged. For a stored policy, the persisted
     * critical condition is looked up and removed, and then a new child entity is built from the
     * DTO. The change event carries null as the old value and the child's recorded changes as the
     * new value.
     */
    private void setCriticalCondition(PolicyExecutionCriteria condition, EntityManager entityManager) throws IllegalObjectStateException
    {
        if(condition == null)
        {
            return;
        }
        
        // Delete the existing condition if it exists
        if(this.getId() != null) {
        	// The lookup by id works on the persisted policy, so nothing is removed when the
        	// policy has not been saved yet.
        	PolicyEntity policyEntity = entityManager.find(PolicyEntity.class, this.getId());
            PolicyExecutionCriteriaEntity existingCriticalCondition = policyEntity == null ? null : policyEntity.getCriticalCondition();
            
            if(existingCriticalCondition != null) {
            	entityManager.remove(existingCriticalCondition);
            }
        }
        
        // set the id to zero
        condition.setId(0L);
        
        // and populate
        this.criticalCondition = new PolicyExecutionCriteriaEntity();
        // The child needs the application before fromDTO runs; the field is transient in the
        // child, so it is not stored there.
        criticalCondition.setApplication(getApplication());
        criticalCondition.fromDTO(condition, entityManager);
        
		Collection<PropertyChangeEvent> newPropertyChanges = null;		
		if (criticalCondition != null) {
		    	newPropertyChanges = criticalCondition.getPropertyChanges();
		}        
        this.firePropertyChange(PROP_CRITICAL_CONDITION, null, newPropertyChanges);
    }

    /**
     * Same steps as setCriticalCondition, applied to the warning slot.
     */
    private void setWarningCondition(PolicyExecutionCriteria condition, EntityManager entityManager) throws IllegalObjectStateException
    {
        if(condition == null)
        {
            return;
        }
        
        // Delete the existing condition if it exists
        if(this.getId() != null) {
            PolicyEntity policyEntity = entityManager.find(PolicyEntity.class, this.getId());
            PolicyExecutionCriteriaEntity existingWarningCondition = policyEntity == null ? null : policyEntity.getWarningCondition();
            
            if(existingWarningCondition != null) {
                entityManager.remove(existingWarningCondition);
            }
        }
        
        // set the id to zero
        condition.setId(0L);
        
        // and populate
        this.warningCondition = new PolicyExecutionCriteriaEntity();
        warningCondition.setApplication(getApplication());
        warningCondition.fromDTO(condition, entityManager);

        Collection<PropertyChangeEvent> newPropertyChanges = null;		
        if (warningCondition != null) {
            	newPropertyChanges = warningCondition.getPropertyChanges();
        }        
        this.firePropertyChange(PROP_WARNING_CONDITION, null, newPropertyChanges);
    }
    
    public IdentityEntity getCreatedBy()
    {
        return createdBy;
    }

    /**
     * A null identity leaves createdBy unchanged. Otherwise a managed IdentityEntity is loaded by
     * the DTO id, and the event goes from the old entity's name to the DTO's name; if no identity
     * has that id, the field becomes null.
     */
    public void setCreatedBy(Identity createdBy, EntityManager entityManager)
    {
        if(createdBy == null)
        {
            return;
        }
        String name = this.createdBy == null ? null : this.createdBy.getName();
        this.createdBy = entityManager.find(IdentityEntity.class, createdBy.getId());
        this.firePropertyChange(PROP_CREATED_BY, name, createdBy == null ? null : createdBy.getName());
    }
    
    public IdentityEntity getModifiedBy()
    {
        return modifiedBy;
    }
    
    /**
     * Same lookup and event pattern as setCreatedBy, for the last modifier.
     */
    public void setModifiedBy(Identity modifiedBy, EntityManager entityManager)
    {
        if(modifiedBy == null)
        {
            return;
        }
        String name = this.modifiedBy == null ? null : this.modifiedBy.getName();
        this.modifiedBy = entityManager.find(IdentityEntity.class, modifiedBy.getId());
        this.firePropertyChange(PROP_MODIFIED_BY, name, modifiedBy == null ? null : modifiedBy.getName());
    }

    /**
     * Expects affectedEntityMatchCriteria to be set, because it is converted without a null check;
     * the other optional parts are copied only when present.
     */
    @Override
    protected PolicyTemplate doToDTO()
    {
        // Set super class properties
        PolicyTemplate dto = new PolicyTemplate();
        // Fills the superclass fields on the new DTO before the policy fields are added.
        super.populate(dto);

        dto.setAffectedEntityDefinitionRule((APolicyAffectedEntityMatchCriteria) affectedEntityMatchCriteria.toDTO());
        dto.setDescription(description);
        dto.setDurationInMinutes(durationInMin);
        dto.setEnabled(enabled);
        dto.setAlwaysEnabled(alwaysEnabled);
        dto.setDefaultPolicy(isDefault);
        // A policy with no schedule, for example one whose alwaysEnabled flag skipped setSchedule,
        // leaves the DTO's schedule unset.
        if(schedule != null)
        	dto.setSchedule(schedule.getId());

        // An unknown stored type becomes a null DTO type instead of an exception.
        dto.setType(Enums.getIfPresent(PolicyTemplateType.class, type).orNull());
        dto.setWaitTimeInMinutes(waitTimeInMin);
        if(warningCondition != null)
            dto.setWarning(warningCondition.toDTO());
        if(criticalCondition != null)
            dto.setCritical(criticalCondition.toDTO());
        if(createdBy != null) {
        	dto.setCreatedBy(createdBy.doToDTO());
        }
        if (modifiedBy != null) {
        	dto.setModifiedBy(modifiedBy.doToDTO());
        }
        
        return dto;
    }
    
	/**
	 * The order matters: superclass fields come first, the child setters read getApplication(),
	 * and setAlwaysEnabled must precede setSchedule. markForDelete is reset to false on every
	 * conversion from a DTO.
	 */
	@Override
	protected void doFromDTO(PolicyTemplate dto, EntityManager entityManager,
			@SuppressWarnings("rawtypes") Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException
	{
		super.doFromDTO(dto, entityManager, AppOrComponentEntityForBatchInsert);
		setType(dto.getType().toString());
		setIsDefault(dto.isDefaultPolicy());
		setAffectedEntity(dto.getAffectedEntityDefinitionRule(), entityManager);
		setDescription(dto.getDescription());
		setDurationInMin(dto.getDurationInMinutes());
		setEnabled(dto.isEnabled());
		setAlwaysEnabled(dto.isAlwaysEnabled());
		setSchedule(dto.getSchedule(), entityManager);
		setWaitTimeInMin(dto.getWaitTimeInMinutes());
		setCriticalCondition(dto.getCritical(), entityManager);
		setWarningCondition(dto.getWarning(), entityManager);
		setMarkForDelete(false);
		setCreatedBy(dto.getCreatedBy(), entityManager);
		setModifiedBy(dto.getModifiedBy(), entityManager);
	}

	/**
	 * Records the old and new flag before storing; the column is insert-only, so later changes are
	 * not written.
	 */
	private void setIsDefault(boolean defaultPolicy)
	{
        this.firePropertyChange(PROP_IS_DEFAULT, isDefault, defaultPolicy);
        isDefault = defaultPolicy;
	}

	public boolean isDefault()
	{
        return isDefault;
	}

	/**
	 * The DTO's class picks the criteria entity class through typeVsCriteriaEntityClass, and an
	 * unmapped class throws IllegalObjectStateException before anything is removed. The stored
	 * criteria of a persisted policy are removed, a new instance is made through its public no-arg
	 * constructor, and it is filled from the DTO.
	 */
	private void setAffectedEntity(APolicyAffectedEntityMatchCriteria criteria, EntityManager entityManager) throws IllegalObjectStateException
	{
	    Class<? extends APolicyAffectedMatchCriteriaEntity> criteriaEntityClass = APolicyAffectedMatchCriteriaEntity.typeVsCriteriaEntityClass.get(criteria.getClass());
        if(criteriaEntityClass == null)
	    {
            throw new IllegalObjectStateException("Unknown affected entity match criteria class " + criteria.getClass().getSimpleName());
	    }
        
        // Delete the old criteria if it exists
        if(this.getId() != null) {
        	PolicyEntity existingPolicy = entityManager.find(PolicyEntity.class, this.getId());
            if (existingPolicy != null)
            {
                APolicyAffectedMatchCriteriaEntity existingMatchCriteria = existingPolicy.getAffectedEntityMatchCriteria();
                if(existingMatchCriteria != null) {
                	entityManager.remove(existingMatchCriteria);
                }
            }
        }
        
        try
        {
            this.affectedEntityMatchCriteria = criteriaEntityClass.getConstructor().newInstance();
        } catch (Exception e)
        {
            // Any reflective failure, such as a missing public no-arg constructor, is rethrown
            // unchecked.
            throw new RuntimeException(e);   
        }
        // The incoming DTO goes to the inherited setObjectsStateAsNew with true before it is
        // converted below.
        this.setObjectsStateAsNew(true, new APersistentObject[]{criteria});
        
        affectedEntityMatchCriteria.setApplication(getApplication());
        affectedEntityMatchCriteria.fromDTO(criteria, entityManager);
        this.firePropertyChange(PROP_AFFECTED_ENTITY_MATCH_CRITERIA, null, affectedEntityMatchCriteria.getPropertyChanges());
	}

	public APolicyAffectedMatchCriteriaEntity getAffectedEntityMatchCriteria()
	{
	    return affectedEntityMatchCriteria;
	}
	
    /**
     * Returns null when no schedule is linked, which is the case when alwaysEnabled skipped
     * setSchedule.
     */
    public RuleSchedule getScheduleDTO()
    {
    	if (this.schedule == null)
    	{
    		return null;
    	}
    	
		return this.schedule.toDTO();
    }
    
    public void setMarkForDelete(boolean markForDelete)
    {
        this.firePropertyChange(PROP_MARK_FOR_DELETE, this.markForDelete, markForDelete);
        this.markForDelete = markForDelete;
    }
    
    public boolean isMarkForDelete()  
    {
        return this.markForDelete;
    }
    
    /**
     * Runs the count with the Hibernate query cache hint. The result is read through Number, so
     * any numeric type the provider returns for count(*) works.
     */
    public static long countPoliciesForAccount(long accountId, EntityManager entityManager) {
    	Query query = entityManager.createQuery(COUNT_POLICIES_FOR_ACCOUNT);
        query.setParameter("accountId", accountId);
        query.setHint("org.hibernate.cacheable", true);
        Object result = query.getSingleResult();
        return ((Number) result).longValue();
    }
    
    /**
     * Plain setters with no change event; the values are epoch milliseconds, read back by the Date
     * getters.
     */
    public void setCreatedOn(long createdOn) {
    	this.createdOn = createdOn;
    }
    public void setModifiedOn(long modifiedOn) {
    	this.modifiedOn = modifiedOn;
    }
    
    /**
     * Builds a new Date on each call, and returns null until a time has been set, which normally
     * happens in prePersist.
     */
    public Date getCreatedOn() {
    	return (createdOn != null) ? new Date(createdOn) : null;
    }
    
    public Date getModifiedOn() {
    	return (modifiedOn != null) ? new Date(modifiedOn) : null;
    }
    
    /**
     * One clock reading feeds both fields, so a newly inserted policy has createdOn equal to
     * modifiedOn.
     */
    @Override
	@PrePersist
	public void prePersist() 
	{
		super.prePersist();
		long now = ClockUtils.getCurrentTime();
		setCreatedOn(now);
		setModifiedOn(now);
	}
    
    /**
     * Refreshes only modifiedOn, so createdOn keeps its insert time.
     */
    @Override
	@PreUpdate
	public void preUpdate() 
	{
		super.preUpdate();
		long now = ClockUtils.getCurrentTime();
		setModifiedOn(now);
	}
}
