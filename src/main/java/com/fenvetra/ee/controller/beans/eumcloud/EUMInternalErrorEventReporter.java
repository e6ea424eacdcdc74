/*
 * Collects EUM communication errors for one application in memory and turns them into a single
 * summary event. reportCommunicationError groups messages by exception class plus an optional
 * sub-category and caps both the number of groups and, roughly, the text per group.
 * dispatchSummaryEvent copies and clears the map under the same lock, then sends one ERROR event
 * through the given receiver. Both methods return at once when the flag for internal error events
 * is off.
 */
package com.fenvetra.ee.controller.beans.eumcloud;

import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.NotificationSeverity;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.agent.event.IEventReceiver;
import com.fenvetra.ee.events.AgentEventData;
import com.fenvetra.ee.util.logging.ILogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class EUMInternalErrorEventReporter {
    /**
     * Once 5 categories exist, every further report is dropped, including reports for categories
     * already present.
     */
    private static final int MAX_ERROR_TYPE = 5;
    /**
     * The length is checked before appending, so a group can overshoot by one entry, e.g. 1000
     * chars plus a 200-char entry gives 1200.
     */
    private static final int MAX_ERROR_MESSAGE_LENGTH_PER_TYPE = 1024;

    private ControllerFlags.DTO controllerFlags;
    private final long applicationId;
    private Map<String,StringBuilder> errors;

    EUMInternalErrorEventReporter(ControllerFlags.DTO controllerFlags, long applicationId) {
        this.controllerFlags = controllerFlags;
        this.applicationId = applicationId;
        this.errors = new HashMap<String, StringBuilder>();
    }

    void reportCommunicationError(Throwable t, String subCategory, String message) {
        if (!controllerFlags.isEumInternalErrorEventEnabled()) {
            return;
        }
        synchronized(this) {
            if (errors.size() < MAX_ERROR_TYPE) {
                // For example, an IOException with sub-category "upload" is keyed
                // "java.io.IOException|upload", and with a null sub-category it is keyed just by
                // the class name.
                String category = t.getClass().getName() + (subCategory != null ? '|' + subCategory : "");
                StringBuilder messageBuilder = errors.get(category);
                if (messageBuilder == null) {
                    messageBuilder = new StringBuilder();
                    errors.put(category, messageBuilder);
                }
                if (messageBuilder.length() < MAX_ERROR_MESSAGE_LENGTH_PER_TYPE) {
                    messageBuilder.append(t.toString()).append("::").append(message).append("\n");
                }
            }
        }
    }



    void dispatchSummaryEvent(IEventReceiver eventReceiver, ILogger iLogger) {
        if (!controllerFlags.isEumInternalErrorEventEnabled()) {
            return;
        }
        try {
            HashMap<String, String> clonedErrors;
            synchronized (this) {
                if (errors.isEmpty()) {
                    return;
                }

                // Copying to plain strings and clearing under the lock lets sending run outside
                // it, while new reports start a fresh batch.
                clonedErrors = new HashMap<String, String>();
                for (String type : errors.keySet()) {
                    clonedErrors.put(type, errors.get(type).toString());
                }
                errors.clear();
            }
            AgentEventData event = new AgentEventData(System.currentTimeMillis(), NotificationSeverity.ERROR,
                    EventType.EUM_INTERNAL_ERROR, clonedErrors, "EUM Internal Errors");
            List<AgentEventData> events = new ArrayList<AgentEventData>(1);
            events.add(event);
            eventReceiver.saveEvents(events, applicationId, 0L, 0L, iLogger);
            iLogger.info("Posted EUM Internal Error Event [" + event + "]");
        } catch (Exception e) {
            iLogger.info("Error in saving EUM Internal error event ", e);
        }
    }
}
