/*
 * Adds no fields or behaviour to DashboardGraphWidgetUIState and differs only in its JAXB root
 * element name, STREAMING_GRAPH, which selects it during XML mapping.
 */
package com.fenvetra.ee.controller.api.dto.customdashboard;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import javax.xml.bind.annotation.XmlRootElement;

@AS3CodeGen(exclude = true)
@XmlRootElement(name="STREAMING_GRAPH")
@UiCodeGen
@TSCodeGen(exclude = true)
public class DashboardStreamingGraphWidgetUIState extends DashboardGraphWidgetUIState {

}
