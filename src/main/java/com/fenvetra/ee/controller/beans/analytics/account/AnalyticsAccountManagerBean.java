/*
 * Pushes controller accounts to the analytics account service so it holds each account's access
 * key, expiration and per-module license limits. Callers reach createUpdateAccounts directly,
 * through the single-account variant, after a successful transaction commit, or from a
 * license-change event on the bus this bean joins in postConstruct. Accounts are split into
 * batches, skipped when fields are missing or analytics features don't apply, then sent one at a
 * time with a license list built from the licensing modules and validator. After each successful
 * send, the callback handlers collected in postConstruct run with the account's name and access
 * key.
 */
package com.fenvetra.ee.controller.beans.analytics.account;

import com.appdynamics.analytics.shared.rest.client.auth.AccountServiceClient;
import com.appdynamics.analytics.shared.rest.client.auth.AccountServiceClient.LicenseData;
import com.appdynamics.licensing.events.LicenseChange;
import com.appdynamics.licensing.events.LicenseEvents;
import com.appdynamics.licensing.model.LicenseModules;
import com.appdynamics.licensing.validator.AggregateValidator;
import com.appdynamics.metadata.protobuf.generated.AccountProto.Account;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.SuccessfulTransactionListener;
import com.appdynamics.platform.services.license.dto.AccountLicenseModule;
import com.appdynamics.platform.services.license.dto.LicenseModuleType;
import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.eventbus.Subscribe;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IConfigurationManager;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.beans.analytics.AnalyticsConstants;
import com.fenvetra.ee.controller.beans.analytics.client.IAnalyticsClientProvider;
import com.fenvetra.ee.controller.beans.analytics.feature.IAnalyticsFeatureManager;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;
import com.fenvetra.ee.controller.beans.model.IAccountManagerInternal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.slf4j.Logger;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

@Stateless
@Interceptors({ GuiceInterceptor.class })
public class AnalyticsAccountManagerBean extends AControllerSessionBean implements IAnalyticsAccountManager {

    // Batches only group the log output; each account is still sent in its own call. For example,
    // 1600 accounts become batches of 750, 750 and 100.
    protected static final int BATCH_SIZE = 750;
    private static final Marker MARKER = MarkerFactory.getMarker(AnalyticsAccountManagerBean.class.getSimpleName());
    // Built through RepetitiveMessageLogManager with the class marker and a window of 300000 ms
    // (five minutes), so error calls below pass MARKER explicitly.
    private static final Logger LOGGER = RepetitiveMessageLogManager.getLogger(AnalyticsAccountManagerBean.class.getName(),
            1, TimeUnit.MINUTES.toMillis(5), MARKER);
    // Prints to minute precision with a literal Z appended; the DateTime's own zone is used, not
    // converted to UTC.
    private DateTimeFormatter dateFormatter;

    @EJB
    private IAnalyticsFeatureManager analyticsFeatureManager;

    @EJB
    private volatile IAnalyticsClientProvider clientProvider;

    @EJB
    private IConfigurationManager configurationManager;

    @EJB
    private IAccountManagerInternal accountManager;

    @Inject
    private LicenseModules licenseModules;

    @Inject
    private AggregateValidator aggregateLicenseValidator;

    // Filled once in postConstruct and only read afterwards, by invokeCallbackHanders for each
    // account sent successfully.
    private final List<IAnalyticsAccountCallbackHandler> callbackHandlers = new ArrayList<IAnalyticsAccountCallbackHandler>();

    public AnalyticsAccountManagerBean() {
        dateFormatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm'Z'");
    }

    // Order matters: handlers are collected before the bean joins the license event bus, so a
    // LicenseChange delivered right after registration already finds the handler list filled. Any
    // exception from the handler setup is rethrown unchecked by Throwables.propagate.
    @Override
    public void postConstruct() {
        super.postConstruct();
        try {
            initializeAnalyticsAccountCallbackHandlers(callbackHandlers);
        } catch (Exception e) {
            Throwables.propagate(e);
        }

        GuiceEJBInjectorHolder.getInjector().getInstance(LicenseEvents.class)
                .register(this);
    }

    /**
     * NOTE: This method is intended to be overridden.  Custom callback handlers that handled analytics account creation
     * or updates beyond the normal creation/update with the analytics event service can be added to this list. 
     * 
     * @param callbackHandlers The list of callback handlers that will execute after an analytics accounts is created or updated
     */
    @Override
    public void initializeAnalyticsAccountCallbackHandlers(List<IAnalyticsAccountCallbackHandler> callbackHandlers) {
        
    }

    // The listener fires only after the surrounding transaction commits successfully, so the
    // analytics service never sees an account whose creation was rolled back.
    @Override
    public void createUpdateAccountAfterTxCompletion(final Account account, final String accessKey) {
        registerTransactionListener(new SuccessfulTransactionListener() {
            @Override
            protected void doSuccessfulAfterCompletion() {
                createUpdateAccount(account);
            }
        });
    }

    // NOT_SUPPORTED suspends any caller transaction, keeping the remote service calls out of it.
    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void createUpdateAccount(Account account) {
        createUpdateAccounts(ImmutableList.of(account));
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void createUpdateAccounts(Collection<Account> accounts) {
        // Copied into an ArrayList because Lists.partition needs a List; the batches are views
        // over that copy.
        List<List<Account>> batches = Lists.partition(new ArrayList<Account>(accounts), BATCH_SIZE);

        AccountServiceClientAccessKeyPair clientAccessKeyPair;
        try {
            // The client and controller key are fetched once per call and shared by every batch;
            // if either fails, the error is logged and no account is sent.
            clientAccessKeyPair = new AccountServiceClientAccessKeyPair(clientProvider.getAccountServiceClient(),
                    configurationManager.getAnalyticsEventServiceKey());
        } catch (Exception e) {
            LOGGER.error(MARKER, "Could not retrieve account service client. Accounts not updated. Exception was: " + e.getMessage());
            return;
        }

        // Only the first quarter of the controller key is logged, through
        // getControllerAccessKeyPrefix.
        LOGGER.trace("Using [" + clientAccessKeyPair.getControllerAccessKeyPrefix() + "] to connect");
        for (List<Account> batch : batches) {
            List<String> updatedAccounts = new ArrayList<String>();
            List<String> accountWithNoAnalyticsFeatures = new ArrayList<String>();
            List<String> accountsFailedToUpdate = new ArrayList<String>();
            for (Account account : batch) {
                if (shouldIgnoreAccount(account)) {
                    continue;
                }

                // The try sits inside the loop so one account's failure is recorded by name and
                // the rest of the batch still proceeds; the exception itself is not logged.
                try {
                    // Only register an account if it has analytics features enabled
                    if (analyticsFeatureManager.shouldAccountBeRegisteredWithEventService(account.getName(), account.getId())) {
                        callCreateUpdateAccountService(clientAccessKeyPair, account);
                        updatedAccounts.add(account.getGlobalAccountName());
                    } else {
                        accountWithNoAnalyticsFeatures.add(account.getGlobalAccountName());
                    }
                } catch (Exception e) {
                    accountsFailedToUpdate.add(account.getGlobalAccountName());
                }
            }

            // Outcome lists are logged once per batch, after all its accounts are processed.
            if (accountsFailedToUpdate.size() > 0) {
                LOGGER.error(MARKER, "Could not create or update account [" + accountsFailedToUpdate + "] with controller key ["
                        + clientAccessKeyPair.getControllerAccessKeyPrefix() + "].");
            }

            if (accountWithNoAnalyticsFeatures.size() > 0) {
                LOGGER.trace("Did not create or update accounts [" + Joiner.on(",").join(accountWithNoAnalyticsFeatures)
                        + "] for analytics since they have no features which rely on analytics.");
            }

            if (updatedAccounts.size() > 0) {
                LOGGER.info("Created or updated accounts [" + Joiner.on(",").join(updatedAccounts) + "]");
            }
        }
    }

    /**
     * Skips accounts that are missing a global account name, a name or an access key.
     */
    private boolean shouldIgnoreAccount(Account account) {
        // Null-safe; StringUtils.isEmpty treats null and "" alike.
        return account == null
                || StringUtils.isEmpty(account.getGlobalAccountName())
                || StringUtils.isEmpty(account.getName())
                || StringUtils.isEmpty(account.getAccessKey());
    }

    // Any exception from license validation, the remote call or a callback propagates to
    // createUpdateAccounts, which counts the account as failed even when the remote update already
    // succeeded.
    private void callCreateUpdateAccountService(AccountServiceClientAccessKeyPair clientAccessKeyPair, Account account) throws Exception {
        AccountServiceClient.Account analyticsAccount = new AccountServiceClient.Account(account.getGlobalAccountName(),
                account.getAccessKey(), getEndOfDay(new Date(account.getExpirationDate())));
        analyticsAccount.setEumAccountName(account.getEumAccountName());
        analyticsAccount.setLicensingConfigurations(getLicenses(account.getId()));
        analyticsAccount.setId(account.getKey());
        
        // A one-element list is sent per account, so a rejected account doesn't affect the others.
        clientAccessKeyPair.getClient().addOrUpdateAccounts(
                clientAccessKeyPair.getControllerAccessKey(), ImmutableList.of(analyticsAccount));

        // Callbacks run only after addOrUpdateAccounts returns without throwing.
        invokeCallbackHanders(account);
        
        LOGGER.trace("Created/updated analytics account [{0}]", account.getGlobalAccountName());
    }
    
    private void invokeCallbackHanders(Account account) {
        for (IAnalyticsAccountCallbackHandler callbackHandler : callbackHandlers) {
            callbackHandler.onCreatedOrUpdated(account.getGlobalAccountName(), account.getAccessKey());
        }
    }

    // Sets 23:59:59 in the JVM default zone; the formatter then drops the seconds, so every result
    // ends in T23:59Z.
    private String getEndOfDay(Date date) {
        DateTime endOfDay = new DateTime(date).withHourOfDay(23).withMinuteOfHour(59).withSecondOfMinute(59);
        return dateFormatter.print(endOfDay);
    }

    // Builds one entry per analytics module type, then an optional database entry; an empty result
    // list is possible only if no analytics types exist and no DATABASE module is present.
    private List<LicenseData> getLicenses(long accountId) throws Exception {
        List<LicenseData> licenses = new ArrayList<LicenseData>();

        for (LicenseModuleType licenseModuleType : LicenseModuleType.analyticsLicenseTypes()) {
            // Runs before reading the module, and a validation exception aborts the whole account
            // rather than just this module.
            aggregateLicenseValidator.validateModuleFromDB(accountId, licenseModuleType.name());
            LicenseData licenseData = getLicenseData(accountId, licenseModuleType);
            licenses.add(licenseData);
        }

        // The database entry matches event types by the regex dbmon-.*, takes retention from
        // configuration, and has Long.MAX_VALUE limits so only expiration restricts it.
        Optional<AccountLicenseModule> dbmonLicenseModuleOptional = licenseModules.get(accountId, "DATABASE");
        if (dbmonLicenseModuleOptional != null && dbmonLicenseModuleOptional.isPresent()) {
            int retention = configurationManager.getDBMonConfigDataRetentionPeriod();
            AccountLicenseModule dbmonLicenseModule = dbmonLicenseModuleOptional.get();
            licenses.add(new LicenseData("dbmon-.*", (long) retention, Long.MAX_VALUE, Long.MAX_VALUE,
                    getEndOfDay(new Date(dbmonLicenseModule.getExpirationDate()))));
        }

        return licenses;
    }

    private LicenseData getLicenseData(long accountId, LicenseModuleType licenseModuleType) {
        Optional<AccountLicenseModule> licenseModuleOptional = licenseModules
                .get(accountId, licenseModuleType.name());

        // A missing module still yields an entry: zero retention, expiration at the end of the
        // current day, and zero units so the byte or document cap is 0.
        return (licenseModuleOptional.isPresent()) ? makeLicenseData(licenseModuleOptional.get()) : makeLicenseData(licenseModuleType,
                0, System.currentTimeMillis(), 0);
    }

    private LicenseData makeLicenseData(AccountLicenseModule analyticsLicenseModule) {
        // valueOf throws IllegalArgumentException when the stored type string names no
        // LicenseModuleType, failing the account.
        return makeLicenseData(LicenseModuleType.valueOf(analyticsLicenseModule.getType()),
                analyticsLicenseModule.getDataRetentionPeriod(), analyticsLicenseModule.getExpirationDate(),
                analyticsLicenseModule.getMaxNumberOfLicenses());
    }

    private LicenseData makeLicenseData(LicenseModuleType licenseModuleType, long dataRetentionPeriod, long expiryDate,
            long numLicenses) {
        LicenseData licenseData = new LicenseData();

        String eventTypeRegex = AnalyticsConstants.LICENSE_SPECIFIC_EVENTS.get(licenseModuleType);
        licenseData.setEventType(eventTypeRegex);
        licenseData.setDataRetentionPeriodDays(dataRetentionPeriod);
        String expirationDate = getEndOfDay(new Date(expiryDate));

        licenseData.setExpirationDate(expirationDate);
        // Log analytics is capped by bytes per day, every other module type by documents per day.
        if (licenseModuleType == LicenseModuleType.LOG_ANALYTICS) {
            licenseData.setMaxDailyBytes(getMaxDailyBytesFromLicenseUnits(numLicenses));
        } else {
            licenseData.setMaxDailyDocuments(getMaxDailyDocumentsFromLicenseUnits(numLicenses));
        }

        return licenseData;
    }

    // Default is 5368709120 bytes (5 GiB) per unit; for example 3 units give 16106127360 bytes.
    // The system property, read on each call, overrides the default.
    private long getMaxDailyBytesFromLicenseUnits(long units) {
        return units
                * getSystemPropAsLong("appdynamics.analytics.license.log.bytesperunit",
                        5368709120L);
    }

    // Default is 1000000 documents per unit; for example 4 units give 4000000.
    private long getMaxDailyDocumentsFromLicenseUnits(long units) {
        return units
                * getSystemPropAsLong("appdynamics.analytics.license.document.docsperunit",
                        1000000L);
    }

    // The default is only used when the property is unset; a non-numeric property value throws
    // NumberFormatException.
    private long getSystemPropAsLong(String propName, long defaultValue) {
        return Long.parseLong(System.getProperty(propName, Long.toString(defaultValue)));
    }

    // Holds the client and controller key fetched together once per createUpdateAccounts call.
    static class AccountServiceClientAccessKeyPair {
        AccountServiceClient client;
        String controllerAccessKey;

        AccountServiceClientAccessKeyPair(AccountServiceClient client, String controllerAccessKey) {
            this.client = client;
            this.controllerAccessKey = controllerAccessKey;
        }

        AccountServiceClient getClient() {
            return client;
        }

        String getControllerAccessKey() {
            return controllerAccessKey;
        }

        /**
         * Keeps length/4 characters; for example a 20-character key prints as its first 5
         * characters followed by "...".
         */
        String getControllerAccessKeyPrefix() {
            return controllerAccessKey.substring(0, controllerAccessKey.length() / 4) + "...";
        }
    }

    // Delivered by the LicenseEvents bus joined in postConstruct; the account is reloaded by id so
    // the pushed licenses reflect the change. The call goes through this, not the container proxy,
    // so createUpdateAccount's transaction attribute is not applied here.
    @Subscribe
    public void licenseChangeListener(LicenseChange licenseChange) throws ServerException {
        com.appdynamics.metadata.protobuf.generated.AccountProto.Account account = accountManager.getAccountProtoByIdInternal(licenseChange
                .getAccountId());
        this.createUpdateAccount(account);
    }
}
