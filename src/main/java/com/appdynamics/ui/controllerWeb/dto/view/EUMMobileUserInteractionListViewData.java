/*
 * Declares a mobile user-interaction list view type that adds no members and carries only the
 * state it inherits from AMobileViewData.
 */
package com.appdynamics.ui.controllerWeb.dto.view;

import com.appdynamics.ui.api.eum.mobile.AMobileViewData;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMMobileUserInteractionListViewData extends AMobileViewData {
}
