/*
 * One reported violation: a name, a string map that keys it, the current value and threshold (both
 * nullable Integer), a violation count, and its ViolationType.
 */
package com.appdynamics.ui.api.eum.resourcePerformance;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.Map;

@UiCodeGen
@TSCodeGen(
        exclude = true
)
public class Violation {
        public String name;
        public Map<String,String> violationKey;
        public Integer currentValue;
        public Integer threshold;
        public int violationCount;
        public ViolationType type;
}
