package com.appdynamics.licensing.validator;

import com.appdynamics.platform.services.license.dto.AccountLicenseModule;

public interface AggregateValidator {

    void validateModuleInput(long id, AccountLicenseModule accountLicenseModule);

    void validateModuleFromDB(long accountId, String string);
}
