// Stand-in for the licence service of the metadata services, which is not available: no account has a licensed module.
package com.appdynamics.controller.mds.license.standin;

import com.appdynamics.controller.mds.license.LicenseLimitResourceBridge;

/**
 * Grants no licence limit: the account has no APM licence module.
 */
public class RefusingLicenseLimitResourceBridge implements LicenseLimitResourceBridge {

    @Override
    public boolean hasAccountApmLicenseModule() {
        return false;
    }
}
