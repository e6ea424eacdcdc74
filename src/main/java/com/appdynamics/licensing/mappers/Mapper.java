/*
 * Converts an account licence module to and from its property entity rows: map turns a module
 * under an id into rows, and unMap rebuilds a module from rows.
 */
package com.appdynamics.licensing.mappers;

import com.appdynamics.platform.services.license.dto.AccountLicenseModule;
import com.fenvetra.ee.controller.entity.LicenseModulePropertyEntity;
import java.util.List;

public interface Mapper {

    AccountLicenseModule unMap(List<LicenseModulePropertyEntity> propertyEntities);

    List<LicenseModulePropertyEntity> map(long id, AccountLicenseModule accountLicenseModule);
}
