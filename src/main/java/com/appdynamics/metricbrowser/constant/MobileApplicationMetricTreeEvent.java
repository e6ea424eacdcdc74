/*
 * Carries a mobile application's metric tree path and its name on top of the base event's type,
 * account and application. Both are set once in the constructor and read through getters.
 */
package com.appdynamics.metricbrowser.constant;

import com.fenvetra.ee.controller.beans.events.AEvent;
import com.fenvetra.ee.controller.beans.events.ApplicationMetricTreeEventType;
import com.fenvetra.ee.controller.api.dto.ContainerMetricTreeItem;

import java.util.List;

/**
 * A mobile application was added, renamed or deleted; the name is null for a deletion.
 */
public class MobileApplicationMetricTreeEvent extends AEvent {

    /**
     * Kept exactly as passed, without a copy or wrapper, so a caller that changes the list
     * afterwards changes what handlers see.
     */
    private final List<ContainerMetricTreeItem> mobileApplicationPath;
    private final String mobileApplicationName;

    public MobileApplicationMetricTreeEvent(ApplicationMetricTreeEventType type, long accountId, long applicationId,
                                            List<ContainerMetricTreeItem> mobileApplicationPath, String mobileApplicationName) {
        super(type, accountId, applicationId);
        this.mobileApplicationPath = mobileApplicationPath;
        this.mobileApplicationName = mobileApplicationName;
    }

    public List<ContainerMetricTreeItem> getMobileApplicationPath() {
        return mobileApplicationPath;
    }

    public String getMobileApplicationName() {
        return mobileApplicationName;
    }
}
