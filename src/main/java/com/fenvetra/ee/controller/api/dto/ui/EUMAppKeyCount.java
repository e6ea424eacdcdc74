/*
 * Holds two separate int counts, one for web and one for mobile, as a plain mutable bean. Both
 * start at zero, and nothing checks them for negative values.
 */
package com.fenvetra.ee.controller.api.dto.ui;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMAppKeyCount {
    private int webCount;
    private int mobileCount;

    public int getWebCount() {
		return webCount;
	}
	public void setWebCount(int webCount) {
		this.webCount = webCount;
	}
	public int getMobileCount() {
		return mobileCount;
	}
	public void setMobileCount(int mobileCount) {
		this.mobileCount = mobileCount;
	}

}
