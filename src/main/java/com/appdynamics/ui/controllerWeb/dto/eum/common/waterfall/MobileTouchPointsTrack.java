/*
 * Holds one touch point as two doubles, xRelative and yRelative, both 0.0 until set.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.common.waterfall;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class MobileTouchPointsTrack {

    public double xRelative;
    public double yRelative;

}
