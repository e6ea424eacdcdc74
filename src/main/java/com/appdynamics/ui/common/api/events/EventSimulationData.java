/*
 * Holds an array of EventSimulationDataItem that grows one item at a time through add and is read
 * back through getBaseData.
 */
package com.appdynamics.ui.common.api.events;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.EventSimulationDataItem;

import java.util.ArrayList;
import java.util.Arrays;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EventSimulationData {

    EventSimulationDataItem[] baseData;

    /**
     * Leaves baseData null until add is called.
     */
    public EventSimulationData(){
    }

    public EventSimulationData(EventSimulationDataItem[] simData){
        this.baseData = simData;
    }

    /**
     * Copies the current array into a new list, appends the item, and replaces the field with a
     * new array one element longer, so each call costs time in the array's length. A null array
     * starts from an empty list, so the first add on a no-argument instance yields length 1.
     */
    public void add(EventSimulationDataItem baseData){
        ArrayList<EventSimulationDataItem> baseList = this.baseData == null
                ? new ArrayList<EventSimulationDataItem>()
                : new ArrayList<EventSimulationDataItem>(Arrays.asList(this.baseData));
        baseList.add(baseData);
        this.baseData = baseList.toArray(
               new EventSimulationDataItem[baseList.size()]);
    }

    public EventSimulationDataItem[] getBaseData() {
        return baseData;
    }

}
