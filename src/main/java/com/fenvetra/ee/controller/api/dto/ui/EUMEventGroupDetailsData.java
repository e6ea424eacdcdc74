/*
 * Holds the detail view of an event group: the owning application's id, a block of text and an
 * array of name-value pairs for further properties. It is a mutable bean with only a default
 * constructor.
 */
package com.fenvetra.ee.controller.api.dto.ui;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.NameValuePair;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMEventGroupDetailsData {
    /**
     * Primitive, so it reads 0 until set, while the text and the property array read null.
     */
    private long applicationId;
    private String eventGroupText;
    private NameValuePair[] additionalProperties;
    
    
	public long getApplicationId() {
		return applicationId;
	}
	public void setApplicationId(long applicationId) {
		this.applicationId = applicationId;
	}
	public String getEventGroupText() {
		return eventGroupText;
	}
	public void setEventGroupText(String eventGroupText) {
		this.eventGroupText = eventGroupText;
	}
	public NameValuePair[] getAdditionalProperties() {
		return additionalProperties;
	}
	/**
	 * Keeps the caller's array itself, not a copy, so later changes to that array show through the
	 * getter.
	 */
	public void setAdditionalProperties(NameValuePair[] additionalProperties) {
		this.additionalProperties = additionalProperties;
	}
}
