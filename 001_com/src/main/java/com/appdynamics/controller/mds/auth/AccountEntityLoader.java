package com.appdynamics.controller.mds.auth;

import com.fenvetra.ee.controller.api.dto.Account;

public interface AccountEntityLoader {

    Account getById(long controllerId);

    long getCurrentAccountId();
}
