/*
 * Persists a Jira action as a subtype of ActionEntity, stored in jira_action and joined to the
 * parent by id. It adds an optional HTTP request action plan, a Jira action type, and custom
 * properties kept as one JSON text column. doFromDTO runs the base conversion first, resolves a
 * positive planId through the EntityManager with an account check, and then serializes the DTO's
 * name-value pairs with Jackson. doToDTO reverses this and parses the JSON back into pairs. Any
 * parse failure yields an empty array.
 */
package com.fenvetra.ee.controller.entity;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.ActionType;
import com.fenvetra.ee.controller.api.dto.JiraAction;
import com.fenvetra.ee.controller.api.dto.JiraActionType;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.io.IOException;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;

@Entity
@DiscriminatorValue("jira_action")
@Table(name = "jira_action")
@PrimaryKeyJoinColumn(name = "id")
@MappedEntityType(EntityType.JIRA_ACTION)
public class JiraActionEntity extends ActionEntity<JiraAction> {

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "plan_id", nullable = true)
    private HttpRequestActionPlanEntity plan;

    @Enumerated(EnumType.STRING)
    @Column(name = "jira_action_type", nullable = false)
    private JiraActionType jiraActionType;

    /**
     * Custom properties are stored as a JSON array of name-value pairs in a non-null large-object
     * column.
     */
    @Lob
    @Column(name = "custom_properties_json", nullable = false)
    private String customPropertiesJson;

    public String getCustomPropertiesJson() {
        return customPropertiesJson;
    }

    public void setCustomPropertiesJson(String customPropertiesJson) {
        firePropertyChange("customPropertiesJson", this.customPropertiesJson, customPropertiesJson);
        this.customPropertiesJson = customPropertiesJson;
    }

    /**
     * Serializes the DTO's pairs with a fresh ObjectMapper. A null array is written as the JSON
     * text null, which getCustomPropertiesAsNVP later reads back as an empty array.
     */
    protected void updateCustomPropertiesFromDTO(JiraAction dto) throws IllegalObjectStateException {
        NameValuePair[] customProperties = dto.getCustomProperties();
        try {
            setCustomPropertiesJson(new ObjectMapper().writeValueAsString(customProperties));
        } catch (JsonProcessingException e) {
            // Only the Jackson message is kept; the original exception is not attached.
            throw new IllegalObjectStateException(e.getMessage());
        }
    }

    @Override
    protected void doFromDTO(JiraAction dto, EntityManager entityManager,
                             Optional appOrComponentEntity) throws IllegalObjectStateException {
        // Base fields are converted first; the plan lookup below then reads getApplication().
        super.doFromDTO(dto, entityManager, appOrComponentEntity);
        // A planId of 0 or less means no plan. setPlan is then skipped, so an existing plan on
        // this entity is left unchanged.
        if (dto.getPlanId() > 0) {
            setPlan(dto.getPlanId(), entityManager);
        }
        setJiraActionType(dto.getJiraActionType());
        updateCustomPropertiesFromDTO(dto);
    }

    @Override
    protected JiraAction doToDTO() {
        JiraAction dto = new JiraAction();
        super.doToDTO(dto);
        if (getPlan() != null) {
            dto.setPlanId(getPlan().getId());
        }
        dto.setJiraActionType(getJiraActionType());
        dto.setCustomProperties(getCustomPropertiesAsNVP());
        return dto;
    }

    public JiraActionType getJiraActionType() {
        return jiraActionType;
    }

    public void setJiraActionType(JiraActionType jiraActionType) {
        firePropertyChange("jiraActionType", this.jiraActionType, jiraActionType);
        this.jiraActionType = jiraActionType;
    }

    /**
     * Returns the empty array when the stored JSON fails to parse with an IOException, or when it
     * is valid JSON but not an array. For example, stored text null gives an empty array.
     */
    public NameValuePair[] getCustomPropertiesAsNVP() {
        ObjectMapper mapper = new ObjectMapper();
        try {
            JsonNode customPropertiesNode = mapper.readTree(getCustomPropertiesJson());
            if (!customPropertiesNode.isMissingNode() && customPropertiesNode.isArray()) {
                return mapper.readValue(customPropertiesNode.traverse(), NameValuePair[].class);
            }
        } catch (IOException e) {
            // ignore and return empty array
        }
        return NameValuePair.EMPTY_NAME_VALUE_PAIR_ARRAY;
    }

    public HttpRequestActionPlanEntity getPlan() {
        return plan;
    }

    public void setPlan(HttpRequestActionPlanEntity plan) {
        // The new plan must be non-null because its id is read here. The audit event records plan
        // ids, with null when no plan was set before.
        firePropertyChange("plan", this.plan == null ? null : this.plan.getId(), plan.getId());
        this.plan = plan;
    }

    /**
     * Looks up the plan by id and accepts it only if its account matches the action's application
     * account or is named "system". For an application account 7 and a plan in account 9, the plan
     * is accepted if account 9 is named "system" and rejected otherwise. A missing plan is
     * rejected before that check.
     */
    private void setPlan(long planId, EntityManager entityManager) throws IllegalObjectStateException {
        long accountId = getApplication().getAccount().getId();
        HttpRequestActionPlanEntity planEntity = entityManager.find(HttpRequestActionPlanEntity.class, planId);
        if (planEntity == null) {
            throw new IllegalObjectStateException("HttpRequestActionPlanEntity with id " + planId + " does not exist.");
        }
        long planAccountId = planEntity.getAccount().getId();
        if ((accountId != planAccountId) && (!planEntity.getAccount().getName().equals("system"))) {
            throw new IllegalObjectStateException("HttpRequestActionPlanEntity with id " + planId + " is not in account: " + accountId);
        }
        setPlan(planEntity);

    }

    @Override
    public ActionType getActionType() {
        return ActionType.JIRA_ACTION;
    }
}
