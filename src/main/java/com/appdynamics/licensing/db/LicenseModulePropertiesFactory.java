/*
 * Converts license module properties between the entity rows stored per account and module type,
 * and plain name/value pairs. createProperties stamps every pair with the same account id and
 * module type; fromProperties drops those two and keeps only name and value, so a round trip keeps
 * the pairs but not which account or module they came from.
 */
package com.appdynamics.licensing.db;

import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.entity.LicenseModulePropertyEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Converts between the stored properties of a license module and name/value pairs.
 */
public final class LicenseModulePropertiesFactory {

    private LicenseModulePropertiesFactory() {
    }

    public static List<LicenseModulePropertyEntity> createProperties(long accountId, String moduleType,
                                                                     Collection<NameValuePair> properties) {
        // Presized to the input; a null collection throws NullPointerException here, and an empty
        // one gives an empty list.
        List<LicenseModulePropertyEntity> entities = new ArrayList<>(properties.size());
        for (NameValuePair property : properties) {
            // Input order is kept, and duplicate names give duplicate rows.
            entities.add(new LicenseModulePropertyEntity(accountId, moduleType, property.getName(), property.getValue()));
        }
        return entities;
    }

    public static Collection<NameValuePair> fromProperties(Collection<LicenseModulePropertyEntity> entities) {
        // Output order follows the iteration order of the given collection.
        List<NameValuePair> properties = new ArrayList<>(entities.size());
        for (LicenseModulePropertyEntity entity : entities) {
            properties.add(new NameValuePair(entity.getName(), entity.getValue()));
        }
        return properties;
    }
}
