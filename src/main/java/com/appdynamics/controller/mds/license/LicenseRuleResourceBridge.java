/*
 * Contract for licence rules: look them up by access key, id or name, create, update and delete
 * them, and list their entitlements.
 */
package com.appdynamics.controller.mds.license;

import com.appdynamics.platform.services.license.dto.LicenseRuleDto;
import com.appdynamics.platform.services.license.dto.LicenseRuleEntitlementDto;
import java.util.List;
import java.util.UUID;

public interface LicenseRuleResourceBridge {

    LicenseRuleDto getByAccessKey(String accessKey);

    LicenseRuleDto getById(String licenseRuleId);

    LicenseRuleDto getByName(String name);

    /**
     * Takes a UUID, unlike the String ids of the lookups above.
     */
    boolean hasLicenseRules(UUID uUID);

    LicenseRuleDto create(LicenseRuleDto licenseRule);

    LicenseRuleDto createOrUpdate(LicenseRuleDto licenseRule);

    void delete(String licenseRuleId);

    List<LicenseRuleEntitlementDto> getTotalEntitlementsForOtherLicenseRules(UUID uuid);

    List<LicenseRuleDto> getAllSummary();

    /**
     * Checks an agent access key against an MDS account id and returns the result as a boolean.
     */
    boolean authenticate(UUID mdsAccountId, String agentAccessKey);
}
