/*
 * Holds a set of event groups together with a totalCount. The count is stored separately from the
 * array, so it is not tied to groups.length and can differ from it.
 */
package com.fenvetra.ee.controller.api.dto.ui;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMEventGroups {
    private EUMEventGroupData[] groups;
    private int totalCount;


    /**
     * Starts with an empty array and a count of 0 instead of null, so callers can iterate groups
     * without a null check.
     */
    public EUMEventGroups(){
        this(new EUMEventGroupData[0], 0);
    }
    public EUMEventGroups(EUMEventGroupData[] groups, int totalCount) {
        super();
        this.groups = groups;
        // The count is taken as given, not derived from the array length.
        this.totalCount = totalCount;
    }

    public EUMEventGroupData[] getGroups() {
        return groups;
    }
    
    public int getTotalCount()	{
    	return totalCount;
    }


	public void setGroups(EUMEventGroupData[] groups) {
		this.groups = groups;
	}
	
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
}
