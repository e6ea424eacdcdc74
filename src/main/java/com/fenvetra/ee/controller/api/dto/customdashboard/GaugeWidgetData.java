/*
 * Holds gauge series as a two-dimensional array, null until set, whose layout is decided by the
 * code that fills it. The getter and setter pass the same array reference through.
 */
package com.fenvetra.ee.controller.api.dto.customdashboard;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@AS3CodeGen(exclude = true)
@TSCodeGen(exclude = true)
public class GaugeWidgetData {

    
    GaugeSeriesData [][] gaugeSeriesData;
    
    public GaugeSeriesData [][] getGaugeSeriesData(){
        
        return gaugeSeriesData;
    }
    
    public void setGaugeSeriesData(GaugeSeriesData [][] gaugeSeriesData){
        this.gaugeSeriesData = gaugeSeriesData;
    }
}
