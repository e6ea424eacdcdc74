/*
 * Pairs a mobile app version and device with a crash rate value, with no logic beyond accessors.
 */
package com.fenvetra.ee.controller.api.dto.ui;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude=true)
@UiCodeGen
@TSCodeGen(exclude=true)
public class EUMMobileCrashRate
{
    private String mobileAppVersion;
    private String device;
    /**
     * A primitive double, so an unset rate reads as 0.0 and cannot be told apart from a real zero.
     * Nothing bounds its range.
     */
    private double rate;

    public String getMobileAppVersion()
    {
        return mobileAppVersion;
    }

    public void setMobileAppVersion(String mobileAppVersion)
    {
        this.mobileAppVersion = mobileAppVersion;
    }

    public String getDevice()
    {
        return device;
    }

    public void setDevice(String device)
    {
        this.device = device;
    }

    public double getRate()
    {
        return rate;
    }

    public void setRate(double rate)
    {
        this.rate = rate;
    }
}
