/*
 * Holds one account's end-user-monitoring license figures in a flat, UI-facing form, grouped into
 * web, mobile, synthetic, synthetic private agent, IOT, unified and trial sections. The copying
 * constructor is the only place that derives values: it reads usage counts and period bounds from
 * the source's state member and license terms from its terms member, and passes each through the
 * matching setter. Along the way it turns absent overage flags into false and divides synthetic
 * time by SYNTHETIC_TIME_BLOCK_SIZE. The remaining methods are plain accessors over private
 * fields, so an instance built with the no-argument constructor starts with every Long and String
 * field null and every boolean false until its setters are called.
 */
package com.appdynamics.ui.common.api.account;

import com.appdynamics.eum.dto.EUMLicense;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * UI object representing license usage.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMLicenseUsageUI {

    /**
     * Allocated Page Views
     */
    private Long allocatedPageViews;

    /**
     * Page Views Consumed
     */
    private Long consumedPageViews;

    /**
     * Current usage period start time (in UTC milliseconds).
     */
    private Long currentUsagePeriodStartMillis;

    /**
     * Current usage period end time (in UTC milliseconds).
     */
    private Long currentUsagePeriodEndMillis;

    /**
     * Type of license; these are licensable units
     */
    private String licenseType;

    /**
     * Web license units, copied unchanged from terms.webLicenseUnits; it stays null when the terms
     * carry no value, so readers must handle null.
     */
    private Long licenseUnits;

    /**
     * Whether the web license allows overages. It is a primitive, so it is false by default and
     * the constructor maps a missing source flag to false instead of leaving it unset.
     */
    private boolean licenseAllowsOverages;


    /**
     * Current usage period start time (in UTC milliseconds) for Mobile tenant.
     */
    private Long mobileCurrentUsagePeriodStartMillis;

    /**
     * Current usage period end time (in UTC milliseconds) for Mobile tenant.
     */
    private Long mobileCurrentUsagePeriodEndMillis;

    /**
     * Allocated Mobile Agents
     */
    private Long allocatedMobileAgents;

    /**
     * Mobile Agents Consumed
     */
    private Long consumedMobileAgents;

    /**
     * Type of Mobile license; these are licensable units
     */
    private String mobileLicenseType;

    /**
     * Mobile license units, copied unchanged from terms.mobileLicenseUnits and left null when that
     * value is absent.
     */
    private Long mobileLicenseUnits;

    /**
     * Mobile overage flag; like the web flag, it is false both by default and when the source flag
     * is null.
     */
    private boolean mobileLicenseAllowsOverages;


    /**
     * Current usage period start time (in UTC milliseconds) for synthetic tenant.
     */
    private Long syntheticCurrentUsagePeriodStartMillis;

    /**
     * Current usage period end time (in UTC milliseconds) for synthetic tenant.
     */
    private Long syntheticCurrentUsagePeriodEndMillis;

    /**
     * Allocated synthetic Time Blocks
     */
    private Long allocatedSyntheticMeasurementUnits;

    /**
     * synthetic Time Blocks Consumed
     */
    private Long consumedSyntheticMeasurementUnits;

    /**
     * Type of synthetic license; these are licensable units
     */
    private String syntheticLicenseType;

    /**
     * Synthetic license units, copied as is from terms.syntheticLicenseUnits. It is not divided by
     * the time block size, unlike the allocated and consumed measurement units above.
     */
    private Long syntheticLicenseUnits;

    // Private Agents ---------------------------

    /**
     * Type of synthetic private agents license
     */
    private String syntheticPrivateAgentLicenseType;

    /**
     * Synthetic private agents license units
     */
    private Long syntheticPrivateAgentLicenseUnits;

    /**
     * Synthetic private agents allocated
     */
    private Long syntheticPrivateAgentUnitsAllocated;

    /**
     * Synthetic private agents utilized
     */
    private Long syntheticPrivateAgentUnitsUtilized;

    /**
     * trial expiration date for synthetic private agents
     */
    private Long syntheticPrivateAgentTrialExpirationDate;

    // IOT ------------------------------------------

    /**
     * Type of IOT  license
     */
    private String iotLicenseType;

    /**
     * IOT overage flag, false by default and false when terms.iotLicenseAllowsOverages is null.
     */
    private boolean iotLicenseAllowsOverages;

    /**
     * IOT license units, copied unchanged from terms.iotLicenseUnits.
     */
    private Long iotLicenseUnits;

    /**
     * Current Allocation
     */
    private Long allocatedIotDevices;

    /**
     * Current usage period start time (in UTC milliseconds) for IOT tenant.
     */
    private Long iotCurrentUsagePeriodStartMillis;

    /**
     * Current usage period end time (in UTC milliseconds) for IOT tenant.
     */
    private Long iotCurrentUsagePeriodEndMillis;

    /**
     * Unique Iot Devices
     */
    private Long uniqueIotDevices;


    //Unified tenant
    /**
     * Current usage period start time (in UTC milliseconds) for unified tenant.
     */
    private Long unifiedCurrentUsagePeriodStartMillis;

    /**
     * Current usage period end time (in UTC milliseconds) for unified tenant.
     */
    private Long unifiedCurrentUsagePeriodEndMillis;

    /**
     * Allocated Unified Tokens
     */
    private Long allocatedUnifiedTokens;

    /**
     * Consumed Unified Tokens
     */
    private Long consumedUnifiedTokens;


    /**
     * Type of Unified tenant license
     */
    private String unifiedLicenseType;


    /**
     * Tokens in a license
     */
    private Long unifiedLicenseUnits; //aka tokens


    /**
     * Unified overage flag. Its name lacks the "License" part that the other flags carry, so its
     * accessors are isUnifiedAllowsOverages and setUnifiedAllowsOverages, while its source is
     * terms.unifiedLicenseAllowsOverages.
     */
    private boolean unifiedAllowsOverages;


    // TRIAL  --------------------------------------------
    /**
     * trial expiration date for web
     */
    private Long webTrialExpirationDate;

    /**
     * trial expiration date for mobile
     */
    private Long mobileTrialExpirationDate;

    /**
     * trial expiration date for synthetic
     */
    private Long syntheticTrialExpirationDate;

    /**
     * license expiration date for IOT
     */
    private Long iotExpirationDate;

    /**
     * trial expiration date for UNIFIED
     */
    private Long unifiedTrialExpirationDate;

    //Size of a synthetic time block; synthetic time is divided by it to get measurement units
    public static final int SYNTHETIC_TIME_BLOCK_SIZE = 5;


    /**
     * Default constructor.
     */
    public EUMLicenseUsageUI() {
    }


    /**
     * Copies in a number of properties from the provided license usage and terms.
     *
     * @param licenseUsageAndTerms the license usage and terms.
     */
    public EUMLicenseUsageUI(EUMLicense licenseUsageAndTerms) {

        // The argument, its state member and its terms member must all be non-null, because each
        // is dereferenced directly and a null would throw NullPointerException here or further
        // down. Usage figures come from state and license settings come from terms, a split kept
        // in every section below.
        setAllocatedPageViews(licenseUsageAndTerms.state.webAllocatedPageViews);
        setConsumedPageViews(licenseUsageAndTerms.state.webConsumedPageViews);

        // Period bounds are copied as given; the constructor does not check that start comes
        // before end.
        setCurrentUsagePeriodStartMillis(licenseUsageAndTerms.state.webCurrentUsagePeriodStartMillis);
        setCurrentUsagePeriodEndMillis(licenseUsageAndTerms.state.webCurrentUsagePeriodEndMillis);

        setLicenseType(licenseUsageAndTerms.terms.webLicenseType);
        setLicenseUnits(licenseUsageAndTerms.terms.webLicenseUnits);
        // The check is needed because the source flag is a nullable wrapper while the setter takes
        // a primitive boolean. Passing a null wrapper straight through would unbox it and throw
        // NullPointerException, so a missing flag becomes false.
        if (licenseUsageAndTerms.terms.webLicenseAllowsOverages != null) {
            setLicenseAllowsOverages(licenseUsageAndTerms.terms.webLicenseAllowsOverages);
        } else {
            setLicenseAllowsOverages(false);
        }

        // The mobile section follows the same pattern as the web one: state gives the period
        // bounds and the agent counts, and terms gives the type, units and overage flag.
        setMobileCurrentUsagePeriodStartMillis(licenseUsageAndTerms.state.mobileCurrentUsagePeriodStartMillis);
        setMobileCurrentUsagePeriodEndMillis(licenseUsageAndTerms.state.mobileCurrentUsagePeriodEndMillis);
        setAllocatedMobileAgents(licenseUsageAndTerms.state.allocatedMobileAgents);
        setConsumedMobileAgents(licenseUsageAndTerms.state.consumedMobileAgents);

        setMobileLicenseType(licenseUsageAndTerms.terms.mobileLicenseType);
        setMobileLicenseUnits(licenseUsageAndTerms.terms.mobileLicenseUnits);
        // Same null-to-false guard as the web flag, for the same unboxing reason.
        if (licenseUsageAndTerms.terms.mobileLicenseAllowsOverages != null) {
            setMobileLicenseAllowsOverages(licenseUsageAndTerms.terms.mobileLicenseAllowsOverages);
        } else {
            setMobileLicenseAllowsOverages(false);
        }

        setSyntheticCurrentUsagePeriodStartMillis(licenseUsageAndTerms.state.syntheticCurrentUsagePeriodStartMillis);
        setSyntheticCurrentUsagePeriodEndMillis(licenseUsageAndTerms.state.syntheticCurrentUsagePeriodEndMillis);
        // Synthetic time is turned into measurement units by integer division, which drops any
        // remainder. For example, an allocated time of 23 gives 23 / 5 = 4 units, and a time below
        // 5 gives 0. The result is boxed into a Long for the setter. If the source values are
        // boxed Longs, a null would throw NullPointerException when it is unboxed for the
        // division, because there is no null guard here as there is for the overage flags.
        setAllocatedSyntheticMeasurementUnits(licenseUsageAndTerms.state.allocatedSyntheticTime / SYNTHETIC_TIME_BLOCK_SIZE);
        // Consumed synthetic time is divided by the same block size, so allocated and consumed
        // units stay on one scale. For example, a consumed time of 10 gives 2 units.
        setConsumedSyntheticMeasurementUnits(licenseUsageAndTerms.state.consumedSyntheticTime / SYNTHETIC_TIME_BLOCK_SIZE);


        //synthetic license and private agents
        setSyntheticLicenseType(licenseUsageAndTerms.terms.syntheticLicenseType);
        setSyntheticLicenseUnits(licenseUsageAndTerms.terms.syntheticLicenseUnits);

        // Private agent license values and usage counts are copied without any division, unlike
        // the synthetic time values just above.
        setSyntheticPrivateAgentLicenseType(licenseUsageAndTerms.terms.syntheticPrivateAgentLicenseType);
        setSyntheticPrivateAgentLicenseUnits(licenseUsageAndTerms.terms.syntheticPrivateAgentLicenseUnits);
        setSyntheticPrivateAgentUnitsAllocated(licenseUsageAndTerms.state.syntheticPrivateAgentUnitsAllocated);
        setSyntheticPrivateAgentUnitsUtilized(licenseUsageAndTerms.state.syntheticPrivateAgentUnitsUtilized);


        // IOT
        setIotLicenseType(licenseUsageAndTerms.terms.iotLicenseType);
        // The IOT expiration comes from the terms' license expiration date, not from a trial date.
        // That is why it is set here and not in the trial block further down.
        setIotExpirationDate(licenseUsageAndTerms.terms.iotLicenseExpirationDate);
        // This applies the same null-to-false rule as the other overage flags, written as a
        // conditional expression. The non-null branch unboxes the wrapper, so the setter always
        // receives a primitive.
        setIotLicenseAllowsOverages( licenseUsageAndTerms.terms.iotLicenseAllowsOverages != null ? licenseUsageAndTerms.terms.iotLicenseAllowsOverages : false);
        setIotLicenseUnits(licenseUsageAndTerms.terms.iotLicenseUnits);
        // The allocated device count and the unique device count both come from state, while the
        // IOT units above come from terms.
        setAllocatedIotDevices(licenseUsageAndTerms.state.allocatedIotDevices);
        setIotCurrentUsagePeriodStartMillis(licenseUsageAndTerms.state.iotCurrentUsagePeriodStartMillis);
        setIotCurrentUsagePeriodEndMillis(licenseUsageAndTerms.state.iotCurrentUsagePeriodEndMillis);
        setUniqueIotDevices(licenseUsageAndTerms.state.uniqueIotDevices);

        // Unified
        setUnifiedCurrentUsagePeriodStartMillis(licenseUsageAndTerms.state.unifiedCurrentUsagePeriodStartMillis);
        setUnifiedCurrentUsagePeriodEndMillis(licenseUsageAndTerms.state.unifiedCurrentUsagePeriodEndMillis);
        // Unified token counts are read from the state's allocated and consumed usage fields;
        // their names differ from the UI names, but the values are copied unchanged.
        setAllocatedUnifiedTokens(licenseUsageAndTerms.state.unifiedAllocatedUsage);
        setConsumedUnifiedTokens(licenseUsageAndTerms.state.unifiedConsumedUsage);
        setUnifiedLicenseUnits(licenseUsageAndTerms.terms.unifiedLicenseUnits);
        setUnifiedLicenseType(licenseUsageAndTerms.terms.unifiedLicenseType);
        // Same guard as the other overage flags: a null unified overage flag is stored as false.
        if (licenseUsageAndTerms.terms.unifiedLicenseAllowsOverages != null) {
            setUnifiedAllowsOverages(licenseUsageAndTerms.terms.unifiedLicenseAllowsOverages);
        } else {
            setUnifiedAllowsOverages(false);
        }

        // TRIAL DATA
        setWebTrialExpirationDate(licenseUsageAndTerms.terms.webTrialExpirationDate);
        setMobileTrialExpirationDate(licenseUsageAndTerms.terms.mobileTrialExpirationDate);
        setSyntheticTrialExpirationDate(licenseUsageAndTerms.terms.syntheticTrialExpirationDate);
        // The private agent trial date is set here with the other trial dates, even though its
        // field is declared in the private agents group.
        setSyntheticPrivateAgentTrialExpirationDate(licenseUsageAndTerms.terms.syntheticPrivateAgentTrialExpirationDate);
        setUnifiedTrialExpirationDate(licenseUsageAndTerms.terms.unifiedTrialExpirationDate);

    }

    public Long getAllocatedPageViews() {
        return allocatedPageViews;
    }

    public void setAllocatedPageViews(Long allocatedPageViews) {
        this.allocatedPageViews = allocatedPageViews;
    }

    public Long getConsumedPageViews() {
        return consumedPageViews;
    }

    public void setConsumedPageViews(Long consumedPageViews) {
        this.consumedPageViews = consumedPageViews;
    }

    public Long getCurrentUsagePeriodStartMillis() {
        return currentUsagePeriodStartMillis;
    }

    public void setCurrentUsagePeriodStartMillis(Long currentUsagePeriodStartMillis) {
        this.currentUsagePeriodStartMillis = currentUsagePeriodStartMillis;
    }

    public Long getCurrentUsagePeriodEndMillis() {
        return currentUsagePeriodEndMillis;
    }

    public void setCurrentUsagePeriodEndMillis(Long currentUsagePeriodEndMillis) {
        this.currentUsagePeriodEndMillis = currentUsagePeriodEndMillis;
    }

    public String getLicenseType() {
        return licenseType;
    }

    public void setLicenseType(String licenseType) {
        this.licenseType = licenseType;
    }

    public Long getLicenseUnits() {
        return licenseUnits;
    }

    public void setLicenseUnits(Long licenseUnits) {
        this.licenseUnits = licenseUnits;
    }

    /**
     * Returns the web overage flag, which is false when the source terms had no value.
     */
    public boolean isLicenseAllowsOverages() {
        return licenseAllowsOverages;
    }

    public void setLicenseAllowsOverages(boolean licenseAllowsOverages) {
        this.licenseAllowsOverages = licenseAllowsOverages;
    }

    public Long getMobileCurrentUsagePeriodStartMillis() {
        return mobileCurrentUsagePeriodStartMillis;
    }

    public void setMobileCurrentUsagePeriodStartMillis(Long mobileCurrentUsagePeriodStartMillis) {
        this.mobileCurrentUsagePeriodStartMillis = mobileCurrentUsagePeriodStartMillis;
    }

    public Long getMobileCurrentUsagePeriodEndMillis() {
        return mobileCurrentUsagePeriodEndMillis;
    }

    public void setMobileCurrentUsagePeriodEndMillis(Long mobileCurrentUsagePeriodEndMillis) {
        this.mobileCurrentUsagePeriodEndMillis = mobileCurrentUsagePeriodEndMillis;
    }

    public Long getAllocatedMobileAgents() {
        return allocatedMobileAgents;
    }

    public void setAllocatedMobileAgents(Long allocatedMobileAgents) {
        this.allocatedMobileAgents = allocatedMobileAgents;
    }

    public Long getConsumedMobileAgents() {
        return consumedMobileAgents;
    }

    public void setConsumedMobileAgents(Long consumedMobileAgents) {
        this.consumedMobileAgents = consumedMobileAgents;
    }

    public String getMobileLicenseType() {
        return mobileLicenseType;
    }

    public void setMobileLicenseType(String mobileLicenseType) {
        this.mobileLicenseType = mobileLicenseType;
    }

    public Long getMobileLicenseUnits() {
        return mobileLicenseUnits;
    }

    public void setMobileLicenseUnits(Long mobileLicenseUnits) {
        this.mobileLicenseUnits = mobileLicenseUnits;
    }

    /**
     * Mobile overage flag accessor; the result cannot be null, because the field is a primitive.
     */
    public boolean isMobileLicenseAllowsOverages() {
        return mobileLicenseAllowsOverages;
    }

    public void setMobileLicenseAllowsOverages(boolean mobileLicenseAllowsOverages) {
        this.mobileLicenseAllowsOverages = mobileLicenseAllowsOverages;
    }

    public Long getSyntheticCurrentUsagePeriodStartMillis() {
        return syntheticCurrentUsagePeriodStartMillis;
    }

    public void setSyntheticCurrentUsagePeriodStartMillis(Long syntheticCurrentUsagePeriodStartMillis) {
        this.syntheticCurrentUsagePeriodStartMillis = syntheticCurrentUsagePeriodStartMillis;
    }

    public Long getSyntheticCurrentUsagePeriodEndMillis() {
        return syntheticCurrentUsagePeriodEndMillis;
    }

    public void setSyntheticCurrentUsagePeriodEndMillis(Long syntheticCurrentUsagePeriodEndMillis) {
        this.syntheticCurrentUsagePeriodEndMillis = syntheticCurrentUsagePeriodEndMillis;
    }

    public Long getAllocatedSyntheticMeasurementUnits() {
        return allocatedSyntheticMeasurementUnits;
    }

    /**
     * Stores the value as given. The division by the block size happens only in the copying
     * constructor, so callers setting this directly must pass already converted units.
     */
    public void setAllocatedSyntheticMeasurementUnits(Long allocatedSyntheticMeasurementUnits) {
        this.allocatedSyntheticMeasurementUnits = allocatedSyntheticMeasurementUnits;
    }

    public Long getConsumedSyntheticMeasurementUnits() {
        return consumedSyntheticMeasurementUnits;
    }

    /**
     * As with the allocated units, no conversion is applied; the value is stored exactly as
     * passed.
     */
    public void setConsumedSyntheticMeasurementUnits(Long consumedSyntheticMeasurementUnits) {
        this.consumedSyntheticMeasurementUnits = consumedSyntheticMeasurementUnits;
    }

    public String getSyntheticLicenseType() {
        return syntheticLicenseType;
    }

    public void setSyntheticLicenseType(String syntheticLicenseType) {
        this.syntheticLicenseType = syntheticLicenseType;
    }

    public Long getSyntheticLicenseUnits() {
        return syntheticLicenseUnits;
    }

    public void setSyntheticLicenseUnits(Long syntheticLicenseUnits) {
        this.syntheticLicenseUnits = syntheticLicenseUnits;
    }

    public String getIotLicenseType() {
        return iotLicenseType;
    }

    public void setIotLicenseType(String iotLicenseType) {
        this.iotLicenseType = iotLicenseType;
    }

    /**
     * IOT overage flag accessor; the result is false when the source flag was missing.
     */
    public boolean isIotLicenseAllowsOverages() {
        return iotLicenseAllowsOverages;
    }

    public void setIotLicenseAllowsOverages(boolean iotLicenseAllowsOverages) {
        this.iotLicenseAllowsOverages = iotLicenseAllowsOverages;
    }

    public Long getIotLicenseUnits() {
        return iotLicenseUnits;
    }

    public void setIotLicenseUnits(Long iotLicenseUnits) {
        this.iotLicenseUnits = iotLicenseUnits;
    }

    public Long getIotCurrentUsagePeriodStartMillis() {
        return iotCurrentUsagePeriodStartMillis;
    }

    public void setIotCurrentUsagePeriodStartMillis(Long iotCurrentUsagePeriodStartMillis) {
        this.iotCurrentUsagePeriodStartMillis = iotCurrentUsagePeriodStartMillis;
    }

    public Long getAllocatedIotDevices() {
        return allocatedIotDevices;
    }

    /**
     * Sets the allocated device count that the constructor takes from state. This is separate from
     * the unique device count.
     */
    public void setAllocatedIotDevices(Long allocatedIotDevices) {
        this.allocatedIotDevices = allocatedIotDevices;
    }

    public Long getIotCurrentUsagePeriodEndMillis() {
        return iotCurrentUsagePeriodEndMillis;
    }

    public void setIotCurrentUsagePeriodEndMillis(Long iotCurrentUsagePeriodEndMillis) {
        this.iotCurrentUsagePeriodEndMillis = iotCurrentUsagePeriodEndMillis;
    }

    public Long getUniqueIotDevices() {
        return uniqueIotDevices;
    }

    public void setUniqueIotDevices(Long uniqueIotDevices) {
        this.uniqueIotDevices = uniqueIotDevices;
    }

    public Long getUnifiedCurrentUsagePeriodStartMillis() {
        return unifiedCurrentUsagePeriodStartMillis;
    }

    public void setUnifiedCurrentUsagePeriodStartMillis(Long unifiedCurrentUsagePeriodStartMillis) {
        this.unifiedCurrentUsagePeriodStartMillis = unifiedCurrentUsagePeriodStartMillis;
    }

    public Long getUnifiedCurrentUsagePeriodEndMillis() {
        return unifiedCurrentUsagePeriodEndMillis;
    }

    public void setUnifiedCurrentUsagePeriodEndMillis(Long unifiedCurrentUsagePeriodEndMillis) {
        this.unifiedCurrentUsagePeriodEndMillis = unifiedCurrentUsagePeriodEndMillis;
    }

    public Long getAllocatedUnifiedTokens() {
        return allocatedUnifiedTokens;
    }

    public void setAllocatedUnifiedTokens(Long allocatedUnifiedTokens) {
        this.allocatedUnifiedTokens = allocatedUnifiedTokens;
    }

    public Long getConsumedUnifiedTokens() {
        return consumedUnifiedTokens;
    }

    public void setConsumedUnifiedTokens(Long consumedUnifiedTokens) {
        this.consumedUnifiedTokens = consumedUnifiedTokens;
    }

    public String getUnifiedLicenseType() {
        return unifiedLicenseType;
    }

    public void setUnifiedLicenseType(String unifiedLicenseType) {
        this.unifiedLicenseType = unifiedLicenseType;
    }

    public Long getUnifiedLicenseUnits() {
        return unifiedLicenseUnits;
    }

    public void setUnifiedLicenseUnits(Long unifiedLicenseUnits) {
        this.unifiedLicenseUnits = unifiedLicenseUnits;
    }

    /**
     * Accessor for the unified overage flag; its name follows the field's shorter form.
     */
    public boolean isUnifiedAllowsOverages() {
        return unifiedAllowsOverages;
    }

    public void setUnifiedAllowsOverages(boolean unifiedAllowsOverages) {
        this.unifiedAllowsOverages = unifiedAllowsOverages;
    }



    /**
     * Web trial expiration as copied from terms; null when the source had none.
     */
    public Long getWebTrialExpirationDate() {
        return webTrialExpirationDate;
    }

    public void setWebTrialExpirationDate(Long webTrialExpirationDate) {
        this.webTrialExpirationDate = webTrialExpirationDate;
    }

    public Long getMobileTrialExpirationDate() {
        return mobileTrialExpirationDate;
    }

    public void setMobileTrialExpirationDate(Long mobileTrialExpirationDate) {
        this.mobileTrialExpirationDate = mobileTrialExpirationDate;
    }

    public Long getSyntheticTrialExpirationDate() {
        return syntheticTrialExpirationDate;
    }

    public void setSyntheticTrialExpirationDate(Long syntheticTrialExpirationDate) {
        this.syntheticTrialExpirationDate = syntheticTrialExpirationDate;
    }

    /**
     * Returns the license expiration date that the constructor takes from the IOT terms, which is
     * distinct from the trial dates of the other products.
     */
    public Long getIotExpirationDate() {
        return iotExpirationDate;
    }

    public void setIotExpirationDate(Long iotExpirationDate) {
        this.iotExpirationDate = iotExpirationDate;
    }

    /**
     * Unified trial expiration as copied from terms, or null.
     */
    public Long getUnifiedTrialExpirationDate() {
        return unifiedTrialExpirationDate;
    }

    public void setUnifiedTrialExpirationDate(Long unifiedTrialExpirationDate) {
        this.unifiedTrialExpirationDate = unifiedTrialExpirationDate;
    }

    /**
     * Static accessor for the divisor used in the constructor's synthetic time conversion; it
     * returns 5.
     */
    public static int getSyntheticTimeBlockSize() {
        return SYNTHETIC_TIME_BLOCK_SIZE;
    }

    public String getSyntheticPrivateAgentLicenseType() {
        return syntheticPrivateAgentLicenseType;
    }

    public void setSyntheticPrivateAgentLicenseType(String syntheticPrivateAgentLicenseType) {
        this.syntheticPrivateAgentLicenseType = syntheticPrivateAgentLicenseType;
    }

    /**
     * Private agent license units from terms, stored without any conversion.
     */
    public Long getSyntheticPrivateAgentLicenseUnits() {
        return syntheticPrivateAgentLicenseUnits;
    }

    public void setSyntheticPrivateAgentLicenseUnits(Long syntheticPrivateAgentLicenseUnits) {
        this.syntheticPrivateAgentLicenseUnits = syntheticPrivateAgentLicenseUnits;
    }

    /**
     * Private agent units allocated, taken from state by the constructor.
     */
    public Long getSyntheticPrivateAgentUnitsAllocated() {
        return syntheticPrivateAgentUnitsAllocated;
    }

    public void setSyntheticPrivateAgentUnitsAllocated(Long syntheticPrivateAgentUnitsAllocated) {
        this.syntheticPrivateAgentUnitsAllocated = syntheticPrivateAgentUnitsAllocated;
    }

    /**
     * Private agent units utilized, taken from state by the constructor; nothing here compares it
     * with the allocated or licensed units.
     */
    public Long getSyntheticPrivateAgentUnitsUtilized() {
        return syntheticPrivateAgentUnitsUtilized;
    }

    public void setSyntheticPrivateAgentUnitsUtilized(Long syntheticPrivateAgentUnitsUtilized) {
        this.syntheticPrivateAgentUnitsUtilized = syntheticPrivateAgentUnitsUtilized;
    }

    /**
     * Private agent trial expiration as copied from terms, or null when absent.
     */
    public Long getSyntheticPrivateAgentTrialExpirationDate() {
        return syntheticPrivateAgentTrialExpirationDate;
    }

    public void setSyntheticPrivateAgentTrialExpirationDate(Long syntheticPrivateAgentTrialExpirationDate) {
        this.syntheticPrivateAgentTrialExpirationDate = syntheticPrivateAgentTrialExpirationDate;
    }

}
