// Stand-in for the licence service of the metadata services, which is not available: it knows no licence rule and accepts none.
package com.appdynamics.controller.mds.license.standin;

import com.appdynamics.controller.mds.license.LicenseRuleResourceBridge;
import com.appdynamics.platform.services.license.dto.LicenseRuleDto;
import com.appdynamics.platform.services.license.dto.LicenseRuleEntitlementDto;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Has no licence rules, authenticates no access key and refuses every change.
 */
public class RefusingLicenseRuleResourceBridge implements LicenseRuleResourceBridge {

    @Override
    public LicenseRuleDto getByAccessKey(String accessKey) {
        return null;
    }

    @Override
    public LicenseRuleDto getById(String licenseRuleId) {
        return null;
    }

    @Override
    public LicenseRuleDto getByName(String name) {
        return null;
    }

    @Override
    public boolean hasLicenseRules(UUID mdsAccountId) {
        return false;
    }

    @Override
    public LicenseRuleDto create(LicenseRuleDto licenseRule) {
        throw RefusingLicenseEnforcerResourceBridge.refused();
    }

    @Override
    public LicenseRuleDto createOrUpdate(LicenseRuleDto licenseRule) {
        throw RefusingLicenseEnforcerResourceBridge.refused();
    }

    @Override
    public void delete(String licenseRuleId) {
        throw RefusingLicenseEnforcerResourceBridge.refused();
    }

    @Override
    public List<LicenseRuleEntitlementDto> getTotalEntitlementsForOtherLicenseRules(UUID uuid) {
        return Collections.emptyList();
    }

    @Override
    public List<LicenseRuleDto> getAllSummary() {
        return Collections.emptyList();
    }

    @Override
    public boolean authenticate(UUID mdsAccountId, String agentAccessKey) {
        return false;
    }
}
