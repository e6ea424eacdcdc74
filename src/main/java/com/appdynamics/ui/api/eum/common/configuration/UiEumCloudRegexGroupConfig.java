/*
 * Pairs a regular expression string with an integer array of groups.
 */
package com.appdynamics.ui.api.eum.common.configuration;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
public class UiEumCloudRegexGroupConfig {
    public String regexp;
    public int[] groups;
}
