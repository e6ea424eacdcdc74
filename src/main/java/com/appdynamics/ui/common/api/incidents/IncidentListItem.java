/*
 * Flattens an Incident into the fields a list row shows: severity, status, description, timing,
 * affected entity and evaluation states. The copying constructor fills most fields. The jiraId,
 * jiraKey, jiraAssignee, jiraStatus and jiraBrowseUrl fields are never read from the incident and
 * stay null unless their setters are called.
 */
package com.appdynamics.ui.common.api.incidents;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.IncidentStatus;
import com.fenvetra.ee.controller.api.constants.Severity;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.Incident;
import com.fenvetra.ee.controller.api.dto.PolicyEvaluationState;

@UiCodeGen
@TSCodeGen(exclude=true)
public class IncidentListItem {
	private long id;
	private Severity severity;
	private IncidentStatus status;
	private long healthRuleId;
	
	private String description;
	private long startTime;
	private long endTime;
	
	/**
	 * Kept as the incident's own entity definition, with no copy.
	 */
	private EntityDefinition affectedEntity;
	
	/**
	 * Holds the incident's own array when it has states, otherwise an empty one.
	 */
	private PolicyEvaluationState evaluationStates[];
	
	private String warRoomGuid;

    /**
     * Boxed so it can be null when no linked item exists, unlike the primitive id.
     */
    private Long jiraId;
    private String jiraKey;
    private String jiraAssignee;
    private String jiraStatus;
    private String jiraBrowseUrl;

	/**
	 * Leaves numbers at 0 and references at null.
	 */
	public IncidentListItem() {
	}
	
	/**
	 * A null incident gives the same state as the no-argument constructor, including a null
	 * evaluationStates array.
	 */
	public IncidentListItem(final Incident incident) {
		if (incident == null) {
			return;
		}
		this.id = incident.getId();
		// When states exist, the first state supplies severity and description, overriding the
		// incident's own values. Otherwise the incident supplies them and the array is empty, so
		// evaluationStates is never null after a non-null incident.
		if (incident.getEvaluationStates() != null && incident.getEvaluationStates().length > 0) {
			this.severity = incident.getEvaluationStates()[0].getSeverity();
			this.evaluationStates = incident.getEvaluationStates();
			this.description = incident.getEvaluationStates()[0].getDescription(); 
		} else {
			this.severity = incident.getSeverity();
			this.evaluationStates = new PolicyEvaluationState[0];
			this.description = incident.getDescription(); 
		}
		this.status = incident.getStatus();
		this.healthRuleId = incident.getHealthRuleId();
        // Times are copied through getTime(), with -1 marking an absent value; an incident with no
        // end time gets endTime -1.
        this.startTime = incident.getStartTime() != null?incident.getStartTime().getTime():-1;
		this.endTime = incident.getEndTime() != null?incident.getEndTime().getTime():-1;
		this.affectedEntity = incident.getAffectedEntityDefinition();
		this.warRoomGuid = incident.getWarRoomGuid();
	}
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Severity getSeverity() {
		return severity;
	}

	public void setSeverity(Severity severity) {
		this.severity = severity;
	}

	public IncidentStatus getStatus() {
		return status;
	}

	public void setStatus(IncidentStatus status) {
		this.status = status;
	}

	public long getHealthRuleId() {
		return healthRuleId;
	}

	public void setHealthRuleId(long healthRuleId) {
		this.healthRuleId = healthRuleId;
	}
	
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	
	public EntityDefinition getAffectedEntity() {
		return affectedEntity;
	}

	public void setAffectedEntity(EntityDefinition affectedEntity) {
		this.affectedEntity = affectedEntity;
	}

	public PolicyEvaluationState[] getEvaluationStates() {
		return evaluationStates;
	}

	public void setEvaluationStates(PolicyEvaluationState[] evaluationStates) {
		this.evaluationStates = evaluationStates;
	}

	public String getWarRoomGuid() {
		return warRoomGuid;
	}
	
	public void setWarRoomGuid(final String warRoomGuid) {
		this.warRoomGuid = warRoomGuid;
	}

    public Long getJiraId() {
        return jiraId;
    }

    public void setJiraId(Long jiraId) {
        this.jiraId = jiraId;
    }

    public String getJiraAssignee() {
        return jiraAssignee;
    }

    public void setJiraAssignee(String jiraAssignee) {
        this.jiraAssignee = jiraAssignee;
    }

    public String getJiraStatus() {
        return jiraStatus;
    }

    public void setJiraStatus(String jiraStatus) {
        this.jiraStatus = jiraStatus;
    }

    public String getJiraKey() {
        return jiraKey;
    }

    public void setJiraKey(String jiraKey) {
        this.jiraKey = jiraKey;
    }

    public String getJiraBrowseUrl() {
        return jiraBrowseUrl;
    }

    public void setJiraBrowseUrl(String jiraBrowseUrl) {
        this.jiraBrowseUrl = jiraBrowseUrl;
    }
}
