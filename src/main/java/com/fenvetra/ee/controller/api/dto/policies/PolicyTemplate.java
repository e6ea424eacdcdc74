package com.fenvetra.ee.controller.api.dto.policies;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fenvetra.ee.controller.api.constants.PolicyTemplateType;
import com.fenvetra.ee.controller.api.dto.AAppConfigObject;
import com.fenvetra.ee.controller.api.dto.Identity;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;

import java.util.Date;

/**
 * An object models a policy trigger.
 *
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class PolicyTemplate extends AAppConfigObject implements SingularitySerializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Represents a pool of objects which this policy targets.
	 */
	private APolicyAffectedEntityMatchCriteria affectedEntityDefinitionRule;
	
	/**
	 * Indicates whether this policy should apply to specific app server technologies
	 */
	private PolicyTemplateType type;
	
	/**
	 * A description of this policy trigger.
	 */
	private String description;

	/**
	 * Is this policy trigger enabled?
	 */
	private boolean enabled;
	
	/**
	 * Criteria for creating a critical policy violation event.
	 */
	private PolicyExecutionCriteria critical;
	
	/**
	 * Criteria for creating a warning policy violation event.
	 */
	private PolicyExecutionCriteria warning;
	
	/**
	 * The number of minutes an object state needs to be maintained before an action is taken.
	 */
	private int durationInMinutes;
	
	/**
	 * The number of minutes to wait before trying to evaluate the policy trigger again.
	 */
	private int waitTimeInMinutes;

	/**
	 * The scheduled processing for this policy trigger in milliseconds
	 */
	private long schedule;
	
	/**
	 * Is this policy trigger enabled as soon as it is created? Note, this attribute has no effect on update.
	 */
	private boolean alwaysEnabled;
	
	/**
	 * is this a default policy or has it been created by the user
	 */
	private boolean defaultPolicy;
	
	/**
	 *  identity of user that created the policy 
	 */
	private Identity createdBy;
	
	/**
	 * identity of the user that modified the policy
	 */	
	private Identity modifiedBy;
	
	/**
	 * when was this policy created on?
	 */
	private Date createdOn;
	
	/**
	 * when was this policy modified on?
	 */
	private Date modifiedOn;

	/**
	 * Returns the object selection criteria for this trigger.
	 * 
	 * @return the affectedEntityDefinitionRule
	 */
	public APolicyAffectedEntityMatchCriteria getAffectedEntityDefinitionRule() {
		return affectedEntityDefinitionRule;
	}

	
	
	/**
	 * Sets the object selection criteria for this trigger.
	 * 
	 * @param affectedEntityDefinitionRule
	 *            the affectedEntityDefinitionRule to set
	 */
	public void setAffectedEntityDefinitionRule(
			APolicyAffectedEntityMatchCriteria affectedEntityDefinitionRule) {
		// isSimPolicy and isInfraPolicy dereference this rule, so it must be non-null before
		// either of them is called.
		this.affectedEntityDefinitionRule = affectedEntityDefinitionRule;
	}

	/**
	 * Returns whether this policy should apply to app servers or DB servers or VM.
	 * 
	 * @return the type
	 */
	public PolicyTemplateType getType() {
		return type;
	}

	/**
	 * Sets whether this policy should apply to app servers or DB servers or VM.
	 * 
	 * @param type
	 *            the type to set
	 */
	public void setType(PolicyTemplateType type) {
		this.type = type;
	}
	
	/**
	 * Returns the description of this trigger.
	 * 
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets the description of this trigger.
	 * 
	 * @param description
	 *            the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Is this policy trigger enabled?
	 * 
	 * @return true if yes, false otherwise
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Indicates whether this policy trigger is enabled.
	 * 
	 * @param enabled
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Returns the criteria for critical policy violation events generation. This is null if this criteria does not exist.
	 * 
	 * @return
	 */
	public PolicyExecutionCriteria getCritical() {
		// Null means there are no critical criteria, and isCriticalConditionAggregate returns
		// false in that case.
		return critical;
	}

	/**
	 * Sets criteria for critical policy violation events generation. This is null if this criteria does not exist.
	 * 
	 * @param critical
	 */
	public void setCritical(PolicyExecutionCriteria critical) {
		this.critical = critical;
	}

	/**
	 * Returns the criteria for warning policy violation events generation. This is null if this criteria does not exist.
	 * 
	 * @return
	 */
	public PolicyExecutionCriteria getWarning() {
		// Null means there are no warning criteria, and isWarningConditionAggregate returns false
		// in that case.
		return warning;
	}

	/**
	 * Sets the criteria for warning policy violation events generation. This is null if this criteria does not exist.
	 * 
	 * @param warning
	 */
	public void setWarning(PolicyExecutionCriteria warning) {
		this.warning = warning;
	}

	/**
	 *    
	 * @return the duration (in minutes) that an object has to satisfy the execution criteria before an action should be taken.
	 */
	public int getDurationInMinutes() {
		return durationInMinutes;
	}

	/**
	 * Sets duration (in minutes) that the execution criteria needs to be satisfied.
	 * 
	 * @param durationInMinutes
	 */
	public void setDurationInMinutes(int durationInMinutes) {
		// Stored without any range check; zero and negative values are accepted.
		this.durationInMinutes = durationInMinutes;
	}

	/**
	 * 
	 * @return how many minutes to wait before checking if execution criteria have been matched or not.
	 */
	public int getWaitTimeInMinutes() {
		return waitTimeInMinutes;
	}

	/**
	 * Sets how many minutes to wait before checking if execution criteria have been matched or not.
	 * 
	 * @param waitTimeInMinutes
	 */
	public void setWaitTimeInMinutes(int waitTimeInMinutes) {
		this.waitTimeInMinutes = waitTimeInMinutes;
	}

	/**
	 * 
	 * @return scheduled processing for this policy trigger in milliseconds
	 */
	public long getSchedule() {
		return schedule;
	}

	/**
	 * Sets the scheduled processing for this policy trigger in milliseconds
	 * 
	 * @param schedule
	 * 		in ms
	 */
	public void setSchedule(long schedule) {
		// The schedule is in milliseconds, while duration and wait time are in minutes. A 5-minute
		// schedule is 5 × 60 × 1000 = 300000 here.
		this.schedule = schedule;
	}
	
	
	/**
	 * 
	 * @return whether this trigger is enabled as soon, as it is created.
	 */
	public boolean isAlwaysEnabled() {
		return alwaysEnabled;
	}

	/**
	 * Sets whether this trigger is enabled as soon, as it is created. Note, this attribute has no effect to an already persisted state of the object.
	 * 
	 * @param alwaysEnabled
	 *            the alwaysEnabled to set
	 */
	public void setAlwaysEnabled(boolean alwaysEnabled) {
		// The value is stored even on an object that is already persisted; it only takes effect
		// when the policy is created.
		this.alwaysEnabled = alwaysEnabled;
	}

	
	
	
	public boolean isDefaultPolicy() {
		return defaultPolicy;
	}

	public void setDefaultPolicy(boolean defaultPolicy) {
		this.defaultPolicy = defaultPolicy;
	}

	public Identity getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(Identity createdBy) {
		this.createdBy = createdBy;
	}

	public Identity getModifiedBy() {
		return modifiedBy;
	}

	public void setModifiedBy(Identity modifiedBy) {
		this.modifiedBy = modifiedBy;
	}

	public Date getCreatedOn() {
		return createdOn;
	}

	/**
	 * The Date instance is kept by reference, so changing it afterwards also changes this policy's
	 * createdOn.
	 */
	public void setCreatedOn(Date createdOn) {
		this.createdOn = createdOn;
	}

	public Date getModifiedOn() {
		return modifiedOn;
	}

	public void setModifiedOn(Date modifiedOn) {
		this.modifiedOn = modifiedOn;
	}
	
	/**
	 * Without JsonIgnore, Jackson would write this boolean getter as a "simPolicy" property. The
	 * same applies to the other derived flags below.
	 */
	@JsonIgnore()
	public boolean isSimPolicy(){
		// Compares exact classes, so a subclass of SimAffectedEntityMatchCriteria gives false. A
		// null rule throws NullPointerException.
		return (affectedEntityDefinitionRule.getClass() == SimAffectedEntityMatchCriteria.class);
	}
	@JsonIgnore()
	public boolean isInfraPolicy(){
		// Compares exact classes, so a subclass of InfrastructureAffectedEntityMatchCriteria gives
		// false. A null rule throws NullPointerException.
		return (affectedEntityDefinitionRule.getClass() == InfrastructureAffectedEntityMatchCriteria.class);
	}
	
	@JsonIgnore()
	public boolean isCriticalConditionAggregate(){
		// The null checks run left to right before getType is called. A scope whose type is null
		// still throws NullPointerException from equals.
		if((critical!=null)&&(critical.getEntityAggregationScope()!=null)&&(critical.getEntityAggregationScope().getType().equals(EntityAggregationScope.AGGREGATE))){
			return true;
		}
		
		return false;
	}
	
	@JsonIgnore()
	public boolean isWarningConditionAggregate() {
		// Same checks as the critical case, applied to the warning criteria.
		if ((warning != null) && (warning.getEntityAggregationScope() != null)
				&& (warning.getEntityAggregationScope().getType().equals(EntityAggregationScope.AGGREGATE))) {
			return true;
		}

		return false;
	}

	
	

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Null fields print as "null". createdOn and modifiedOn are not printed, and the inherited
		// fields come last through super.toString().
		StringBuilder builder = new StringBuilder();
		builder.append("PolicyTemplate [affectedEntityDefinitionRule=");
		builder.append(affectedEntityDefinitionRule);
		builder.append(", type=");
		builder.append(type);
		builder.append(", description=");
		builder.append(description);
		builder.append(", enabled=");
		builder.append(enabled);
		builder.append(", critical=");
		builder.append(critical);
		builder.append(", warning=");
		builder.append(warning);
		builder.append(", durationInMinutes=");
		builder.append(durationInMinutes);
		builder.append(", waitTimeInMinutes=");
		builder.append(waitTimeInMinutes);
		builder.append(", schedule=");
		builder.append(schedule);
		builder.append(", alwaysEnabled=");
		builder.append(alwaysEnabled);
		builder.append(", defaultPolicy=");
		builder.append(defaultPolicy);
		builder.append(", createdBy=");
		builder.append(createdBy);
		builder.append(", modifiedBy=");
		builder.append(modifiedBy);
		builder.append(", super.toString()=");
		builder.append(super.toString());
		builder.append("]");
		return builder.toString();
	}
}
