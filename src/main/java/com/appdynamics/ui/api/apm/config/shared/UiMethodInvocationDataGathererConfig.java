/*
 * Describes one data gatherer: its kind, a name, a position or return-value flag, and a
 * transformer for the gathered object.
 */
package com.appdynamics.ui.api.apm.config.shared;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class UiMethodInvocationDataGathererConfig {
    public String analyticsType;
    public UiMethodInvocationDataGathererConfigType gathererType;
    public String name;
    public int position;
    public boolean isReturnValue;
    public UiObjectDataTransformer objectDataTransformer;
    /**
     * This id is a boxed Long, so unlike the primitive ids elsewhere it can be null.
     */
    public Long id;
    public int version;
}
