/*
 * Describes a constraint on one entity type: either allow everything, or allow what the set of
 * match conditions selects. The @JsonProperty names map the snake_case JSON keys entity_type_id,
 * constraint_type and match_conditions onto the three fields.
 */
package com.appdynamics.platform.services.license.dto;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.Objects;
import java.util.Set;

@UiCodeGen
public class ConstraintDto {

    @JsonProperty("entity_type_id")
    private String entityTypeId;
    @JsonProperty("constraint_type")
    private ConstraintType constraintType;
    @JsonProperty("match_conditions")
    private Set<MatchConditionDto> matchConditions;

    public ConstraintDto() {
        // Defaults to an immutable empty set. Adding to the set returned by the getter before
        // setMatchConditions is called throws UnsupportedOperationException. A later setter call
        // may still store null.
        matchConditions = Collections.emptySet();
    }

    public String getEntityTypeId() {
        return entityTypeId;
    }

    public void setEntityTypeId(String entityTypeId) {
        this.entityTypeId = entityTypeId;
    }

    public ConstraintType getConstraintType() {
        return constraintType;
    }

    public void setConstraintType(ConstraintType constraintType) {
        this.constraintType = constraintType;
    }

    public Set<MatchConditionDto> getMatchConditions() {
        return matchConditions;
    }

    public void setMatchConditions(Set<MatchConditionDto> matchConditions) {
        this.matchConditions = matchConditions;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ConstraintDto that = (ConstraintDto) o;
        // The sets are compared by content regardless of order, and element equality comes from
        // MatchConditionDto.
        return Objects.equals(entityTypeId, that.entityTypeId) &&
               constraintType == that.constraintType &&
               Objects.equals(matchConditions, that.matchConditions);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(entityTypeId, constraintType, matchConditions);
    }
}
