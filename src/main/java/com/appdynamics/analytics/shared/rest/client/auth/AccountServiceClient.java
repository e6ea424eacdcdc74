package com.appdynamics.analytics.shared.rest.client.auth;

import java.util.List;

/**
 * Manages the accounts of the analytics events service.
 */
public interface AccountServiceClient {

    /**
     * Creates the accounts that do not exist yet and updates the others.
     *
     * @param controllerAccessKey the key the controller authenticates with
     */
    void addOrUpdateAccounts(String controllerAccessKey, List<Account> accounts);

    /**
     * @return whether the events service has an account of that name
     */
    boolean isAccountPresent(String controllerAccessKey, String accountName);

    /**
     * An events service account: its name, access key, expiration date (end of day, as text) and
     * the licenses per group of event types.
     */
    class Account {

        private String id;
        private String accountName;
        private String accessKey;
        private String expirationDate;
        private String eumAccountName;
        private List<LicenseData> licensingConfigurations;

        public Account() {
        }

        public Account(String accountName, String accessKey, String expirationDate) {
            this.accountName = accountName;
            this.accessKey = accessKey;
            this.expirationDate = expirationDate;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getAccountName() {
            return accountName;
        }

        public String getAccessKey() {
            return accessKey;
        }

        public String getExpirationDate() {
            return expirationDate;
        }

        public String getEumAccountName() {
            return eumAccountName;
        }

        public void setEumAccountName(String eumAccountName) {
            this.eumAccountName = eumAccountName;
        }

        public List<LicenseData> getLicensingConfigurations() {
            return licensingConfigurations;
        }

        public void setLicensingConfigurations(List<LicenseData> licensingConfigurations) {
            this.licensingConfigurations = licensingConfigurations;
        }
    }

    /**
     * The license of the event types matching eventType (a regular expression): retention in days,
     * daily volume limits and expiration date (end of day, as text).
     */
    class LicenseData {

        private String eventType;
        private Long dataRetentionPeriodDays;
        private Long maxDailyDocuments;
        private Long maxDailyBytes;
        private String expirationDate;

        public LicenseData() {
        }

        public LicenseData(String eventType, Long dataRetentionPeriodDays, Long maxDailyDocuments, Long maxDailyBytes,
                           String expirationDate) {
            this.eventType = eventType;
            this.dataRetentionPeriodDays = dataRetentionPeriodDays;
            this.maxDailyDocuments = maxDailyDocuments;
            this.maxDailyBytes = maxDailyBytes;
            this.expirationDate = expirationDate;
        }

        public String getEventType() {
            return eventType;
        }

        public void setEventType(String eventType) {
            this.eventType = eventType;
        }

        public Long getDataRetentionPeriodDays() {
            return dataRetentionPeriodDays;
        }

        public void setDataRetentionPeriodDays(Long dataRetentionPeriodDays) {
            this.dataRetentionPeriodDays = dataRetentionPeriodDays;
        }

        public Long getMaxDailyDocuments() {
            return maxDailyDocuments;
        }

        public void setMaxDailyDocuments(Long maxDailyDocuments) {
            this.maxDailyDocuments = maxDailyDocuments;
        }

        public Long getMaxDailyBytes() {
            return maxDailyBytes;
        }

        public void setMaxDailyBytes(Long maxDailyBytes) {
            this.maxDailyBytes = maxDailyBytes;
        }

        public String getExpirationDate() {
            return expirationDate;
        }

        public void setExpirationDate(String expirationDate) {
            this.expirationDate = expirationDate;
        }
    }
}
