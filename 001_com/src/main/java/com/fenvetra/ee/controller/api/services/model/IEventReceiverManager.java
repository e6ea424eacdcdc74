package com.fenvetra.ee.controller.api.services.model;

import com.appdynamics.eumcloud.browserevent.dto.EUMCloudEventBTData;

public interface IEventReceiverManager
{
    void handleResponseItem(EUMCloudEventBTData btData) throws Exception;
}
