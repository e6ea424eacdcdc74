/*
 * Adds five code-event search criteria, event id, file name, function name, exception name and
 * group id, to the shared mobile filter fields inherited from CommonMobileFilterData. Each one is
 * a SearchParameter reference passed through its getter and setter without copying.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.mobile;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.dto.filter.CommonMobileFilterData;
import com.appdynamics.ui.controllerWeb.dto.filter.SearchParameter;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMMobileCodeEventFilterData extends CommonMobileFilterData {

    /**
     * Each criterion stays null until set; nothing here checks which ones are present.
     */
    private SearchParameter eventId;
    private SearchParameter fileName;
    private SearchParameter functionName;
    private SearchParameter exceptionName;
    private SearchParameter groupId;

    public SearchParameter getEventId() {
        return eventId;
    }

    public void setEventId(SearchParameter eventId) {
        this.eventId = eventId;
    }

    public SearchParameter getFileName() {
        return fileName;
    }

    public void setFileName(SearchParameter fileName) {
        this.fileName = fileName;
    }

    public SearchParameter getFunctionName() {
        return functionName;
    }

    public void setFunctionName(SearchParameter functionName) {
        this.functionName = functionName;
    }

    public SearchParameter getExceptionName() {
        return exceptionName;
    }

    public void setExceptionName(SearchParameter exceptionName) {
        this.exceptionName = exceptionName;
    }

    public SearchParameter getGroupId() {
        return groupId;
    }

    public void setGroupId(SearchParameter groupId) {
        this.groupId = groupId;
    }
}
