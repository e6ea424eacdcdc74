/*
 * Builds a page filter criterion that compares a field of enum type E with an ApplicationType
 * value, using the setters inherited from PageFilterCriteria.
 */
package com.fenvetra.ee.controller.api.dto.pages.applications;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.ApplicationType;
import com.fenvetra.ee.controller.api.dto.pages.common.filter.PageFilterCriteria;
import com.fenvetra.ee.controller.api.dto.pages.common.filter.PageFilterCriteriaOperator;

@UiCodeGen
@AS3CodeGen(exclude = true)
@TSCodeGen(exclude = true)
public class ApplicationTypeFilterCriteria<E extends Enum> extends PageFilterCriteria<E, ApplicationType>{
	/**
	 * Uses EQUAL_TO as the operator when the caller gives none.
	 */
	public ApplicationTypeFilterCriteria (E field, ApplicationType criteria) {
		setField(field);
		setCriteria(criteria);
		setOperator(PageFilterCriteriaOperator.EQUAL_TO);
	}
	/**
	 * Stores whatever operator is passed, with no default put in its place.
	 */
	public ApplicationTypeFilterCriteria (E field, ApplicationType criteria, PageFilterCriteriaOperator operator) {
		setField(field);
		setCriteria(criteria);
		setOperator(operator);
	}
}
