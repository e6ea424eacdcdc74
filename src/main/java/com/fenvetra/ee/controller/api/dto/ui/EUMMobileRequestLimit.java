/*
 * Holds a flag and four int counts about request limits for an EUM app and a mobile app, each set
 * and read on its own. The flag is not derived from the counts or limits here, so a caller must
 * set it to agree with them. Unset counts read as 0 and the flag reads as false.
 */
package com.fenvetra.ee.controller.api.dto.ui;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMMobileRequestLimit {

    private boolean    isExceeded;

    /**
     * Limits and counts are plain ints with no range check, so negative values are stored as
     * given.
     */
    private int perEumAppLimit;

    private int perMobileAppLimit;

    private int    numOfAddsForMobileApp;
    private int    numOfAddsForEumApp;


    public boolean getIsExceeded() {
        return isExceeded;
    }

    public void setIsExceeded(boolean isExceeded) {
        this.isExceeded = isExceeded;
    }

    public int getPerEumAppLimit() {
        return perEumAppLimit;
    }

    public void setPerEumAppLimit(int perEumAppLimit) {
        this.perEumAppLimit = perEumAppLimit;
    }

    public int getNumOfAddsForMobileApp() {
        return numOfAddsForMobileApp;
    }

    public void setNumOfAddsForMobileApp(int numOfAddsForApp) {
        this.numOfAddsForMobileApp = numOfAddsForApp;
    }

    public int getPerMobileAppLimit() {
        return perMobileAppLimit;
    }

    public int getNumOfAddsForEumApp() {
        return numOfAddsForEumApp;
    }

    public void setPerMobileAppLimit(int perMobileAppLimit) {
        this.perMobileAppLimit = perMobileAppLimit;
    }

    public void setNumOfAddsForEumApp(int numOfAddsForEumApp) {
        this.numOfAddsForEumApp = numOfAddsForEumApp;
    }

}
