/*
 * Declares one lookup of user details that takes no arguments.
 */
package com.appdynamics.mobileapp.api.newerapi;

import com.appdynamics.mobileapp.dto.v7.MobileAppUserDetailsV7;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

public interface UserMobileUiServiceV7 {

    MobileAppUserDetailsV7 getUserDetails() throws ServerException;
}
