/*
 * Immutable record of one registration attempt: the app id, whether it ended in SUCCESS, and the
 * clock time it was recorded.
 */
package com.fenvetra.ee.controller.beans.eumcloud;

public class EUMCloudRegistrationResult {
    final long appId;
    final boolean success;
    final long timestampMS;

    public EUMCloudRegistrationResult(long appId, boolean success, long timestampMS) {
        super();
        this.appId = appId;
        this.success = success;
        this.timestampMS = timestampMS;
    }

    public long getAppId() {
        return appId;
    }

    public boolean isSuccess() {
        return success;
    }

    public long getTimestampMS() {
        return timestampMS;
    }
}
