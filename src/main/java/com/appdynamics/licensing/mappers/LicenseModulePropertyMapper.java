/*
 * Turns one AccountLicenseModule into property rows and back, for the single module type given at
 * construction. map writes one row per non-null field, named by LicenseModuleProperty, holding an
 * enum's name or a value's string form. unMap looks up each row's name in LicenseModuleProperty,
 * parses its value with that property's parser and builds the module from the collected values.
 * Enum and integer fields written by map therefore parse back to the same values in unMap, which
 * lets a module stored by LicenseModulesImpl.createOrUpdate be read again by get.
 */
package com.appdynamics.licensing.mappers;

import com.appdynamics.licensing.LicenseModuleProperty;
import com.appdynamics.platform.services.license.dto.AccountLicenseModule;
import com.appdynamics.platform.services.license.dto.LicenseEdition;
import com.appdynamics.platform.services.license.dto.LicenseModel;
import com.appdynamics.platform.services.license.dto.LicenseModuleType;
import com.fenvetra.ee.controller.entity.LicenseModulePropertyEntity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Maps a license module of one type to one property row per set field, named as in
 * LicenseModuleProperty, and back.
 */
public class LicenseModulePropertyMapper implements Mapper {

    /**
     * Written into the module type column of every row and used as the type of every module unMap
     * returns; a row's own module type is never read.
     */
    private final LicenseModuleType licenseModuleType;

    public LicenseModulePropertyMapper(LicenseModuleType licenseModuleType) {
        this.licenseModuleType = licenseModuleType;
    }

    /**
     * @throws IllegalArgumentException when a property name or value does not parse
     */
    @Override
    public AccountLicenseModule unMap(List<LicenseModulePropertyEntity> propertyEntities) {
        // Keyed by property, so when two rows share a name the later one wins.
        Map<LicenseModuleProperty, Object> values = new EnumMap<>(LicenseModuleProperty.class);
        for (LicenseModulePropertyEntity entity : propertyEntities) {
            // An unknown name throws IllegalArgumentException and fails the whole unmap instead of
            // skipping the row.
            LicenseModuleProperty property = LicenseModuleProperty.fromPropertyName(entity.getName());
            // parseValue trims and parses; a null value or bad text throws, since
            // NumberFormatException and an unknown enum name both surface as
            // IllegalArgumentException.
            values.put(property, property.parseValue(entity.getValue()));
        }
        // A missing number-of-licenses becomes 0 while the other optional numbers stay null; rows
        // holding only edition and licensing-model give 0 licenses and a null maximum, expiry and
        // retention.
        Integer numberOfLicenses = (Integer) values.get(LicenseModuleProperty.NUMBER_OF_LICENSES);
        // The validating constructor rejects a missing edition or licensing model.
        return new AccountLicenseModule(licenseModuleType.name(),
                (LicenseEdition) values.get(LicenseModuleProperty.EDITION),
                (LicenseModel) values.get(LicenseModuleProperty.LICENSING_MODEL),
                numberOfLicenses == null ? 0 : numberOfLicenses,
                (Integer) values.get(LicenseModuleProperty.MAX_NUMBER_OF_LICENSES),
                (Long) values.get(LicenseModuleProperty.EXPIRATION_DATE),
                (Integer) values.get(LicenseModuleProperty.DATA_RETENTION_PERIOD));
    }

    @Override
    public List<LicenseModulePropertyEntity> map(long id, AccountLicenseModule accountLicenseModule) {
        // Rows are built in a fixed order, edition first; a null field adds no row, so unMap later
        // sees that property as missing.
        List<LicenseModulePropertyEntity> entities = new ArrayList<>();
        add(entities, id, LicenseModuleProperty.EDITION, accountLicenseModule.getEdition());
        add(entities, id, LicenseModuleProperty.LICENSING_MODEL, accountLicenseModule.getLicenseModel());
        add(entities, id, LicenseModuleProperty.NUMBER_OF_LICENSES, accountLicenseModule.getNumberOfLicenses());
        add(entities, id, LicenseModuleProperty.MAX_NUMBER_OF_LICENSES, accountLicenseModule.getMaxNumberOfLicenses());
        add(entities, id, LicenseModuleProperty.EXPIRATION_DATE, accountLicenseModule.getExpirationDate());
        add(entities, id, LicenseModuleProperty.DATA_RETENTION_PERIOD, accountLicenseModule.getDataRetentionPeriod());
        return entities;
    }

    private void add(List<LicenseModulePropertyEntity> entities, long accountId, LicenseModuleProperty property, Object value) {
        // Leaving null fields out is what keeps unset optional values out of storage.
        if (value == null) {
            return;
        }
        // Enums are written by name() so that the valueOf parsers in LicenseModuleProperty read
        // them back; other values use String.valueOf, so 25 becomes "25".
        String text = value instanceof Enum ? ((Enum<?>) value).name() : String.valueOf(value);
        // The row takes the id passed to map as its account id, paired with this mapper's type,
        // not the module's own type string.
        entities.add(new LicenseModulePropertyEntity(accountId, licenseModuleType.name(), property.getPropertyName(), text));
    }
}
