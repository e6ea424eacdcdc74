/*
 * Contract for loading one event's details by application id and event id.
 */
package com.fenvetra.ee.controller.beans.eumcloud;

import com.fenvetra.ee.controller.api.dto.ui.EUMEventDetails;

public interface IEventDetailsFetcher {

    public EUMEventDetails fetchEventDetails(long appId, String eventId) throws Exception;

}
