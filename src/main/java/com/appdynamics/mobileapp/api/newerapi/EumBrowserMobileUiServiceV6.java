/*
 * Empty interface that declares no members.
 */
package com.appdynamics.mobileapp.api.newerapi;

public interface EumBrowserMobileUiServiceV6 {
}
