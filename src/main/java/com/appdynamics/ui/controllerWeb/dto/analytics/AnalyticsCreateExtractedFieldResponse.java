/*
 * Collects one AnalyticsCreateField per call to addCreateField. The list starts empty and keeps
 * insertion order and duplicates, and the getter returns the same list object, not a copy.
 */
package com.appdynamics.ui.controllerWeb.dto.analytics;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.ArrayList;
import java.util.List;

@UiCodeGen
@TSCodeGen(exclude = true)
public class AnalyticsCreateExtractedFieldResponse
{
    private List<AnalyticsCreateField> analyticsCreateFieldList = new ArrayList<>();

    public void addCreateField(AnalyticsCreateField createField)
    {
        this.analyticsCreateFieldList.add(createField);
    }

    public List<AnalyticsCreateField> getAnalyticsCreateFieldList() {
        return analyticsCreateFieldList;
    }
}
