/*
 * Enumerates the categories a policy template can belong to, from whole-application and
 * transaction scopes to end-user, mobile, database and network ones.
 */
package com.fenvetra.ee.controller.api.constants;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public enum PolicyTemplateType {
	/**
	 * ordinal() and values() follow this order.
	 */
	OVERALL_APPLICATION,
	BUSINESS_TRANSACTION,
	ERROR,
	INFRASTRUCTURE,
	NODE_HEALTH_TRANSACTION_PERFORMANCE,
	JMX,
	BACKEND,
	APPLICATION_DIAGNOSTIC_DATA,
	INFORMATION_POINT,
	OTHER,
	EUMPAGES,
	EUMAJAXREQUESTS,
	EUMIFRAMES,
	EUMVIRTUALPAGES,
	EUMSYNTHETIC,
	MOBILE_NETWORK_REQUESTS,
	MOBILE_APPLICATION,
	SERVICEENDPOINTS,
	DB_SERVER,
	SIM,
	NETVIZ

	;

}
