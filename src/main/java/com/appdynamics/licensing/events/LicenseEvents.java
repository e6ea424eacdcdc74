/*
 * Registers an analytics account manager bean to receive licence events.
 */
package com.appdynamics.licensing.events;

import com.fenvetra.ee.controller.beans.analytics.account.AnalyticsAccountManagerBean;

public interface LicenseEvents {

    void register(AnalyticsAccountManagerBean analyticsAccountManagerBean);
}
