/*
 * Fetches one event snapshot from the EUM cloud for a registered application and maps it into the
 * UI details DTO. The cloud call is keyed by the application key from the registration info. The
 * applicationId argument is only used in the log message. A NotFoundException becomes a warning
 * and a null result, while any other exception propagates to the caller.
 */
package com.fenvetra.ee.controller.beans.eumcloud;

import com.appdynamics.eum.client.EUMClient;
import com.appdynamics.eum.credentials.Credentials;
import com.appdynamics.eum.eventgrouper.dto.EUMEventSnapshot;
import com.appdynamics.eum.rest.client.exception.NotFoundException;
import com.fenvetra.ee.controller.api.dto.ui.EUMEventDetails;

import java.util.logging.Logger;

public class EventDetailsFetcher implements IEventDetailsFetcher {

    private static final Logger logger = Logger.getLogger(EventDetailsFetcher.class.getName());

    private final EUMClient eumClient;
    private final Credentials credentials;
    private final RegisteredApplicationInfo regAppInfo;

    public EventDetailsFetcher(EUMClient eumClient, Credentials credentials, RegisteredApplicationInfo regAppInfo) {
        this.eumClient = eumClient;
        this.credentials = credentials;
        this.regAppInfo = regAppInfo;
    }

    @Override
    public EUMEventDetails fetchEventDetails(long applicationId, String eventId)
            throws Exception {
        try {
            // Credentials and the application key both come from the constructor, so one fetcher
            // serves a single registered application.
            EUMEventSnapshot eventSnapshot = eumClient.fetchEventSnapshot(credentials, regAppInfo.getApplicationKey(), eventId);
            EUMEventDetails eventDetails = new EUMEventDetails();
            eventDetails.eventReportText = eventSnapshot.eventSnapshotFormatted;
            // The API's stack trace DTOs are converted by the shared MobileCrashDetailsFetcher
            // helper.
            eventDetails.stackTraces = MobileCrashDetailsFetcher.getStackTracesFromApiDto(eventSnapshot.stackTraces);
            eventDetails.eventReportDownloadText = eventSnapshot.eventSnapshotFormattedWithEverything;
            return eventDetails;
        } catch (NotFoundException e) {
            logger.warning("Event snapshot not found for application " + applicationId + " eventId " + eventId);
            return null;
        }
    }

}
