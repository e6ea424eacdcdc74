package com.appdynamics.eventsvc;

import com.appdynamics.eventsvc.dto.RequestWrapper;
import com.appdynamics.eventsvc.dto.UserComment;
import com.appdynamics.eventsvc.shared.ESQueryStringFunc;
import com.appdynamics.eventsvc.shared.EventServiceException;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Archives and removes request segments (snapshots) in the event service. Implementations are
 * provided by the event service client and found through {@link java.util.ServiceLoader}.
 */
public interface RequestSegmentDataHandler {

    void archive(RequestWrapper<ESQueryStringFunc> request, UserComment userComment);

    void delete(RequestWrapper<ESQueryStringFunc> request, boolean archivedOnly);

    void updateRetention(Map<String, String> accessKeysByGlobalAccountName, String retentionDays)
            throws EventServiceException;

    void shutdown(long timeout, TimeUnit unit) throws InterruptedException;
}
