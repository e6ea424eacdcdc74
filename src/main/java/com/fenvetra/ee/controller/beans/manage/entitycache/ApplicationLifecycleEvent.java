/*
 * Event naming the application ids affected by a lifecycle change, either one application of an
 * account or a bulk set, and always handled synchronously.
 */
package com.fenvetra.ee.controller.beans.manage.entitycache;

import com.fenvetra.ee.controller.beans.events.AEvent;
import com.fenvetra.ee.controller.beans.events.ApplicationMetricTreeEventType;

import java.util.Collections;
import java.util.Set;

public class ApplicationLifecycleEvent extends AEvent{
    private final Set<Long> appIds;

    public ApplicationLifecycleEvent(ApplicationMetricTreeEventType type, long accountId, long appId) {
        super(type, accountId, appId);
        this.appIds = Collections.singleton(appId);

    }
    
    public ApplicationLifecycleEvent(ApplicationMetricTreeEventType type, Set<Long> appIds) {
        super(type, -1, 0L);
        // The bulk form has no account (-1) and replaces a null set with an empty one, so
        // getAppIds never returns null.
        if (appIds == null) {
            this.appIds = Collections.emptySet();
        } else {
            this.appIds = appIds;
        }
    }

    public boolean handleSynchronously() {
        return true;
    }

    public Set<Long> getAppIds() {
        return appIds;
    }

    @Override
    public String toString() {
        return super.toString() + ", app Ids: " + getAppIds();
    }
}
