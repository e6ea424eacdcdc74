/*
 * Session details DTO that adds only an array of screen view details to the inherited mobile
 * session fields.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.mobile;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMMobileSessionDetailsData extends EUMMobileSessionDetailsBase {

  public EUMMobileScreenViewDetailsData[] screenViews;
}
