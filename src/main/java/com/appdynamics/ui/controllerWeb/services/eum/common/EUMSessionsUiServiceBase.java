package com.appdynamics.ui.controllerWeb.services.eum.common;

import com.appdynamics.ui.controllerWeb.services.eum.mobile.AMobileUiService;

import java.util.logging.Logger;

/*
    Shared base for the EUM Sessions UI services
 */
public class EUMSessionsUiServiceBase extends AMobileUiService {

    /**
     * Protected and static, so every sessions service subclass logs under this base class's name.
     */
    protected static Logger logger = Logger.getLogger(EUMSessionsUiServiceBase.class.getName());

}
