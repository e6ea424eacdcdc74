/*
 * Declares a count of mobile applications for an application id, and a lookup of one mobile
 * application by id.
 */
package com.appdynamics.platform.apm;

import com.fenvetra.ee.controller.api.dto.MobileApplication;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

public interface IMobileApplicationService {
    int getMobileApplicationsCount(long applicationId) throws ServerException;

    MobileApplication getMobileApplicationById(long mobileApplicationId);
}
