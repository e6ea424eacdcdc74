/*
 * List-view payload pairing incident rows with the application they belong to.
 */
package com.appdynamics.ui.common.api.incidents;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.common.api.entity.EntityBasedListViewData;

@UiCodeGen
@TSCodeGen(exclude=true)
public class IncidentListViewData extends EntityBasedListViewData {
	/**
	 * Starts as an empty array, though setIncidents can replace it with null.
	 */
	private IncidentListItem incidents[];
    /**
     * Stays -1 until setApplicationId is called, so a plain instance never reports a real
     * application.
     */
    private long applicationId = -1;
	
	public IncidentListViewData() {
		this.incidents = new IncidentListItem[0]; 
	}
	
	public IncidentListItem[] getIncidents() {
		return incidents;
	}
	
	public void setIncidents(final IncidentListItem[] incidents) {
		this.incidents = incidents;
	}

    public long getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(long applicationId) {
        this.applicationId = applicationId;
    }
}
