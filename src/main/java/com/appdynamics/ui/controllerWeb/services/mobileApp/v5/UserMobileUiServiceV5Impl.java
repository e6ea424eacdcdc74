package com.appdynamics.ui.controllerWeb.services.mobileApp.v5;

import com.appdynamics.mobileapp.dto.v5.MobileAppUserDetailsV5;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.common.api.user.UserUiService;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IConfigurationManager;

/**
 * The v5 mobile user API: the details of the current user. The v7 API builds on the same details.
 */
@TSCodeGen(exclude = true)
public class UserMobileUiServiceV5Impl extends AUiService {

    public MobileAppUserDetailsV5 getUserDetails() throws ServerException {
        return getUserDetailsUtil(getUIServiceLocator().getUserUiService(), getUIServiceLocator().getConfigurationManager());
    }

    /**
     * The v5 details of the current user. The v5 details carry no fields of their own yet, so
     * neither service is read.
     */
    public static MobileAppUserDetailsV5 getUserDetailsUtil(UserUiService userUiService,
                                                           IConfigurationManager configurationManager) throws ServerException {
        return new MobileAppUserDetailsV5();
    }
}
