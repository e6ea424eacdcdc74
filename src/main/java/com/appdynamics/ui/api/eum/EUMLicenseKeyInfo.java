/*
 * Carries one flag, sent to the UI, telling whether a valid EUM license key exists.
 */
package com.appdynamics.ui.api.eum;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMLicenseKeyInfo {
    /**
     * A primitive that starts as false, so an object that is never set reads as having no valid
     * key.
     */
    private boolean validLicenseKey;

    public boolean isValidLicenseKey() {
        return validLicenseKey;
    }

    public void setValidLicenseKey(boolean validLicenseKey) {
        this.validLicenseKey = validLicenseKey;
    }
}
