/*
 * UI state of a list widget, holding a title, a timeline flag and a query on top of the shared
 * data widget UI state it extends.
 */
package com.fenvetra.ee.controller.api.dto.customdashboard;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * When marshalled with JAXB, instances appear under the root element name LIST.
 */
@XmlRootElement(name = "LIST")
@UiCodeGen
@TSCodeGen(exclude=true)
@AS3CodeGen(exclude=true)
public class ListWidgetUIState extends ACustomDashboardDataWidgetUIState {

    private String title;

    /**
     * Boxed Boolean, so an unset flag stays null rather than reading as false.
     */
    private Boolean useTimeline;

    private ListQuery query;

    public ListQuery getQuery() {
        return query;
    }

    public void setQuery(ListQuery query) {
        this.query = query;
    }

    public Boolean getUseTimeline() {
        return useTimeline;
    }

    public void setUseTimeline(Boolean useTimeline) {
        this.useTimeline = useTimeline;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
