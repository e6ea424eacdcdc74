/*
 * Pairs a data gatherer config with a UiStringMatch condition. The id is a boxed Long, so it can
 * be null.
 */
package com.appdynamics.ui.api.apm.config.shared;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class UiMethodInvocationDataMatchCondition {

    public UiMethodInvocationDataGathererConfig methodInvocationDataGathererConfig;
    public UiStringMatch stringMatch;
    public Long id;
}
