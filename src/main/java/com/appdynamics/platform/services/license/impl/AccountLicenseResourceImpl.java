/*
 * Serves account licenses by handing each call to the injected controller bridge. Both create and
 * createOrUpdate write through the bridge's createOrUpdate and then read the stored license back
 * by the input's tenant account id. The returned object is therefore what the bridge holds after
 * the write, not the argument itself. The remaining methods return the bridge call's result or
 * perform it directly.
 */
package com.appdynamics.platform.services.license.impl;

import com.appdynamics.controller.mds.license.AccountLicenseResourceBridge;
import com.appdynamics.platform.services.license.AccountLicenseResource;
import com.appdynamics.platform.services.license.dto.AccountLicenseDto;
import com.google.inject.Inject;

import java.util.List;

/**
 * The account licences of the licence service, through the controller's bridge to it.
 */
public class AccountLicenseResourceImpl implements AccountLicenseResource {

    private final AccountLicenseResourceBridge bridge;

    @Inject
    public AccountLicenseResourceImpl(AccountLicenseResourceBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public AccountLicenseDto create(AccountLicenseDto accountLicense) {
        // Creation uses the same bridge call as createOrUpdate, so the two methods behave alike.
        bridge.createOrUpdate(accountLicense);
        return bridge.getByTenantAccountId(accountLicense.getTenantAccountId());
    }

    @Override
    public List<AccountLicenseDto> getAllSummary() {
        return bridge.getAllSummary();
    }

    @Override
    public AccountLicenseDto createOrUpdate(AccountLicenseDto accountLicense) {
        bridge.createOrUpdate(accountLicense);
        return bridge.getByTenantAccountId(accountLicense.getTenantAccountId());
    }

    @Override
    public void delete(String id) {
        bridge.delete(id);
    }

    @Override
    public AccountLicenseDto getById(String id) {
        return bridge.getById(id);
    }

    @Override
    public AccountLicenseDto getByTenantAccountId(String tenantAccountId) {
        return bridge.getByTenantAccountId(tenantAccountId);
    }
}
