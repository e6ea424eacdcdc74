/*
 * Caches event details for one application in a DataCache and calls the given fetcher only on a
 * cache miss.
 */
package com.fenvetra.ee.controller.beans.eumcloud;

import com.fenvetra.ee.controller.api.dto.ui.EUMEventDetails;
import com.fenvetra.ee.controller.beans.ControllerFlags;

public class EventDetailsManager {

    ControllerFlags.DTO controllerFlagsDto;
    private final DataCache eventDetailsCache;
    private final long applicationId;

    public EventDetailsManager(ControllerFlags.DTO controllerFlagsDto, long applicationId) {
        this.eventDetailsCache = new DataCache();
        this.controllerFlagsDto = controllerFlagsDto;
        this.applicationId = applicationId;
    }
    
    public EUMEventDetails getEventDetails(IEventDetailsFetcher fetcher, String eventId) throws Exception {
        String suffix = "-details";
        // The key is the event id plus a suffix, e.g. "abc" becomes "abc-details".
        DataCache.Key key = new DataCache.Key(eventId + suffix);
        DataCache.Value value = eventDetailsCache.getCache(key);
        if (value != null) {
            return value.getData(EUMEventDetails.class);
        }
        EUMEventDetails data = fetcher.fetchEventDetails(applicationId, eventId);
        // A null result (e.g. snapshot not found) is not cached, so the next request fetches it
        // again.
        if (data != null) {
            eventDetailsCache.addCache(key, new DataCache.Value(data), 
                    controllerFlagsDto.getEumMobileCrashDetailsBytesPerApplicationLimit());
        }
        return data;
    }


   
}
