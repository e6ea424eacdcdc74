/*
 * Immutable pair of visibility and enablement flags, built only through createConfig.
 */
package com.appdynamics.ui.common.api.feature;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude=true)
public class UIFeatureConfig {
	private boolean visible;
	private boolean enabled;
	
	public static UIFeatureConfig createConfig(final boolean visible, final boolean enabled) {
		return new UIFeatureConfig(visible, enabled);
	}
	
	/**
	 * True only when both flags hold, so createConfig(true, false) gives false.
	 */
	public boolean isShownInNav() {
		return enabled && visible;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	/**
	 * Private, so createConfig is the only way to build one.
	 */
	private UIFeatureConfig(final boolean visible, final boolean enabled) {
		this.visible = visible;
		this.enabled = enabled;
	}
}
