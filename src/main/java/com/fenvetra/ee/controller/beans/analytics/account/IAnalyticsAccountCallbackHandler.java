package com.fenvetra.ee.controller.beans.analytics.account;

// NOTE: This interface is intended to be implemented.  One or more IAnalyticsAccountCallbackHandler can be added
// by initializeAnalyticsAccountCallbackHandlers()
public interface IAnalyticsAccountCallbackHandler {
    /**
     * Called once per account after a successful create or update with the event service.
     */
    public void onCreatedOrUpdated(String globalAccountName, String accesskey);
}
