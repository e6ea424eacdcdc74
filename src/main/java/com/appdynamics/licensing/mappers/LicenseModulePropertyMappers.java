/*
 * Builds one LicenseModulePropertyMapper for each LicenseModuleType value when constructed and
 * hands it out by type. Each module type is thus converted by a mapper made for it.
 */
package com.appdynamics.licensing.mappers;

import com.appdynamics.platform.services.license.dto.LicenseModuleType;

import java.util.EnumMap;
import java.util.Map;

/**
 * One property mapper per license module type.
 */
public class LicenseModulePropertyMappers implements Mappers {

    private final Map<LicenseModuleType, Mapper> mappers = new EnumMap<>(LicenseModuleType.class);

    public LicenseModulePropertyMappers() {
        for (LicenseModuleType type : LicenseModuleType.values()) {
            mappers.put(type, new LicenseModulePropertyMapper(type));
        }
    }

    @Override
    public Mapper get(LicenseModuleType licenseModuleType) {
        // All values are put by the constructor, so only a null type gives null here.
        return mappers.get(licenseModuleType);
    }
}
