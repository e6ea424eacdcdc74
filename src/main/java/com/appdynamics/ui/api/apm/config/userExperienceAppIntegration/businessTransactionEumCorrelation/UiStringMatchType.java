/*
 * Lists the kinds of string comparison a UiSimpleStringMatch can name. The order of the constants
 * fixes their ordinal values.
 */
package com.appdynamics.ui.api.apm.config.userExperienceAppIntegration.businessTransactionEumCorrelation;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@TSCodeGen(exclude = true)
@UiCodeGen
public enum UiStringMatchType {
  STARTSWITH,
  ENDSWITH,
  CONTAINS,
  EQUALS,
  REGEX,
  INLIST,
  NOT_EMPTY
}
