/*
 * Reads license usage and limits, and creates, lists, reads and deletes license rules, through the
 * mds/v1/license/rules service with an empty base URL. Rule creation serialises the DTO to JSON
 * with Jackson before posting. The other calls pass a path segment and cast the result to a map,
 * list or DTO that matches the empty value passed with it.
 */
package com.appdynamics.restuiserviceclient.licensing;

import com.appdynamics.platform.services.license.dto.LicenseRuleDto;
import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenvetra.ee.controller.api.constants.LicenseModuleType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicensingServiceClient extends AControllerRestServiceClient {


    private static final Logger logger = LoggerFactory.getLogger(LicensingServiceClient.class);

    public LicensingServiceClient(ControllerInfo controllerInfo) {
        super(controllerInfo);
    }


    @Override
    public String getBaseUrl() {
        return "";
    }


    @Override
    public String getServiceUrl() {
        final String PATH = "mds/v1/license/rules";
        return PATH;
    }


    /**
     * The unchecked cast trusts the read to yield a map keyed by LicenseModuleType; the map is
     * logged at debug level before it is returned.
     */
    public Map<LicenseModuleType, Long> getUsage() {
        Map<LicenseModuleType, Long> usageMap = (Map<LicenseModuleType, Long>) readGetUrl("usage", new HashMap<LicenseModuleType, Long>());
        logger.debug("UsageMap: " + usageMap);
        return usageMap;
    }

    /**
     * This follows the same pattern as getUsage but uses the limits segment, so the two maps can
     * be compared per module type.
     */
    public Map<LicenseModuleType, Long> getLimits() {
        Map<LicenseModuleType, Long> limitsMap = (Map<LicenseModuleType, Long>) readGetUrl("limits", new HashMap<LicenseModuleType, Long>());
        logger.debug("LimitsMap: " + limitsMap);
        return limitsMap;
    }


    /**
     * A fresh ObjectMapper writes the rule into a byte buffer, which is decoded as UTF-8 and
     * posted with an empty path; any IOException from serialisation reaches the caller.
     */
    public LicenseRuleDto CreateLicenseRule(LicenseRuleDto  LicenseRule) throws IOException {

        ObjectMapper mapper = new ObjectMapper();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        mapper.writeValue(byteArrayOutputStream, LicenseRule);
        String json = new String(byteArrayOutputStream.toByteArray(), "UTF-8");
        LicenseRuleDto createdLicenseRule = (LicenseRuleDto) readPostUrl("", json, new LicenseRuleDto());
        return createdLicenseRule;

    }

    public List<LicenseRuleDto> getLicenseRulesSummary() {
        // The empty path addresses the rules collection itself, the same root that
        // CreateLicenseRule posts to.
        List<LicenseRuleDto> AllLicenseRules = (List<LicenseRuleDto>) readGetUrl("" , new ArrayList<LicenseRuleDto>());
        return AllLicenseRules;
    }


    /**
     * The rule id alone forms the path segment, and deleteLicenseRuleById passes the id the same
     * way with two null arguments.
     */
    public LicenseRuleDto getLicenseRulebyId(String id) {
        LicenseRuleDto licenseRuleDto = (LicenseRuleDto) readGetUrl(id, new LicenseRuleDto());
        return licenseRuleDto;
    }

    public void deleteLicenseRuleById(String licenseRuleId){
        readDeleteUrl(licenseRuleId, null, null);
    }


}
