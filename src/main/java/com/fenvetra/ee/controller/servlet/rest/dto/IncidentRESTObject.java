/*
 * Converts an incident into the REST object that XStream writes under the element
 * "policy-violation". fromDTO runs the inherited config step first. It then turns the start,
 * detected and end Date values into epoch milliseconds and copies status and severity. The
 * triggered target is built from the health rule id, the affected target is wrapped from the DTO,
 * and the description is chosen from the first evaluation state when one exists. deepLinkUrl is
 * never set by fromDTO and has to be set with its own setter.
 */
package com.fenvetra.ee.controller.servlet.rest.dto;

import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.IncidentStatus;
import com.fenvetra.ee.controller.api.constants.Severity;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.Incident;
import com.fenvetra.ee.controller.api.dto.PolicyEvaluationState;
import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.Date;

@XStreamAlias("policy-violation")
public class IncidentRESTObject extends AConfigRESTObject<Incident> {

	// incident's state
	private long startTimeInMillis;
	/**
	 * Detected and end times stay 0 when the DTO supplies null, because their setters return
	 * early.
	 */
	private long detectedTimeInMillis;
	private long endTimeInMillis;
	private IncidentStatus incidentStatus;
	private Severity severity;

	// targets
	private EntityDefinitionRESTObject triggeredEntityDefinition;
	/**
	 * Both targets are EntityDefinitionRESTObject wrappers that the setters create afresh on every
	 * call.
	 */
	private EntityDefinitionRESTObject affectedEntityDefinition;

	// link to UI
	private String deepLinkUrl;
	
	// some description around the incident for the end user
	private String description;

	/**
	 * Order matters only for the super call, which runs before any local field is set.
	 */
	@Override
	public void fromDTO(Incident dto) {
		super.fromDTO(dto);

		// The getter name on the DTO is written getDetectedTme on the next line.
		setStartTimeInMillis(dto.getStartTime());
		setDetectedTimeInMillis(dto.getDetectedTme());
		setEndTimeInMillis(dto.getEndTime());
		setIncidentStatus(dto.getStatus());
		setSeverity(dto.getSeverity());

		// The triggered target is always built here as an EntityType.POLICY definition with the
		// incident's health rule id, instead of being read from the DTO.
		EntityDefinition healthRuleDef = new EntityDefinition(EntityType.POLICY, dto.getHealthRuleId());
		setTriggeredEntityDefinition(healthRuleDef);
		setAffectedEntityDefinition(dto.getAffectedEntityDefinition());
		// The text comes from readDescriptionFromDTO, which prefers the evaluation state over the
		// incident's own description.
		setDescription(readDescriptionFromDTO(dto));
	}

	public long getStartTimeInMillis() {
		return startTimeInMillis;
	}

	public void setStartTimeInMillis(Date startTimeInMillis) {
		this.startTimeInMillis = startTimeInMillis.getTime();
	}

	public long getDetectedTimeInMillis() {
		return detectedTimeInMillis;
	}

	/**
	 * A null date leaves the previous value in place, so a reused object keeps its old time rather
	 * than resetting to 0.
	 */
	public void setDetectedTimeInMillis(Date detectedTimeInMillis) {
		if (detectedTimeInMillis == null) {
			return;
		}
		this.detectedTimeInMillis = detectedTimeInMillis.getTime();
	}

	public long getEndTimeInMillis() {
		return endTimeInMillis;
	}

	public void setEndTimeInMillis(Date endTimeInMillis) {
		if (endTimeInMillis == null) {
			return;
		}
		this.endTimeInMillis = endTimeInMillis.getTime();
	}

	public IncidentStatus getIncidentStatus() {
		return incidentStatus;
	}

	public void setIncidentStatus(IncidentStatus incidentStatus) {
		this.incidentStatus = incidentStatus;
	}

	public Severity getSeverity() {
		return severity;
	}

	public void setSeverity(Severity severity) {
		this.severity = severity;
	}

	public EntityDefinitionRESTObject getTriggeredEntityDefinition() {
		return triggeredEntityDefinition;
	}

	/**
	 * Each call replaces the wrapper with a new one, so values from an earlier call never leak
	 * into the new target.
	 */
	public void setTriggeredEntityDefinition(EntityDefinition triggeredEntityDefinition) {
		this.triggeredEntityDefinition = new EntityDefinitionRESTObject();
		this.triggeredEntityDefinition.fromDTO(triggeredEntityDefinition);
	}

	public EntityDefinitionRESTObject getAffectedEntityDefinition() {
		return affectedEntityDefinition;
	}

	public void setAffectedEntityDefinition(EntityDefinition affectedEntityDefinition) {
		this.affectedEntityDefinition = new EntityDefinitionRESTObject();
		this.affectedEntityDefinition.fromDTO(affectedEntityDefinition);
	}

	public String getDeepLinkUrl() {
		return deepLinkUrl;
	}

	/**
	 * Not set by fromDTO, so callers must set the link after conversion if they want it in the
	 * output.
	 */
	public void setDeepLinkUrl(String url) {
		this.deepLinkUrl = url;
	}

	public void setDescription(String description) {
		this.description = description;		
	}
	
	public String getDescription() {
		return this.description;
	}

	/**
	 * Picks the first evaluation state's description. For example, with two states it uses index 0
	 * and ignores the second; with a null or empty array it uses the incident description.
	 */
	private String readDescriptionFromDTO(Incident dto) {
		String result;
		PolicyEvaluationState evaluationStates[] = dto.getEvaluationStates();
		// The null check comes before the length check, so a missing array falls through to the
		// incident description without an exception.
		if(evaluationStates != null && evaluationStates.length > 0) {
			result = evaluationStates[0].getDescription();
		}
		else {
			// otherwise use the incident description
			result = dto.getDescription();
		}
		return result;
	}

}
