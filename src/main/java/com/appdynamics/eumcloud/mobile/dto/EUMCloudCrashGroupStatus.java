/*
 * Enum of crash group status values; OPEN is its only constant.
 */
package com.appdynamics.eumcloud.mobile.dto;

public enum EUMCloudCrashGroupStatus {
    OPEN;
}
