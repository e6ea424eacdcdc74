/*
 * Maps the static kind of analytics agent scope, stored with discriminator STATIC, to and from
 * AnalyticsAgentStaticScopeDTO. A static scope is an explicit list of agents linked through the
 * analytics_agent_scope_mapping join table. doToDTO converts each linked AgentEntity, through that
 * agent's own DTO, into an AnalyticsAgentDetailDTO. doFromDTO looks up every agent id given in the
 * DTO and replaces the list only when the DTO names at least one agent.
 */
package com.fenvetra.ee.controller.entity.analytics.config;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsAgentDetailDTO;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsAgentScopeDTO;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsAgentStaticScopeDTO;
import com.fenvetra.ee.controller.api.dto.analytics.log.ScopeConfigType;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.entity.AgentEntity;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.CascadeType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Entity
@Data
@EqualsAndHashCode(callSuper = false)
@ToString(callSuper = false)
@Access(AccessType.FIELD)
@DiscriminatorValue("STATIC")
public class AnalyticsAgentStaticScopeEntity extends AnalyticsAgentScopeEntity
{
    /**
     * Cascade reaches the AgentEntity rows themselves for every operation except remove. Without
     * orphanRemoval, dropping an agent from the list deletes only its mapping row.
     */
    @ManyToMany(fetch = FetchType.LAZY,
            cascade = {CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH, CascadeType.DETACH})
    @JoinTable(name = "analytics_agent_scope_mapping",
            joinColumns = @JoinColumn(name = "analytics_agent_scope_id", referencedColumnName = "id"),
            inverseJoinColumns = @JoinColumn(name = "agent_id", referencedColumnName = "id"))
    private List<AgentEntity> agentEntities = new ArrayList<AgentEntity>();

    @Override
    protected AnalyticsAgentScopeDTO doToDTO()
    {
        AnalyticsAgentStaticScopeDTO dto = new AnalyticsAgentStaticScopeDTO();
        super.populate(dto);
        dto.setDescription(getDescription());
        // Agents are always set on the DTO, as an empty array when none are linked, so callers
        // never see null here.
        if ((getAgentEntities() != null) && (getAgentEntities().size() > 0)) {
            List<AnalyticsAgentDetailDTO> agentList = new ArrayList<AnalyticsAgentDetailDTO>();
            for (AgentEntity agent : this.agentEntities) {
                // Each agent is converted twice: first to its own DTO, then to the detail form
                // this scope DTO carries.
                agentList.add(AnalyticsAgentDetailDTO.getFromAppdynamicsAgent(agent.toDTO()));
            }
            dto.setAgents(agentList.toArray(new AnalyticsAgentDetailDTO[0]));
        } else {
            dto.setAgents(new AnalyticsAgentDetailDTO[0]);
        }
        // The scope type is fixed here and does not come from the stored discriminator.
        dto.setScopeType(ScopeConfigType.STATIC);
        return dto;
    }

    @Override
    protected void doFromDTO(AnalyticsAgentScopeDTO dto, EntityManager entityManager, Optional entityForBatchImport) throws IllegalObjectStateException {
        // Casting before anything is assigned means a DTO of another scope subtype throws without
        // changing this entity.
        AnalyticsAgentStaticScopeDTO staticDto = (AnalyticsAgentStaticScopeDTO) dto;
        setName(staticDto.getName());
        setDescription(staticDto.getDescription());
        // A null or empty agent array keeps the current agents. For example, a scope linked to
        // three agents still has those three after an update that names none.
        if ((staticDto.getAgents() != null) && (staticDto.getAgents().length > 0)) {
            List<AgentEntity> agents = new ArrayList<AgentEntity>();
            for (AnalyticsAgentDetailDTO agentSummaryDTO : staticDto.getAgents()) {
                // One find per id. An unknown id throws IllegalArgumentException naming that id
                // before the list is replaced, though name and description have already changed.
                AgentEntity agentEntity = entityManager.find(AgentEntity.class, agentSummaryDTO.getId());
                if (agentEntity == null)
                    throw new IllegalArgumentException("Agent not found with id : " + agentSummaryDTO.getId());
                agents.add(agentEntity);
            }
            // Swaps in a new list, which rewrites the mapping rows. The agent rows themselves are
            // not deleted, since remove is not cascaded.
            setAgentEntities(agents);
        }
    }

}
