package com.appdynamics.metricbrowser.constant;

import com.fenvetra.ee.controller.beans.events.AEvent;
import com.fenvetra.ee.controller.beans.events.ApplicationMetricTreeEventType;

/**
 * A mobile application was added, renamed or deleted; the name is null for a deletion.
 */
public class MobileApplicationMetricTreeEvent extends AEvent {

    private final String mobileApplicationPath;
    private final String mobileApplicationName;

    public MobileApplicationMetricTreeEvent(ApplicationMetricTreeEventType type, long accountId, long applicationId,
                                            String mobileApplicationPath, String mobileApplicationName) {
        super(type, accountId, applicationId);
        this.mobileApplicationPath = mobileApplicationPath;
        this.mobileApplicationName = mobileApplicationName;
    }

    public String getMobileApplicationPath() {
        return mobileApplicationPath;
    }

    public String getMobileApplicationName() {
        return mobileApplicationName;
    }
}
