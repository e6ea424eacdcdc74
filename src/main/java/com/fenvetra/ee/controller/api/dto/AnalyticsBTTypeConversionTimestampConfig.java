/*
 * Persistent record that ties a config change timestamp to an application and an account.
 */
package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class AnalyticsBTTypeConversionTimestampConfig extends
		APersistentObject {
	private static final long serialVersionUID = 1L;
	/**
	 * These boxed Long fields may be null. Assigning a getter result to a long unboxes it and
	 * throws NullPointerException when the field is unset.
	 */
	private Long configChangeTimestamp;
	private Long applicationId;
	private Long accountId;
	
    /**
     * The no-argument constructor leaves all three fields null.
     */
    public AnalyticsBTTypeConversionTimestampConfig() {
    }
    
	public Long getConfigChangeTimestamp() {
		return configChangeTimestamp;
	}
	public void setConfigChangeTimestamp(Long configChangeTimestamp) {
		this.configChangeTimestamp = configChangeTimestamp;
	}
	public Long getApplicationId() {
		return applicationId;
	}
	public void setApplicationId(Long applicationId) {
		this.applicationId = applicationId;
	}
	public Long getAccountId() {
		return accountId;
	}
	public void setAccountId(Long accountId) {
		this.accountId = accountId;
	}
	
}
