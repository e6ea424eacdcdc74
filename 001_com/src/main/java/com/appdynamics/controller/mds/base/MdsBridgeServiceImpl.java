package com.appdynamics.controller.mds.base;

import com.appdynamics.platform.services.common.RequestContextSessionService;

public class MdsBridgeServiceImpl {
    private RequestContextSessionService requestContextSessionService;
    private MdsMappingRowManager mdsMappingRowManager;

    public MdsBridgeServiceImpl() {
    }

    public MdsBridgeServiceImpl(RequestContextSessionService requestContextSessionService, MdsMappingRowManager mdsMappingRowManager) {
        this.requestContextSessionService = requestContextSessionService;
        this.mdsMappingRowManager = mdsMappingRowManager;
    }

    public RequestContextSessionService getRequestContextSessionService() {
        return requestContextSessionService;
    }

    public MdsMappingRowManager getMdsMappingRowManager() {
        return mdsMappingRowManager;
    }
}
