/*
 * Extends the base widget with an issue id, a filter id and three arrays of field names to show.
 * The constructor fixes the type to ISSUE_TRACKING, so the widget serializes under the name that
 * Widget maps back to this class.
 */
package com.fenvetra.ee.controller.api.dto.customdashboard.v2;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * A widget showing an issue or an issue filter of the issue tracker, with the fields to show.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class IssueTrackingWidget extends Widget {
    /**
     * Own serialization version, separate from Widget's.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Both ids are primitive and default to 0; this class does not decide which one applies when
     * both are set.
     */
    private long issueId;
    private long filterId;
    /**
     * The field-name arrays are stored and returned by reference and may be null, so changes a
     * caller makes to an array show through this widget.
     */
    private String[] detailFields;
    private String[] peopleFields;
    private String[] dateFields;

    public long getIssueId() {
        return issueId;
    }

    public void setIssueId(long issueId) {
        this.issueId = issueId;
    }

    public long getFilterId() {
        return filterId;
    }

    public void setFilterId(long filterId) {
        this.filterId = filterId;
    }

    public String[] getDetailFields() {
        return detailFields;
    }

    public void setDetailFields(String[] detailFields) {
        this.detailFields = detailFields;
    }

    public String[] getPeopleFields() {
        return peopleFields;
    }

    public void setPeopleFields(String[] peopleFields) {
        this.peopleFields = peopleFields;
    }

    public String[] getDateFields() {
        return dateFields;
    }

    public void setDateFields(String[] dateFields) {
        this.dateFields = dateFields;
    }

    public IssueTrackingWidget() {
        super();
        // Keeps the JSON type id in step with the class; Jackson may set the type again from the
        // input after construction.
        setType(WidgetType.ISSUE_TRACKING);
    }
}
