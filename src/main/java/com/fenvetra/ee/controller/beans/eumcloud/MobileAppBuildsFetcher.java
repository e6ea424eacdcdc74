/*
 * Lists one application's mobile app builds from the EUM client and maps each into the UI build
 * DTO, keeping only the build id, app name and version. The client, the credentials and the
 * application info are fixed at construction and used on each fetch.
 */
package com.fenvetra.ee.controller.beans.eumcloud;

import com.appdynamics.eum.client.EUMClient;
import com.appdynamics.eum.credentials.Credentials;
import com.appdynamics.eum.dto.mobile.EUMMobileAppBuild;
import com.appdynamics.eum.dto.mobile.EUMMobileAppBuilds;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileMobileAppBuildData;

import java.util.ArrayList;
import java.util.List;

class MobileAppBuildsFetcher {

    private final EUMClient eumClient;
    private final Credentials credentials;
    private final RegisteredApplicationInfo regAppInfo;

    public MobileAppBuildsFetcher(EUMClient eumClient, Credentials credentials, RegisteredApplicationInfo regAppInfo) {
        this.eumClient = eumClient;
        this.credentials = credentials;
        this.regAppInfo = regAppInfo;
    }

    /**
     * platform and mobileAppName go to the client unchanged, together with this application's key;
     * every returned build is kept, and any exception from the client reaches the caller.
     */
    public List<EUMMobileMobileAppBuildData> fetchMobileAppBuildsWithoutDysm(String platform, String mobileAppName) throws Exception {
        EUMMobileAppBuilds mobileAppBuilds = eumClient.fetchMobileAppBuilds(credentials, regAppInfo.getApplicationKey(), platform, mobileAppName);
        // Both the response and its build list are checked, so a missing list is treated like no
        // response.
        if (mobileAppBuilds != null && mobileAppBuilds.mobileAppBuilds != null) {
            List<EUMMobileMobileAppBuildData> mobileAppBuildDataList = new ArrayList<>();
            for (EUMMobileAppBuild build : mobileAppBuilds.mobileAppBuilds) {
                EUMMobileMobileAppBuildData mobileAppBuildData = new EUMMobileMobileAppBuildData();
                mobileAppBuildData.setBuildGuid(build.mobileAppBuildId);
                mobileAppBuildData.setMobileAppName(build.mobileAppName);
                mobileAppBuildData.setMobileAppVersion(build.mobileAppVersion);
                mobileAppBuildDataList.add(mobileAppBuildData);
            }

            return mobileAppBuildDataList;
        }
        // Returns null, not an empty list, when nothing came back, so callers must handle null.
        return null;
    }
}
