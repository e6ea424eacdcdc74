/*
 * Carries an optional filter, sorter and search criteria in one request body, and any of the three
 * may be null.
 */
package com.appdynamics.sim.controller.rest.machines;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.beans.ConstructorProperties;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Data
@Setter
@Getter
@UiCodeGen
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"filter", "sorter", "search"})))
@NoArgsConstructor
public class SimMachineIdsRequestDto {

    private SimMachinesFilterDto filter;
    private SimSortCriteriaDto sorter;
    private SimSearchCriteriaDto search;
}
