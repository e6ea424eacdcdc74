/*
 * Holds two lists of geo dashboard list items for sub-locations, one named rumItems and one
 * holding synthetic items.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.web;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.List;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMWebGeoDashboardSubLocationsData {
    public List<EUMWebGeoDashboardListItem> rumItems;
    public List<EUMWebGeoDashboardListItem> syntheticItems;
}
