/*
 * Declares no members, so it behaves exactly like IncludeNamingRuleCriteria while being a separate
 * annotated type.
 */
package com.appdynamics.ui.api.eum.web.configuration;

import com.appdynamics.ui.api.eum.common.configuration.IncludeNamingRuleCriteria;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class BasePageIncludeNamingRuleCriteria extends IncludeNamingRuleCriteria
{
}
