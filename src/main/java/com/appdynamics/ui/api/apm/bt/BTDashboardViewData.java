/*
 * Adds a single BusinessTransaction to the state inherited from AAppViewData; the field is null
 * until setBusinessTransaction is called, and the class has no other logic.
 */
package com.appdynamics.ui.api.apm.bt;

import com.appdynamics.ui.api.apm.app.AAppViewData;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;

@UiCodeGen
@TSCodeGen(exclude = true)
public class BTDashboardViewData extends AAppViewData {

	private BusinessTransaction businessTransaction;

	public BusinessTransaction getBusinessTransaction() {
		return businessTransaction;
	}

	public void setBusinessTransaction(BusinessTransaction businessTransaction) {
		this.businessTransaction = businessTransaction;
	}
}
