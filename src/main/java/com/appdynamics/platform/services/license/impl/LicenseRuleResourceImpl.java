/*
 * Serves license rules by forwarding every call unchanged to the injected controller bridge. The
 * calls cover create, create-or-update, delete, lookups by id, name or access key, and a summary
 * listing. They also cover the entitlement totals held by the other rules and a check of whether
 * an account has any rule. Nothing is cached or validated here, so each call reaches the bridge.
 */
package com.appdynamics.platform.services.license.impl;

import com.appdynamics.controller.mds.license.LicenseRuleResourceBridge;
import com.appdynamics.platform.services.license.LicenseRuleResource;
import com.appdynamics.platform.services.license.dto.LicenseRuleDto;
import com.appdynamics.platform.services.license.dto.LicenseRuleEntitlementDto;
import com.google.inject.Inject;

import java.util.List;
import java.util.UUID;

/**
 * The licence rules of the licence service, through the controller's bridge to it.
 */
public class LicenseRuleResourceImpl implements LicenseRuleResource {

    private final LicenseRuleResourceBridge bridge;

    @Inject
    public LicenseRuleResourceImpl(LicenseRuleResourceBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public LicenseRuleDto create(LicenseRuleDto ruleConfiguration) {
        return bridge.create(ruleConfiguration);
    }

    @Override
    public List<LicenseRuleDto> getAllSummary() {
        return bridge.getAllSummary();
    }

    @Override
    public LicenseRuleDto getById(String licenseRuleId) {
        return bridge.getById(licenseRuleId);
    }

    @Override
    public LicenseRuleDto getByName(String name) {
        return bridge.getByName(name);
    }

    @Override
    public LicenseRuleDto getByAccessKey(String accessKey) {
        return bridge.getByAccessKey(accessKey);
    }

    @Override
    public LicenseRuleDto createOrUpdate(LicenseRuleDto ruleConfiguration) {
        return bridge.createOrUpdate(ruleConfiguration);
    }

    @Override
    public void delete(String id) {
        bridge.delete(id);
    }

    /**
     * Takes the rule id as a UUID, while getById takes it as a String, so a caller holding a
     * String id must convert it first.
     */
    @Override
    public List<LicenseRuleEntitlementDto> getTotalEntitlementsForOtherLicenseRules(UUID licenseRuleId) {
        return bridge.getTotalEntitlementsForOtherLicenseRules(licenseRuleId);
    }

    /**
     * The account id is a UUID here, unlike the String account ids of the other license resources.
     */
    @Override
    public boolean hasLicenseRules(UUID accountId) {
        return bridge.hasLicenseRules(accountId);
    }
}
