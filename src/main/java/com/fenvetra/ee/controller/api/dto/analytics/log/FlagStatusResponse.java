/*
 * Serializable response carrying a single Boolean flag, which stays null until setFlagStatus is
 * called.
 */
package com.fenvetra.ee.controller.api.dto.analytics.log;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;

@UiCodeGen
@TSCodeGen(exclude = true)
@AS3CodeGen(exclude = true)
public class FlagStatusResponse implements Serializable
{

    private static final long serialVersionUID = 1L;
    private Boolean flagStatus;

    public Boolean getFlagStatus()
    {
        return this.flagStatus;
    }

    public void setFlagStatus(final Boolean flagStatus)
    {
        this.flagStatus = flagStatus;
    }

    @Override
    public String toString()
    {
        // Boolean.toString takes a primitive, so the flag must be set first; unboxing null throws
        // NullPointerException.
        return Boolean.toString(this.flagStatus);
    }
}
