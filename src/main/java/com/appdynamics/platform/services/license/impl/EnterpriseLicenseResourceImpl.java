/*
 * Serves enterprise licenses by forwarding every call unchanged to the injected controller bridge
 * and returning its result, with no checks or changes here. Lookups are by id, by license id, by
 * tenant account id, or all at once. Deletion is by id or by license id. Module validation passes
 * the bridge's LicenseValidationException straight up, and the exception mapper in this package
 * answers that exception with 403 and its message as plain text.
 */
package com.appdynamics.platform.services.license.impl;

import com.appdynamics.controller.mds.license.EnterpriseLicenseResourceBridge;
import com.appdynamics.platform.services.license.EnterpriseLicenseResource;
import com.appdynamics.platform.services.license.LicenseValidationException;
import com.appdynamics.platform.services.license.dto.EnterpriseLicenseDto;
import com.appdynamics.platform.services.license.dto.LicenseModuleType;
import com.google.inject.Inject;

import java.util.List;

/**
 * The enterprise licences of the licence service, through the controller's bridge to it.
 */
public class EnterpriseLicenseResourceImpl implements EnterpriseLicenseResource {

    private final EnterpriseLicenseResourceBridge bridge;

    @Inject
    public EnterpriseLicenseResourceImpl(EnterpriseLicenseResourceBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public EnterpriseLicenseDto create(EnterpriseLicenseDto license) {
        return bridge.create(license);
    }

    @Override
    public List<EnterpriseLicenseDto> getAll() {
        return bridge.getAll();
    }

    @Override
    public EnterpriseLicenseDto getById(String id) {
        return bridge.getById(id);
    }

    @Override
    public EnterpriseLicenseDto getByLicenseId(String licenseId) {
        return bridge.getByLicenseId(licenseId);
    }

    @Override
    public EnterpriseLicenseDto getByTenantAccountId(String accountId) {
        return bridge.getByTenantAccountId(accountId);
    }

    @Override
    public EnterpriseLicenseDto createOrUpdate(EnterpriseLicenseDto license) {
        return bridge.createOrUpdate(license);
    }

    @Override
    public void deleteById(String id) {
        bridge.deleteById(id);
    }

    @Override
    public void deleteByLicenceId(String licenseId) {
        bridge.deleteByLicenseId(licenseId);
    }

    /**
     * Returns normally when the bridge accepts the module; a refusal arrives only as the bridge's
     * LicenseValidationException.
     */
    @Override
    public void validateLicenseModule(String accountId, LicenseModuleType type) throws LicenseValidationException {
        bridge.validateLicenseModule(accountId, type);
    }
}
