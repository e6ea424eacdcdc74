/*
 * Maps the conditional kind of analytics agent scope, stored with discriminator CONDITIONAL in the
 * AnalyticsAgentScopeEntity hierarchy, to and from AnalyticsAgentConditionalScopeDTO. The scope
 * holds a list of tag-condition filter entities and an include flag. doFromDTO rebuilds that list
 * in place from the DTO's conditions, and doToDTO turns each entity back into a
 * TagConditionFilter. Lombok generates accessors, equals, hashCode and toString from this class's
 * own fields only.
 */
package com.fenvetra.ee.controller.entity.analytics.config;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsAgentConditionalScopeDTO;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsAgentScopeDTO;
import com.fenvetra.ee.controller.api.dto.analytics.log.ScopeConfigType;
import com.fenvetra.ee.controller.api.dto.analytics.log.TagConditionFilter;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Entity
@Data
@EqualsAndHashCode(callSuper = false)
@ToString(callSuper = false)
@Access(AccessType.FIELD)
@DiscriminatorValue("CONDITIONAL")
public class AnalyticsAgentConditionalScopeEntity extends AnalyticsAgentScopeEntity
{
    /**
     * The foreign key on the child table is non-null, so each condition row belongs to exactly one
     * scope. Starting with an empty list lets both conversions iterate and clear it without a null
     * check on new instances.
     */
    @OneToMany(fetch = FetchType.LAZY,
            cascade = {CascadeType.ALL},
            orphanRemoval = true)
    @JoinColumn(name = "analytics_agent_scope_id", nullable = false)
    private List<AnalyticsAgentTagConditionFilterEntity> conditionalProperties = new ArrayList<>();

    /**
     * Primitive boolean, so it defaults to false and can never be stored as null.
     */
    @Column(name = "include", nullable = false)
    private boolean include;


    public AnalyticsAgentConditionalScopeEntity() { }



    @Override
    protected AnalyticsAgentScopeDTO doToDTO() {
        AnalyticsAgentConditionalScopeDTO dto = new AnalyticsAgentConditionalScopeDTO();
        super.populate(dto);
        dto.setDescription(getDescription());
        List<TagConditionFilter> conditions = new ArrayList<>();
        // Conditions are always set on the DTO, as an empty list when the scope has none.
        for (AnalyticsAgentTagConditionFilterEntity scopeProperty: getConditionalProperties()){
            conditions.add(scopeProperty.doToDTO());
        }
        dto.setConditions(conditions);
        // The scope type is fixed here and does not come from the stored discriminator.
        dto.setScopeType(ScopeConfigType.CONDITIONAL);
        dto.setInclude(isInclude());
        return dto;
    }

    @Override
    protected void doFromDTO(AnalyticsAgentScopeDTO dto, EntityManager entityManager, Optional entityForBatchImport) throws IllegalObjectStateException {
        // Name and description are copied directly, with no call to super.doFromDTO.
        setName(dto.getName());
        setDescription(dto.getDescription());
        // A DTO of another scope subtype throws ClassCastException here, after name and
        // description have already been set.
        AnalyticsAgentConditionalScopeDTO cdto = (AnalyticsAgentConditionalScopeDTO) dto;
        setInclude(cdto.isInclude());
        // New entities are collected before the stored list is touched, so a failing condition
        // leaves the old conditions in place.
        ImmutableList.Builder<AnalyticsAgentTagConditionFilterEntity> conditionalProps = ImmutableList.builder();
        if (cdto.getConditions() != null) {
            for (TagConditionFilter propertyDTO : cdto.getConditions()) {
                AnalyticsAgentTagConditionFilterEntity entity = new AnalyticsAgentTagConditionFilterEntity();
                entity.doFromDTO(propertyDTO, entityManager, Optional.absent());
                conditionalProps.add(entity);
            }
        }
        // Clearing and refilling the managed list lets orphanRemoval delete dropped conditions.
        // For example, two stored conditions and a DTO with null conditions end with both deleted.
        getConditionalProperties().clear();
        getConditionalProperties().addAll(conditionalProps.build());
    }

}
