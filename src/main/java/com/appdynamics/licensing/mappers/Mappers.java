/*
 * Gives the property mapper that handles a licence module type.
 */
package com.appdynamics.licensing.mappers;

import com.appdynamics.platform.services.license.dto.LicenseModuleType;

public interface Mappers {

    Mapper get(LicenseModuleType licenseModuleType);
}
