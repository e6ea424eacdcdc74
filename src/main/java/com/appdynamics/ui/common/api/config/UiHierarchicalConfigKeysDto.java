/*
 * Pairs a source and a destination configuration key, both of the same key type.
 */
package com.appdynamics.ui.common.api.config;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
public class UiHierarchicalConfigKeysDto {
    public UiHierarchicalConfigKey src;
    public UiHierarchicalConfigKey dest;
}
