package com.appdynamics.apm.controller.api.impl;

import com.appdynamics.apm.controller.api.producttype.LicenseByProductTypeFilter;
import com.google.inject.Singleton;

/**
 * Every product type of tier consumes a licence: the licence check applies to all agents.
 */
@Singleton
public class LicenseByProductTypeFilterImpl implements LicenseByProductTypeFilter {

    @Override
    public boolean shouldConsumeLicense(String productType) {
        return true;
    }
}
