// Stand-in for the unavailable event service client: the event service is a separate server that
// also holds request segments (snapshots) sent to it from outside the controller. This stand-in
// runs in the controller's JVM, where no request segment is ever sent to it, so its archive and
// delete requests are checked and match nothing.
package com.appdynamics.eventsvc.memory;

import com.appdynamics.eventsvc.EventService;
import com.appdynamics.eventsvc.RequestSegmentDataHandler;
import com.appdynamics.eventsvc.dto.RequestWrapper;
import com.appdynamics.eventsvc.dto.UserComment;
import com.appdynamics.eventsvc.shared.ESQueryStringFunc;
import com.appdynamics.eventsvc.shared.EventServiceException;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Found by {@link EventService} through {@link java.util.ServiceLoader}.
 */
public class InMemoryRequestSegmentDataHandler implements RequestSegmentDataHandler {

    private static final Logger LOGGER = Logger.getLogger(InMemoryRequestSegmentDataHandler.class.getName());

    @Override
    public void archive(RequestWrapper<ESQueryStringFunc> request, UserComment userComment) {
        run("archive", request);
    }

    @Override
    public void delete(RequestWrapper<ESQueryStringFunc> request, boolean archivedOnly) {
        run("delete", request);
    }

    @Override
    public void updateRetention(Map<String, String> accessKeysByGlobalAccountName, String retentionDays)
            throws EventServiceException {
        int days = InMemoryEventDataHandler.parseRetentionDays(retentionDays);
        LOGGER.log(Level.FINE, "Request segment retention of {0} days for accounts {1}: no request segments are held here",
                new Object[] {days, accessKeysByGlobalAccountName.keySet()});
    }

    @Override
    public void shutdown(long timeout, TimeUnit unit) {
        // Nothing runs in the background here.
    }

    /**
     * Failures are logged and not reported to the caller, as the callers expect of these requests.
     */
    private void run(String operation, RequestWrapper<ESQueryStringFunc> request) {
        try {
            // The query is read and parsed as the event service would; no request segment is held
            // here for it to match.
            EventQuery.parse(request.getPayload().get(), (document, field) -> Collections.emptyList());
            LOGGER.log(Level.FINE, "Request segment {0} for account {1}: no request segments are held here",
                    new Object[] {operation, request.getGlobalAccountName()});
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Request segment " + operation + " could not be run for account "
                    + request.getGlobalAccountName(), e);
        }
    }
}
