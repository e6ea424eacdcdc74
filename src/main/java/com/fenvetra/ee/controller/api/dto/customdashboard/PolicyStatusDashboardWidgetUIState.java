/*
 * UI state of a status-light widget. It ties one application and one policy template by id, adds a
 * title, and inherits shared data widget state.
 */
package com.fenvetra.ee.controller.api.dto.customdashboard;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * When marshalled with JAXB, instances appear under the root element name STATUS_LIGHT.
 */
@XmlRootElement(name = "STATUS_LIGHT")
@UiCodeGen
@TSCodeGen(exclude=true)
@AS3CodeGen(exclude=true)
public class PolicyStatusDashboardWidgetUIState extends ACustomDashboardDataWidgetUIState 
{
	/**
	 * Primitive long ids default to 0 when never set, so an unset id cannot be told apart from 0.
	 */
	private long applicationId;
	private long policyTemplateId;
	private String title;
	
	public long getApplicationId() {
		return applicationId;
	}
	public void setApplicationId(long applicationId) {
		this.applicationId = applicationId;
	}
	public long getPolicyTemplateId() {
		return policyTemplateId;
	}
	public void setPolicyTemplateId(long policyTemplateId) {
		this.policyTemplateId = policyTemplateId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}

	
	
}
