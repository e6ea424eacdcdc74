/*
 * Names the categories of affected-entity criteria; each constant matches one subtype id in the
 * JSON subtype table of APolicyAffectedEntityMatchCriteria, which picks the concrete class from
 * the aemcType property.
 */
package com.fenvetra.ee.controller.api.dto.policies;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * API level representation of Affected Entity Match Criteria.
 *
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public enum APolicyAffectedEntityMatchCriteriaType {
	BT_AFFECTED_EMC,
	BACKEND_AFFECTED_EMC,
	EUM_AFFECTED_EMC,
	ERRORS_AFFECTED_EMC,
	INFRASTRUCTURE_AFFECTED_EMC,
	OVERALL_AFFECTED_EMC,
	JMX_AFFECTED_EMC,
	OTHER_AFFECTED_EMC,
	DB_SERVER_AFFECTED_EMC,
	SIM_AFFECTED_EMC,
	MA_AFFECTED_EMC,
	INFOPOINT_AFFECTED_EMC;

}
