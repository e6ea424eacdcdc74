/*
 * Contract for recording a last-used time per application id and polling the recorded times back
 * as a map.
 */
package com.fenvetra.ee.controller.beans.manage.entitycache;

import java.util.Map;

public interface IApplicationDiagnosticDataCache {

    void setLastUsedTime(long applicationId, long lastUsedTime);

    Map<Long,Long> pollLastUsedTimes();

}
