/*
 * Models an EUM license as two mutable parts, Terms (what the license grants per product line) and
 * State (what has been consumed and allocated in the current usage periods), held together by the
 * outer class. All three classes are Jackson-mapped through public fields. Unknown JSON properties
 * are ignored on read, and null fields are left out on write, so a partial document round-trips
 * with the missing fields left null. Bean Validation cascades from the outer object into both
 * parts through @Valid. Media-type constants name the versioned vendor JSON types, and equals,
 * hashCode and toString on the outer class delegate to the two parts.
 */
package com.appdynamics.eum.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.Objects;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

/**
 * Representation of the EUM license, made of its terms and its state.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class EUMLicense {

    /**
     * Base vendor media type for the whole license, with neither the +json structured suffix nor a
     * version parameter.
     */
    public static final String MEDIA_TYPE = "application/vnd.appd.eum.license";
    /**
     * The versioned constants below append a ";v=" parameter to this value, so
     * MEDIA_TYPE_JSON_VERSION_2_0 evaluates to "application/vnd.appd.eum.license+json;v=2.0".
     */
    public static final String MEDIA_TYPE_JSON = "application/vnd.appd.eum.license+json";
    public static final String MEDIA_TYPE_JSON_VERSION_1_0 = MEDIA_TYPE_JSON + ";v=1.0";
    public static final String MEDIA_TYPE_JSON_VERSION_2_0 = MEDIA_TYPE_JSON + ";v=2.0";
    public static final String MEDIA_TYPE_JSON_VERSION_2_1 = MEDIA_TYPE_JSON + ";v=2.1";
    public static final String MEDIA_TYPE_JSON_VERSION_2_2 = MEDIA_TYPE_JSON + ";v=2.2";
    /**
     * This constant refers to the 2.2 constant directly, so nothing updates it by itself. When a
     * newer version constant is added above, this reference has to be moved to it by hand.
     */
    public static final String MEDIA_TYPE_JSON_VERSION_LATEST = MEDIA_TYPE_JSON_VERSION_2_2; // this should always be higher than any other version listed above.

    @Valid
    public Terms terms = new Terms();

    /**
     * The field starts as an empty State for the same reason as terms. State declares no
     * constraint annotations, so this cascade currently finds nothing inside it to check.
     */
    @Valid
    public State state = new State();

    /**
     * Holds the license entitlements grouped by product line, each as boxed fields, so an absent
     * value stays null and is dropped from serialized output. Jackson takes the JSON property
     * names from these public field names, so renaming a field changes the wire format.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class Terms {

        /**
         * The Terms media types are versioned separately from the outer license media types, but
         * they list the same versions from 1.0 to 2.2.
         */
        public static final String MEDIA_TYPE = "application/vnd.appd.eum.license.terms";
        public static final String MEDIA_TYPE_JSON = MEDIA_TYPE + "+json";
        public static final String MEDIA_TYPE_JSON_VERSION_1_0 = MEDIA_TYPE_JSON + ";v=1.0";
        public static final String MEDIA_TYPE_JSON_VERSION_2_0 = MEDIA_TYPE_JSON + ";v=2.0";
        public static final String MEDIA_TYPE_JSON_VERSION_2_1 = MEDIA_TYPE_JSON + ";v=2.1";
        public static final String MEDIA_TYPE_JSON_VERSION_2_2 = MEDIA_TYPE_JSON + ";v=2.2";
        /**
         * Like the outer LATEST constant, this one refers to 2.2 directly and must be moved by
         * hand when a new version is added.
         */
        public static final String MEDIA_TYPE_JSON_VERSION_LATEST = MEDIA_TYPE_JSON_VERSION_2_2; // this should always be higher than any other version listed above.

        /**
         * Identifies when the license expires.
         */
        public Long expirationDate;

        @NotNull
        public String webLicenseType;
        @NotNull
        public Long webLicenseUnits;
        @NotNull
        public Boolean webLicenseAllowsOverages;
        /**
         * The web trial expiration is optional and unconstrained; a null value is omitted from
         * JSON output.
         */
        public Long webTrialExpirationDate;

        /**
         * The mobile entitlement fields follow the same shape as the web group: type, units, an
         * overage flag and a trial expiration. None of them is constrained, so all may be null.
         */
        public String mobileLicenseType;
        public Long mobileLicenseUnits;
        public Boolean mobileLicenseAllowsOverages;
        public Long mobileTrialExpirationDate;
        /**
         * The IoT group has a type, an expiration, units and an overage flag, all optional.
         */
        public String iotLicenseType;
        public Long iotLicenseExpirationDate;
        public Long iotLicenseUnits;
        public Boolean iotLicenseAllowsOverages;

        /**
         * The synthetic group has no overage flag. Its scheduling flag is named
         * synthSchedulingEnabled rather than synthetic..., and JSON uses that exact spelling.
         */
        public String syntheticLicenseType;
        public Long syntheticLicenseUnits;
        public Long syntheticTrialExpirationDate;
        public Boolean synthSchedulingEnabled;

        /**
         * The private-agent group carries a type, units and a trial expiration, all nullable Longs
         * or Strings.
         */
        public String syntheticPrivateAgentLicenseType;
        public Long syntheticPrivateAgentLicenseUnits;
        public Long syntheticPrivateAgentTrialExpirationDate;

        /**
         * The web analytics terms have no units field. Instead they hold a type, an expiration and
         * a retention count in days.
         */
        public String webAnalyticsLicenseType;
        public Long webAnalyticsLicenseExpirationDate;
        public Long webAnalyticsRetentionDays;

        /**
         * The mobile analytics terms mirror the web analytics fields one for one.
         */
        public String mobileAnalyticsLicenseType;
        public Long mobileAnalyticsLicenseExpirationDate;
        public Long mobileAnalyticsRetentionDays;

        /**
         * The unified group adds a max-units cap next to the units. It also adds two Double
         * multipliers, one for mobile and one for web consumption. Nothing here enforces a range
         * or a relation between units and max units.
         */
        public String unifiedLicenseType;
        public Long unifiedLicenseUnits;
        public Boolean unifiedLicenseAllowsOverages;
        public Long unifiedTrialExpirationDate;
        public Long unifiedLicenseMaxUnits;
        /**
         * The multipliers are Double rather than Long, and equals compares them with
         * Double.equals. Under that comparison, NaN equals NaN, while 0.0 and -0.0 are unequal.
         */
        public Double unifiedLicenseMobileConsumptionMultiplier;
        public Double unifiedLicenseWebConsumptionMultiplier;

        public Terms withExpirationDate(final Long expirationDate) {
            this.expirationDate = expirationDate;
            return this;
        }

        public Terms withWebLicenseType(final String webLicenseType) {
            this.webLicenseType = webLicenseType;
            return this;
        }

        public Terms withWebLicenseUnits(final Long webLicenseUnits) {
            this.webLicenseUnits = webLicenseUnits;
            return this;
        }

        public Terms withWebLicenseAllowsOverages(final Boolean webLicenseAllowsOverages) {
            this.webLicenseAllowsOverages = webLicenseAllowsOverages;
            return this;
        }

        public Terms withWebTrialExpirationDate(final Long webTrialExpirationDate) {
            this.webTrialExpirationDate = webTrialExpirationDate;
            return this;
        }

        public Terms withMobileLicenseType(final String mobileLicenseType) {
            this.mobileLicenseType = mobileLicenseType;
            return this;
        }

        public Terms withMobileLicenseUnits(final Long mobileLicenseUnits) {
            this.mobileLicenseUnits = mobileLicenseUnits;
            return this;
        }

        public Terms withMobileLicenseAllowsOverages(final Boolean mobileLicenseAllowsOverages) {
            this.mobileLicenseAllowsOverages = mobileLicenseAllowsOverages;
            return this;
        }

        public Terms withMobileTrialExpirationDate(final Long mobileTrialExpirationDate) {
            this.mobileTrialExpirationDate = mobileTrialExpirationDate;
            return this;
        }

        public Terms withIotLicenseType(final String iotLicenseType) {
            this.iotLicenseType = iotLicenseType;
            return this;
        }

        public Terms withIotLicenseExpirationDate(final Long iotLicenseExpirationDate) {
            this.iotLicenseExpirationDate = iotLicenseExpirationDate;
            return this;
        }

        public Terms withSyntheticLicenseType(final String syntheticLicenseType) {
            this.syntheticLicenseType = syntheticLicenseType;
            return this;
        }

        public Terms withSyntheticLicenseUnits(final Long syntheticLicenseUnits) {
            this.syntheticLicenseUnits = syntheticLicenseUnits;
            return this;
        }

        public Terms withSynthSchedulingEnabled(final Boolean synthSchedulingEnabled) {
            this.synthSchedulingEnabled = synthSchedulingEnabled;
            return this;
        }

        /**
         * The parameter is spelled synthTrialExpirationDate, but it is stored in
         * syntheticTrialExpirationDate, which is the name that appears in JSON.
         */
        public Terms withSyntheticTrialExpirationDate(final Long synthTrialExpirationDate) {
            this.syntheticTrialExpirationDate = synthTrialExpirationDate;
            return this;
        }

        /**
         * The three private-agent setters all take a parameter named value and store it unchanged.
         */
        public Terms withSyntheticPrivateAgentLicenseType(final String value) {
            this.syntheticPrivateAgentLicenseType = value;
            return this;
        }

        public Terms withSyntheticPrivateAgentLicenseUnits(final Long value) {
            this.syntheticPrivateAgentLicenseUnits = value;
            return this;
        }

        public Terms withSyntheticPrivateAgentTrialExpirationDate(final Long value) {
            this.syntheticPrivateAgentTrialExpirationDate = value;
            return this;
        }

        /**
         * The method name leaves out "License", but it sets webAnalyticsLicenseType. A search by
         * the field name will not find this setter.
         */
        public Terms withWebAnalyticsType(final String licenseType) {
            this.webAnalyticsLicenseType = licenseType;
            return this;
        }

        public Terms withWebAnalyticsLicenseExpirationDate(final Long expirationDate) {
            this.webAnalyticsLicenseExpirationDate = expirationDate;
            return this;
        }

        /**
         * The method name uses the singular "Analytic", but it sets webAnalyticsRetentionDays. The
         * same spelling appears in the mobile counterpart.
         */
        public Terms withWebAnalyticRetentionDays(final Long retentionDays) {
            this.webAnalyticsRetentionDays = retentionDays;
            return this;
        }

        /**
         * This sets mobileAnalyticsLicenseType; the method name leaves out "License", as in the
         * web analytics setter.
         */
        public Terms withMobileAnalyticsType(final String licenseType) {
            this.mobileAnalyticsLicenseType = licenseType;
            return this;
        }

        public Terms withMobileAnalyticsLicenseExpirationDate(final Long expirationDate) {
            this.mobileAnalyticsLicenseExpirationDate = expirationDate;
            return this;
        }

        public Terms withMobileAnalyticRetentionDays(final Long retentionDays) {
            this.mobileAnalyticsRetentionDays = retentionDays;
            return this;
        }

        /**
         * The unified setters follow the same assign-and-return-this pattern and accept null to
         * clear a value.
         */
        public Terms withUnifiedLicenseType(final String unifiedLicenseType) {
            this.unifiedLicenseType = unifiedLicenseType;
            return this;
        }

        public Terms withUnifiedLicenseUnits(final Long unifiedLicenseUnits) {
            this.unifiedLicenseUnits = unifiedLicenseUnits;
            return this;
        }

        public Terms withUnifiedLicenseAllowsOverages(final Boolean unifiedLicenseAllowsOverages) {
            this.unifiedLicenseAllowsOverages = unifiedLicenseAllowsOverages;
            return this;
        }

        public Terms withUnifiedTrialExpirationDate(final Long unifiedTrialExpirationDate) {
            this.unifiedTrialExpirationDate = unifiedTrialExpirationDate;
            return this;
        }

        public Terms withUnifiedLicenseMaxUnits(final Long unifiedLicenseMaxUnits) {
            this.unifiedLicenseMaxUnits = unifiedLicenseMaxUnits;
            return this;
        }

        public Terms withUnifiedLicenseMobileConsumptionMultiplier(final Double unifiedLicenseMobileConsumptionMultiplier) {
            this.unifiedLicenseMobileConsumptionMultiplier = unifiedLicenseMobileConsumptionMultiplier;
            return this;
        }

        public Terms withUnifiedLicenseWebConsumptionMultiplier(final Double unifiedLicenseWebConsumptionMultiplier) {
            this.unifiedLicenseWebConsumptionMultiplier = unifiedLicenseWebConsumptionMultiplier;
            return this;
        }


        /**
         * Equality requires the exact same runtime class through getClass, so an instance of a
         * Terms subclass is never equal to a plain Terms.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Terms terms = (Terms) o;
            // Each field is compared with Objects.equals, which is null-safe: two nulls count as
            // equal, and null against a value counts as unequal. The && chain stops at the first
            // field that differs, so the order of comparisons affects only speed, not the result.
            return Objects.equals(expirationDate, terms.expirationDate) &&
                    Objects.equals(webLicenseType, terms.webLicenseType) &&
                    Objects.equals(webLicenseUnits, terms.webLicenseUnits) &&
                    Objects.equals(webLicenseAllowsOverages, terms.webLicenseAllowsOverages) &&
                    Objects.equals(webTrialExpirationDate, terms.webTrialExpirationDate) &&
                    Objects.equals(mobileLicenseType, terms.mobileLicenseType) &&
                    Objects.equals(mobileLicenseUnits, terms.mobileLicenseUnits) &&
                    Objects.equals(mobileLicenseAllowsOverages, terms.mobileLicenseAllowsOverages) &&
                    Objects.equals(mobileTrialExpirationDate, terms.mobileTrialExpirationDate) &&
                    Objects.equals(iotLicenseType, terms.iotLicenseType) &&
                    Objects.equals(iotLicenseExpirationDate, terms.iotLicenseExpirationDate) &&
                    Objects.equals(syntheticLicenseType, terms.syntheticLicenseType) &&
                    Objects.equals(syntheticLicenseUnits, terms.syntheticLicenseUnits) &&
                    Objects.equals(syntheticTrialExpirationDate, terms.syntheticTrialExpirationDate) &&
                    Objects.equals(synthSchedulingEnabled, terms.synthSchedulingEnabled) &&
                    Objects.equals(syntheticPrivateAgentLicenseType, terms.syntheticPrivateAgentLicenseType) &&
                    Objects.equals(syntheticPrivateAgentLicenseUnits, terms.syntheticPrivateAgentLicenseUnits) &&
                    Objects.equals(syntheticPrivateAgentTrialExpirationDate, terms.syntheticPrivateAgentTrialExpirationDate) &&
                    Objects.equals(webAnalyticsLicenseType, terms.webAnalyticsLicenseType) &&
                    Objects.equals(webAnalyticsLicenseExpirationDate, terms.webAnalyticsLicenseExpirationDate) &&
                    Objects.equals(webAnalyticsRetentionDays, terms.webAnalyticsRetentionDays) &&
                    Objects.equals(mobileAnalyticsLicenseType, terms.mobileAnalyticsLicenseType) &&
                    Objects.equals(mobileAnalyticsLicenseExpirationDate, terms.mobileAnalyticsLicenseExpirationDate) &&
                    Objects.equals(mobileAnalyticsRetentionDays, terms.mobileAnalyticsRetentionDays) &&
                    Objects.equals(unifiedLicenseType, terms.unifiedLicenseType) &&
                    Objects.equals(unifiedLicenseUnits, terms.unifiedLicenseUnits) &&
                    Objects.equals(unifiedLicenseAllowsOverages, terms.unifiedLicenseAllowsOverages) &&
                    Objects.equals(unifiedTrialExpirationDate, terms.unifiedTrialExpirationDate) &&
                    Objects.equals(unifiedLicenseMaxUnits, terms.unifiedLicenseMaxUnits) &&
                    Objects.equals(unifiedLicenseMobileConsumptionMultiplier, terms.unifiedLicenseMobileConsumptionMultiplier) &&
                    Objects.equals(unifiedLicenseWebConsumptionMultiplier, terms.unifiedLicenseWebConsumptionMultiplier);
        }

        @Override
        public int hashCode() {
            // Objects.hash builds the hash from the same fields that equals compares, so equal
            // Terms produce equal hashes. Because the fields are public and mutable, changing one
            // after the object is placed in a hash-based collection changes its hash, and lookups
            // will then miss it.
            return Objects.hash(expirationDate, webLicenseType, webLicenseUnits, webLicenseAllowsOverages,
                    webTrialExpirationDate, mobileLicenseType, mobileLicenseUnits, mobileLicenseAllowsOverages,
                    mobileTrialExpirationDate, iotLicenseType, iotLicenseExpirationDate, syntheticLicenseType, syntheticLicenseUnits,
                    syntheticTrialExpirationDate, synthSchedulingEnabled, syntheticPrivateAgentLicenseType, syntheticPrivateAgentLicenseUnits, syntheticPrivateAgentTrialExpirationDate,
                    webAnalyticsLicenseType, webAnalyticsLicenseExpirationDate, webAnalyticsRetentionDays, mobileAnalyticsLicenseType, mobileAnalyticsLicenseExpirationDate, mobileAnalyticsRetentionDays,
                    unifiedLicenseType, unifiedLicenseUnits, unifiedLicenseAllowsOverages, unifiedTrialExpirationDate, unifiedLicenseMaxUnits,
                    unifiedLicenseMobileConsumptionMultiplier, unifiedLicenseWebConsumptionMultiplier);
        }

        @Override
        public String toString() {
            // Strings are wrapped in single quotes, while numbers and booleans print bare. A null
            // String therefore prints as 'null', so a Terms with only webLicenseUnits=5 shows
            // webLicenseType='null' and webLicenseUnits=5. The field order here differs from the
            // declaration order.
            return "Terms{" +
                    "expirationDate=" + expirationDate +
                    ", webLicenseType='" + webLicenseType + '\'' +
                    ", webLicenseUnits=" + webLicenseUnits +
                    ", webLicenseAllowsOverages=" + webLicenseAllowsOverages +
                    ", webTrialExpirationDate=" + webTrialExpirationDate +
                    ", mobileLicenseType='" + mobileLicenseType + '\'' +
                    ", mobileLicenseUnits=" + mobileLicenseUnits +
                    ", mobileLicenseAllowsOverages=" + mobileLicenseAllowsOverages +
                    ", mobileTrialExpirationDate=" + mobileTrialExpirationDate +
                    ", syntheticLicenseType='" + syntheticLicenseType + '\'' +
                    ", syntheticLicenseUnits=" + syntheticLicenseUnits +
                    ", syntheticTrialExpirationDate=" + syntheticTrialExpirationDate +
                    ", synthSchedulingEnabled=" + synthSchedulingEnabled +
                    ", webAnalyticsLicenseType='" + webAnalyticsLicenseType + '\'' +
                    ", webAnalyticsLicenseExpirationDate=" + webAnalyticsLicenseExpirationDate +
                    ", webAnalyticsRetentionDays=" + webAnalyticsRetentionDays +
                    ", mobileAnalyticsLicenseType='" + mobileAnalyticsLicenseType + '\'' +
                    ", mobileAnalyticsLicenseExpirationDate=" + mobileAnalyticsLicenseExpirationDate +
                    ", mobileAnalyticsRetentionDays=" + mobileAnalyticsRetentionDays +
                    ", syntheticPrivateAgentLicenseType='" + syntheticPrivateAgentLicenseType + '\'' +
                    ", syntheticPrivateAgentLicenseUnits=" + syntheticPrivateAgentLicenseUnits +
                    ", syntheticPrivateAgentTrialExpirationDate=" + syntheticPrivateAgentTrialExpirationDate +
                    ", unifiedLicenseType='" + unifiedLicenseType + '\'' +
                    ", unifiedLicenseUnits=" + unifiedLicenseUnits +
                    ", unifiedLicenseAllowsOverages=" + unifiedLicenseAllowsOverages +
                    ", unifiedTrialExpirationDate=" + unifiedTrialExpirationDate +
                    ", unifiedLicenseMaxUnits=" + unifiedLicenseMaxUnits +
                    ", unifiedLicenseMobileConsumptionMultiplier=" + unifiedLicenseMobileConsumptionMultiplier +
                    ", unifiedLicenseWebConsumptionMultiplier=" + unifiedLicenseWebConsumptionMultiplier +
                    ", iotLicenseType='" + iotLicenseType + '\'' +
                    ", iotLicenseExpirationDate=" + iotLicenseExpirationDate +
                    '}';
        }
    }

    /**
     * Holds the usage counters for each product line, usually as a start/end pair for the current
     * usage period plus consumed and allocated amounts. Every field is a nullable Long, and none
     * of them is validated.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class State {

        /**
         * State media types are versioned independently of Terms, with only 1.0 and 1.1 defined.
         */
        public static final String MEDIA_TYPE = "application/vnd.appd.eum.license.state";
        public static final String MEDIA_TYPE_JSON = MEDIA_TYPE + "+json";
        public static final String MEDIA_TYPE_JSON_VERSION_1_0 = MEDIA_TYPE_JSON + ";v=1.0";
        public static final String MEDIA_TYPE_JSON_VERSION_1_1 = MEDIA_TYPE_JSON + ";v=1.1";
        /**
         * This constant refers to 1.1 directly and must be moved by hand if a newer State version
         * constant is added.
         */
        public static final String MEDIA_TYPE_JSON_VERSION_LATEST = MEDIA_TYPE_JSON_VERSION_1_1; // this should always be higher than any other version listed above.

        /**
         * The web counters keep freebie page views apart from regular consumed page views, with
         * allocated page views and the period bounds alongside them.
         */
        public Long webConsumedPageViews;
        public Long webConsumedFreebiePageViews;
        public Long webCurrentUsagePeriodStartMillis;
        public Long webCurrentUsagePeriodEndMillis;
        public Long webAllocatedPageViews;

        /**
         * The mobile counters track agents rather than page views, with consumed and allocated
         * counts and the period bounds.
         */
        public Long consumedMobileAgents;
        public Long mobileCurrentUsagePeriodStartMillis;
        public Long mobileCurrentUsagePeriodEndMillis;
        public Long allocatedMobileAgents;

        /**
         * The synthetic counters track time, as consumed and allocated amounts, over their own
         * usage period.
         */
        public Long consumedSyntheticTime;
        public Long syntheticCurrentUsagePeriodStartMillis;
        public Long syntheticCurrentUsagePeriodEndMillis;
        public Long allocatedSyntheticTime;

        /**
         * The IoT counters track unique devices against allocated devices within the IoT usage
         * period.
         */
        public Long uniqueIotDevices;
        public Long iotCurrentUsagePeriodStartMillis;
        public Long iotCurrentUsagePeriodEndMillis;
        public Long allocatedIotDevices;

        /**
         * The private-agent counters have no period bounds, only utilized and allocated units.
         */
        public Long syntheticPrivateAgentUnitsUtilized;
        public Long syntheticPrivateAgentUnitsAllocated;

        /**
         * The unified counters follow the consumed/allocated and start/end layout of the
         * per-product groups.
         */
        public Long unifiedConsumedUsage;
        public Long unifiedCurrentUsagePeriodStartMillis;
        public Long unifiedCurrentUsagePeriodEndMillis;
        public Long unifiedAllocatedUsage;

        /**
         * The State setters mutate this instance and return it for chaining, just as the Terms
         * setters do. A null argument clears the field.
         */
        public State withWebAllocatedPageViews(final Long webAllocatedPageViews) {
            this.webAllocatedPageViews = webAllocatedPageViews;
            return this;
        }

        /**
         * The method name repeats "Consumed", but it sets webConsumedFreebiePageViews.
         */
        public State withWebConsumedFreebieConsumedPageViews(final Long webFreebiePageViews) {
            this.webConsumedFreebiePageViews = webFreebiePageViews;
            return this;
        }

        public State withWebConsumedPageViews(final Long webConsumedPageViews) {
            this.webConsumedPageViews = webConsumedPageViews;
            return this;
        }

        public State withWebCurrentUsagePeriodStartMillis(final Long webCurrentUsagePeriodStartMillis) {
            this.webCurrentUsagePeriodStartMillis = webCurrentUsagePeriodStartMillis;
            return this;
        }

        public State withWebCurrentUsagePeriodEndMillis(final Long webCurrentUsagePeriodEndMillis) {
            this.webCurrentUsagePeriodEndMillis = webCurrentUsagePeriodEndMillis;
            return this;
        }

        public State withAllocatedMobileAgents(final Long allocatedMobileAgents) {
            this.allocatedMobileAgents = allocatedMobileAgents;
            return this;
        }

        public State withConsumedMobileAgents(final Long consumedMobileAgents) {
            this.consumedMobileAgents = consumedMobileAgents;
            return this;
        }

        public State withMobileCurrentUsagePeriodStartMillis(final Long mobileCurrentUsagePeriodStartMillis) {
            this.mobileCurrentUsagePeriodStartMillis = mobileCurrentUsagePeriodStartMillis;
            return this;
        }

        public State withMobileCurrentUsagePeriodEndMillis(final Long mobileCurrentUsagePeriodEndMillis) {
            this.mobileCurrentUsagePeriodEndMillis = mobileCurrentUsagePeriodEndMillis;
            return this;
        }

        /**
         * These setters do not mark their parameters final, which makes no difference to callers.
         */
        public State withAllocatedSyntheticTime(Long allocatedSyntheticTime) {
            this.allocatedSyntheticTime = allocatedSyntheticTime;
            return this;
        }

        public State withConsumedSyntheticTime(Long consumedSyntheticTime) {
            this.consumedSyntheticTime = consumedSyntheticTime;
            return this;
        }

        public State withSyntheticCurrentUsagePeriodStartMillis(Long syntheticCurrentUsagePeriodStartMillis) {
            this.syntheticCurrentUsagePeriodStartMillis = syntheticCurrentUsagePeriodStartMillis;
            return this;
        }

        public State withSyntheticCurrentUsagePeriodEndMillis(Long syntheticCurrentUsagePeriodEndMillis) {
            this.syntheticCurrentUsagePeriodEndMillis = syntheticCurrentUsagePeriodEndMillis;
            return this;
        }

        public State withSyntheticPrivateAgentUnitsUtilized(Long syntheticPrivateAgentUnitsUtilized) {
            this.syntheticPrivateAgentUnitsUtilized = syntheticPrivateAgentUnitsUtilized;
            return this;
        }

        public State withSyntheticPrivateAgentUnitsAllocated(Long syntheticPrivateAgentUnitsAllocated) {
            this.syntheticPrivateAgentUnitsAllocated = syntheticPrivateAgentUnitsAllocated;
            return this;
        }


        public State withUnifiedConsumedUsage(Long unifiedConsumedUsage) {
            this.unifiedConsumedUsage = unifiedConsumedUsage;
            return this;
        }

        public State withUnifiedCurrentUsagePeriodStartMillis(Long unifiedCurrentUsagePeriodStartMillis) {
            this.unifiedCurrentUsagePeriodStartMillis = unifiedCurrentUsagePeriodStartMillis;
            return this;
        }

        public State withUnifiedCurrentUsagePeriodEndMillis(Long unifiedCurrentUsagePeriodEndMillis) {
            this.unifiedCurrentUsagePeriodEndMillis = unifiedCurrentUsagePeriodEndMillis;
            return this;
        }

        public State withUnifiedAllocatedUsage(Long unifiedAllocatedUsage) {
            this.unifiedAllocatedUsage = unifiedAllocatedUsage;
            return this;
        }

        /**
         * The class check matches Terms.equals: only exactly the same runtime class can be equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            State state = (State) o;

            // Each ternary is a hand-written null-safe comparison. When this side is null, the
            // other side must also be null; otherwise Long.equals compares the values. The method
            // returns false at the first field that differs.
            if (webConsumedPageViews != null ? !webConsumedPageViews.equals(state.webConsumedPageViews) : state.webConsumedPageViews != null)
                return false;
            if (webCurrentUsagePeriodStartMillis != null ? !webCurrentUsagePeriodStartMillis.equals(state.webCurrentUsagePeriodStartMillis) : state.webCurrentUsagePeriodStartMillis != null)
                return false;
            if (webCurrentUsagePeriodEndMillis != null ? !webCurrentUsagePeriodEndMillis.equals(state.webCurrentUsagePeriodEndMillis) : state.webCurrentUsagePeriodEndMillis != null)
                return false;
            if (webConsumedFreebiePageViews != null ? !webConsumedFreebiePageViews.equals(state.webConsumedFreebiePageViews) : state.webConsumedFreebiePageViews != null)
                return false;
            if (webAllocatedPageViews != null ? !webAllocatedPageViews.equals(state.webAllocatedPageViews) : state.webAllocatedPageViews != null)
                return false;
            if (consumedMobileAgents != null ? !consumedMobileAgents.equals(state.consumedMobileAgents) : state.consumedMobileAgents != null)
                return false;
            if (mobileCurrentUsagePeriodStartMillis != null ? !mobileCurrentUsagePeriodStartMillis.equals(state.mobileCurrentUsagePeriodStartMillis) : state.mobileCurrentUsagePeriodStartMillis != null)
                return false;
            if (mobileCurrentUsagePeriodEndMillis != null ? !mobileCurrentUsagePeriodEndMillis.equals(state.mobileCurrentUsagePeriodEndMillis) : state.mobileCurrentUsagePeriodEndMillis != null)
                return false;
            if (allocatedMobileAgents != null ? !allocatedMobileAgents.equals(state.allocatedMobileAgents) : state.allocatedMobileAgents != null)
                return false;
            if (consumedSyntheticTime != null ? !consumedSyntheticTime.equals(state.consumedSyntheticTime) : state.consumedSyntheticTime != null)
                return false;
            if (syntheticCurrentUsagePeriodStartMillis != null ? !syntheticCurrentUsagePeriodStartMillis.equals(state.syntheticCurrentUsagePeriodStartMillis) : state.syntheticCurrentUsagePeriodStartMillis != null)
                return false;
            if (syntheticCurrentUsagePeriodEndMillis != null ? !syntheticCurrentUsagePeriodEndMillis.equals(state.syntheticCurrentUsagePeriodEndMillis) : state.syntheticCurrentUsagePeriodEndMillis != null)
                return false;
            if (allocatedSyntheticTime != null ? !allocatedSyntheticTime.equals(state.allocatedSyntheticTime) : state.allocatedSyntheticTime != null)
                return false;
            if (syntheticPrivateAgentUnitsAllocated != null ? !syntheticPrivateAgentUnitsAllocated.equals(state.syntheticPrivateAgentUnitsAllocated) : state.syntheticPrivateAgentUnitsAllocated != null)
                return false;
            if (syntheticPrivateAgentUnitsUtilized != null ? !syntheticPrivateAgentUnitsUtilized.equals(state.syntheticPrivateAgentUnitsUtilized) : state.syntheticPrivateAgentUnitsUtilized != null)
                return false;

            // The unified fields are checked last. Any reordering of these checks leaves the
            // result unchanged.
            if (unifiedConsumedUsage != null ? !unifiedConsumedUsage.equals(state.unifiedConsumedUsage) : state.unifiedConsumedUsage != null)
                return false;
            if (unifiedCurrentUsagePeriodStartMillis != null ? !unifiedCurrentUsagePeriodStartMillis.equals(state.unifiedCurrentUsagePeriodStartMillis) : state.unifiedCurrentUsagePeriodStartMillis != null)
                return false;
            if (unifiedCurrentUsagePeriodEndMillis != null ? !unifiedCurrentUsagePeriodEndMillis.equals(state.unifiedCurrentUsagePeriodEndMillis) : state.unifiedCurrentUsagePeriodEndMillis != null)
                return false;
            if (unifiedAllocatedUsage != null ? !unifiedAllocatedUsage.equals(state.unifiedAllocatedUsage) : state.unifiedAllocatedUsage != null)
                return false;

            return true;
        }

        @Override
        public int hashCode() {
            // The hash uses the usual multiply-by-31 chain, with 0 for each null field. Int
            // overflow wraps silently and deterministically. For example, when only
            // unifiedAllocatedUsage is set to 5L, every earlier step stays 0, and the result is
            // Long.hashCode(5L), which is 5.
            int result = webConsumedPageViews != null ? webConsumedPageViews.hashCode() : 0;
            result = 31 * result + (webCurrentUsagePeriodStartMillis != null ? webCurrentUsagePeriodStartMillis.hashCode() : 0);
            result = 31 * result + (webCurrentUsagePeriodEndMillis != null ? webCurrentUsagePeriodEndMillis.hashCode() : 0);
            result = 31 * result + (webConsumedFreebiePageViews != null ? webConsumedFreebiePageViews.hashCode() : 0);
            result = 31 * result + (webAllocatedPageViews != null ? webAllocatedPageViews.hashCode() : 0);
            result = 31 * result + (consumedMobileAgents != null ? consumedMobileAgents.hashCode() : 0);
            result = 31 * result + (mobileCurrentUsagePeriodStartMillis != null ? mobileCurrentUsagePeriodStartMillis.hashCode() : 0);
            result = 31 * result + (mobileCurrentUsagePeriodEndMillis != null ? mobileCurrentUsagePeriodEndMillis.hashCode() : 0);
            result = 31 * result + (allocatedMobileAgents != null ? allocatedMobileAgents.hashCode() : 0);
            result = 31 * result + (consumedSyntheticTime != null ? consumedSyntheticTime.hashCode() : 0);
            result = 31 * result + (syntheticCurrentUsagePeriodStartMillis != null ? syntheticCurrentUsagePeriodStartMillis.hashCode() : 0);
            result = 31 * result + (syntheticCurrentUsagePeriodEndMillis != null ? syntheticCurrentUsagePeriodEndMillis.hashCode() : 0);
            result = 31 * result + (allocatedSyntheticTime != null ? allocatedSyntheticTime.hashCode() : 0);
            result = 31 * result + (syntheticPrivateAgentUnitsAllocated != null ? syntheticPrivateAgentUnitsAllocated.hashCode() : 0);
            result = 31 * result + (syntheticPrivateAgentUnitsUtilized != null ? syntheticPrivateAgentUnitsUtilized.hashCode() : 0);
            result = 31 * result + (unifiedConsumedUsage != null ? unifiedConsumedUsage.hashCode() : 0);
            result = 31 * result + (unifiedCurrentUsagePeriodStartMillis != null ? unifiedCurrentUsagePeriodStartMillis.hashCode() : 0);
            result = 31 * result + (unifiedCurrentUsagePeriodEndMillis != null ? unifiedCurrentUsagePeriodEndMillis.hashCode() : 0);
            result = 31 * result + (unifiedAllocatedUsage != null ? unifiedAllocatedUsage.hashCode() : 0);
            // The result depends on the same fields that equals checks, so two equal State objects
            // hash alike.
            return result;
        }

        @Override
        public String toString() {
            // Values are printed bare and unquoted, so a null counter appears as "null". The order
            // follows the equals checks rather than the declaration order.
            return "State{" +
                    "webConsumedPageViews=" + webConsumedPageViews +
                    ", webCurrentUsagePeriodStartMillis=" + webCurrentUsagePeriodStartMillis +
                    ", webCurrentUsagePeriodEndMillis=" + webCurrentUsagePeriodEndMillis +
                    ", webConsumedFreebiePageViews=" + webConsumedFreebiePageViews +
                    ", webAllocatedPageViews=" + webAllocatedPageViews +
                    ", consumedMobileAgents=" + consumedMobileAgents +
                    ", mobileCurrentUsagePeriodStartMillis=" + mobileCurrentUsagePeriodStartMillis +
                    ", mobileCurrentUsagePeriodEndMillis=" + mobileCurrentUsagePeriodEndMillis +
                    ", allocatedMobileAgents=" + allocatedMobileAgents +
                    ", consumedSyntheticTime=" + consumedSyntheticTime +
                    ", syntheticCurrentUsagePeriodStartMillis=" + syntheticCurrentUsagePeriodStartMillis +
                    ", syntheticCurrentUsagePeriodEndMillis=" + syntheticCurrentUsagePeriodEndMillis +
                    ", allocatedSyntheticTime=" + allocatedSyntheticTime +
                    ", syntheticPrivateAgentUnitsAllocated=" + syntheticPrivateAgentUnitsAllocated +
                    ", syntheticPrivateAgentUnitsUtilized=" + syntheticPrivateAgentUnitsUtilized +
                    ", unifiedConsumedUsage=" + unifiedConsumedUsage +
                    ", unifiedCurrentUsagePeriodStartMillis=" + unifiedCurrentUsagePeriodStartMillis +
                    ", unifiedCurrentUsagePeriodEndMillis=" + unifiedCurrentUsagePeriodEndMillis +
                    ", unifiedAllocatedUsage=" + unifiedAllocatedUsage +
                    '}';
        }
    }

    /**
     * The outer equals also requires an exact class match and then compares the two parts with
     * null checks.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EUMLicense license = (EUMLicense) o;

        // State is compared before terms. Either part may be null here, because the public fields
        // can be reassigned even though both start non-null.
        if (state != null ? !state.equals(license.state) : license.state != null) return false;
        if (terms != null ? !terms.equals(license.terms) : license.terms != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Terms is hashed first and then state, each part contributing 0 when null. This keeps the
        // outer hash consistent with equals as long as neither part is mutated while it is in use
        // as a key.
        int result = terms != null ? terms.hashCode() : 0;
        result = 31 * result + (state != null ? state.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // The nested parts print through their own toString, so the output embeds the "Terms{...}"
        // and "State{...}" text. A null part prints as "null".
        return "EUMLicense{" +
                "terms=" + terms +
                ", state=" + state +
                '}';
    }
}
