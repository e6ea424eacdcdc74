/*
 * Describes one injection rule: the method to instrument, how its output stream is reached,
 * whether to act at method start, header options, and which business transactions it targets.
 */
package com.appdynamics.ui.api.apm.config.userExperienceAppIntegration.jsAgentInjectionConfig;

import com.appdynamics.ui.api.apm.config.shared.UiMethodInvocationDataGathererConfig;
import com.appdynamics.ui.api.apm.config.shared.UiPojoMethodDefinition;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class UiEumInjectionRule {

    public String name;

    public boolean isEnabled;

    public UiPojoMethodDefinition instrumentationMethod;

    public UiMethodInvocationDataGathererConfig outputStreamPointer;

    public String outputStreamMethodName;

    public boolean executeOnMethodBegin;

    public boolean injectHeader;

    public String headerPrefix;

    public boolean targetsAllBTs;

    /**
     * A primitive long array of business transaction ids, the same type as the id of
     * UiSimpleBusinessTransaction.
     */
    public long[] targetBTIDs;

    public long id;

    public int version;

}
