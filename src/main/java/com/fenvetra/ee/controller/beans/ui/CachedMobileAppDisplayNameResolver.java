/*
 * Fills in the display name on mobile data from its mobile app id. The mobile application manager
 * is asked only the first time an id is seen by this resolver instance, and later requests for
 * that id are served from a map the resolver keeps.
 */
package com.fenvetra.ee.controller.beans.ui;

import com.fenvetra.ee.controller.api.dto.MobileApplication;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileCommonData;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.model.IMobileApplicationManagerInternal;

import java.util.Map;
import java.util.TreeMap;

public class CachedMobileAppDisplayNameResolver
{
    final IMobileApplicationManagerInternal mobileAppMgr;

    /**
     * Cache to avoid repetitive queries for the same app id
     */
    final Map<Long, String> mobileAppIdToDisplayNameCache = new TreeMap<Long, String>();

    public CachedMobileAppDisplayNameResolver(IMobileApplicationManagerInternal mobileAppMgr)
    {
        this.mobileAppMgr = mobileAppMgr;
    }

    public void resolveAndSetMobileAppDisplayName(EUMMobileCommonData data) throws ServerException
    {
        // Data without an app id is left untouched, with no lookup and no cache entry.
        if (data == null || data.getMobileAppId() == null)
        {
            return;
        }

        long mobileAppId = data.getMobileAppId();
        String displayName = mobileAppIdToDisplayNameCache.get(mobileAppId);

        if (displayName == null)
        {
            // Display Name not found, lets look up the MobileApp

            MobileApplication mobileApp = mobileAppMgr.getMobileApplicationById(mobileAppId);

            // An unknown app id leaves the display name unset and caches nothing, so the next call
            // for that id queries the manager again.
            if (mobileApp == null)
            {
                return;
            }

            displayName = mobileApp.getName();
            // Cache look-up result
            mobileAppIdToDisplayNameCache.put(mobileAppId, displayName);
        }

        data.setMobileAppDisplayName(displayName);
    }
}
