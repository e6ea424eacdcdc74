/*
 * Adds no members to NamingRuleConfigBase. It is a separate type carrying the UI code-generation
 * annotations for virtual page naming rules.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.web.configuration;

import com.appdynamics.ui.api.eum.common.configuration.NamingRuleConfigBase;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude=true)
public class VirtualPagesConfigData extends NamingRuleConfigBase{

}
