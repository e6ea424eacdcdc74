/*
 * Pairs one FieldDefinition with a list of SignificantTerm entries. @ToString repeats what @Data
 * already generates.
 */
package com.appdynamics.analytics.controller.dto.mapping;

import java.beans.ConstructorProperties;
import java.util.List;

import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.ToString;

@Data

@ToString
public class SignificantTermGroup {

    @NotNull
    FieldDefinition fieldDefinition;
    List<SignificantTerm> terms;

    public SignificantTermGroup() {
    }

    @ConstructorProperties({"fieldDefinition", "terms"})
    public SignificantTermGroup(FieldDefinition fieldDefinition, List<SignificantTerm> terms) {
        this.fieldDefinition = fieldDefinition;
        this.terms = terms;
    }

}
