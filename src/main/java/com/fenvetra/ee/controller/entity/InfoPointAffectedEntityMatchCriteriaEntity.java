/*
 * Persists a policy match criterion that selects info points, stored as a subclass table joined to
 * its parent by primary key and tagged with its own discriminator value. It holds a criteria type
 * name, an optional owned string match, many-to-many links to info points and a comma-joined list
 * of agent types. Most setters call `firePropertyChange` before assigning, so the previous value
 * is still available to report. `doFromDTO` applies a DTO through those setters after the
 * superclass step, and `populate` writes the same fields back into a DTO.
 */
package com.fenvetra.ee.controller.entity;

import com.appdynamics.controller.audit.AuditLogHelper;
import com.google.common.base.Enums;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.InfoPointAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.dto.policies.InfoPointAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.OneToOne;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;

import org.apache.commons.lang.ArrayUtils;

@Entity
@DiscriminatorValue("info_point_affected_match_criteria")
@Table(name="info_point_affected_match_criteria")
@PrimaryKeyJoinColumn(name="id")
public class InfoPointAffectedEntityMatchCriteriaEntity extends APolicyAffectedMatchCriteriaEntity<InfoPointAffectedEntityMatchCriteria>
{
	private static final long serialVersionUID = 1L;
	
	@ManyToMany
	@JoinTable(name="info_point_affected_match_criteria_info_point_mapping",
		joinColumns={@JoinColumn(name="info_point_affected_match_criteria_id")},
		inverseJoinColumns= { @JoinColumn(name="info_point_id") })
	private Collection<InfoPointGathererConfigEntity> infoPoints = new ArrayList<InfoPointGathererConfigEntity>();

	@OneToOne(cascade=CascadeType.ALL)
	@JoinColumn(name="string_match_id")
	private StringMatchEntity stringMatch;
	
	/**
	 * Stores the enum constant's name as text; `getType` maps it back.
	 */
	@Column(name="match_criteria_type", nullable=false)
	private String type;

    /**
     * Comma-joined agent type names, or null when none are set.
     */
    @Column(name="agent_types", nullable=true)
    private String agentTypes;
	
    /**
     * A null or empty array stores null and fires no change event. Otherwise the names are joined
     * with "," and the change is reported against the old joined string.
     */
    public void setAgentTypes(String[] agentTypes) {
		if (ArrayUtils.isEmpty(agentTypes) == true) {
			this.agentTypes = null;
			return;
		}
		
		String newAgentTypes = AgentType.buildString(agentTypes, ",");
		firePropertyChange("agentTypes", this.agentTypes, newAgentTypes);
		this.agentTypes = newAgentTypes;
	}

	/**
	 * Inverse of the setter: null stays null, and anything else is split on ",".
	 */
	public String[] getAgentTypes() {
		if (agentTypes == null) {
			return null;
		}
		
		return this.splitStringByDelimiter(agentTypes, ",");
	}
	
	/**
	 * Returns `Optional.absent()` when the stored text names no
	 * `InfoPointAffectedEntityMatchCriteriaType` constant, instead of throwing.
	 */
	public Optional<InfoPointAffectedEntityMatchCriteriaType> getType()
	{
		return Enums.getIfPresent(InfoPointAffectedEntityMatchCriteriaType.class, this.type);
	}
	
	public void setType(String type)
	{
		this.firePropertyChange("type", this.type, type);
		this.type = type;
	}
	
	public StringMatch getStringMatch()
	{
		return (this.stringMatch == null) ? null : this.stringMatch.toDTO();
	}
	
	/**
	 * A non-null DTO always produces a new `StringMatchEntity` rather than updating the current
	 * one, and cascade ALL persists it along with this entity. The change is reported with a null
	 * old value and the new entity's property changes. A null DTO drops the reference without
	 * firing an event.
	 */
	private void setStringMatch(StringMatch stringMatch, EntityManager entityManager)
	{
		if (stringMatch == null) {
			this.stringMatch = null;
			return;
		}
		
		this.stringMatch = new StringMatchEntity();
		this.stringMatch.fromDTO(stringMatch, entityManager);
		this.firePropertyChange("stringMatch", null, this.stringMatch.getPropertyChanges());
	}

	/**
	 * Every id must resolve to an info point of the same application as this criterion, or
	 * IllegalArgumentException is raised. The list is built completely before assignment, so ids
	 * [5, 9] with 9 from another application throw and leave the current links untouched. A null
	 * or empty array clears the links.
	 */
	private void setInfoPoints(long[] infoPointIds, EntityManager entityManager) throws IllegalObjectStateException
	{
		Collection<InfoPointGathererConfigEntity> newInfoPoints = new ArrayList<InfoPointGathererConfigEntity>();
        if (!ArrayUtils.isEmpty(infoPointIds) == true)
        {
        	for (long infoPointId: infoPointIds)
        	{
        		InfoPointGathererConfigEntity entity = entityManager.find(InfoPointGathererConfigEntity.class, infoPointId);
        		
        		if (entity == null || entity.getApplication().equals(this.getApplication()) == false)
        		{
        			throw new IllegalArgumentException("Invalid info point id:" + infoPointId + " is specified");
        		}
        		
        		newInfoPoints.add(entity);
        	}
        }
        
        setInfoPoints(newInfoPoints);
	}
	
	/**
	 * Returns null rather than an empty array when nothing is linked, matching how the setter
	 * treats null and empty alike.
	 */
	private long[] getInfoPointIds()
	{ 
		if (infoPoints.isEmpty() == true) {
			return null;
		}
		
		return AEntity.getIds(infoPoints);
	}
	
	/**
	 * The audit event compares arrays of info point names, not ids, and the old names are read
	 * before the field is replaced. The argument must be non-null because it is streamed.
	 */
	public void setInfoPoints(Collection<InfoPointGathererConfigEntity> infoPoints)
	{
	    List<String> oldInfoPointIds = this.infoPoints.stream().map(AConfigEntity::getName).collect(Collectors.toList());
        List<String> newInfoPointIds = infoPoints.stream().map(AConfigEntity::getName).collect(Collectors.toList());
		
        firePropertyChange("infoPoints", AuditLogHelper.convertCollectionToArray(oldInfoPointIds), 
				   AuditLogHelper.convertCollectionToArray(newInfoPointIds));
		this.infoPoints = infoPoints;
	}

	/**
	 * The argument must be non-null because `getPropertyChanges()` is called on it; the old value
	 * is always reported as null.
	 */
	public void setStringMatch(StringMatchEntity stringMatch) {
		this.firePropertyChange("stringMatch", null, stringMatch.getPropertyChanges());
		this.stringMatch = stringMatch;
	}

	public Collection<InfoPointGathererConfigEntity> getInfoPoints() {
		return infoPoints;
	}
	
	/**
	 * Runs after the superclass step, so the application that `setInfoPoints` compares against is
	 * whatever that step left. `getMatchCriteriaType()` must be non-null because `toString()` is
	 * called on it.
	 */
	@Override
	protected void doFromDTO(InfoPointAffectedEntityMatchCriteria dto, EntityManager entityManager, Optional batchEntity) throws IllegalObjectStateException
	{
		super.doFromDTO(dto, entityManager, batchEntity);

        this.setType(dto.getMatchCriteriaType().toString());
        this.setStringMatch(dto.getNameMatchCriteria(), entityManager);
        this.setInfoPoints(dto.getInfoPointIds(), entityManager);
        this.setComponents(entityManager, dto.getComponentIds());
        this.setAgentTypes(dto.getAgentTypes());
	}
	
	/**
	 * The id is set explicitly here. An unknown stored type becomes null, and an empty info point
	 * list becomes null ids.
	 */
	@Override
	protected void populate(InfoPointAffectedEntityMatchCriteria dto)
	{
		super.populate(dto);
		dto.setId(this.getId());
        dto.setMatchCriteriaType(this.getType().orNull());
        dto.setNameMatchCriteria(this.getStringMatch());
        dto.setInfoPointIds(this.getInfoPointIds());
        dto.setComponentIds(AEntity.getIds(this.getComponents()));
        dto.setAgentTypes(this.getAgentTypes());
	}
}
