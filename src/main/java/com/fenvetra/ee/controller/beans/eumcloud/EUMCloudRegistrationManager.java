/*
 * Keeps an in-memory record of applications registered with the EUM Cloud and brings it in line
 * with the database through an injected IPersistor and an EUMClient. Other threads report changed
 * application ids through invalidateRegistrationStateForApplicationId; each registration call
 * moves them into a high-priority queue, adds low-priority heartbeat and unregistered-app work on
 * timers, then drains the queues in priority order. Each application goes through
 * registrationForOneApp, whose RegistrationStatus decides whether draining continues, stops, or
 * stops and re-queues. A shared error timestamp throttles both queues after failures, and
 * initEumDis must run first for the optional DIS cache refresh to happen.
 */
package com.fenvetra.ee.controller.beans.eumcloud;

import com.appdynamics.eum.client.EUMClient;
import com.appdynamics.eum.credentials.BasicAuthCredentials;
import com.appdynamics.eum.credentials.Credentials;
import com.appdynamics.eum.dis.core.metadata.RegAppInfoManager;
import com.appdynamics.eum.dis.core.meter.EumADDsCounting;
import com.appdynamics.eum.dis.guice.EUMDisInjectorHolder;
import com.appdynamics.eum.dto.registration.EUMApplicationRegistration;
import com.appdynamics.eum.dto.registration.EUMRegisteredApplication;
import com.appdynamics.eum.rest.client.exception.UserErrorClientException;
import com.appdynamics.eumcloud.util.EUMCloudConstants;
import com.google.common.base.Optional;
import com.google.inject.Injector;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

public class EUMCloudRegistrationManager {
    /**
     * Two hours in milliseconds (2 * 3600 * 1000 = 7,200,000); once this much time passes, every
     * enabled and every registered application is queued again as a keep-alive.
     */
    public static final long KEEP_ALIVE_TIMEOUT_MS = 2 * 3600 * 1000;
    /**
     * Five minutes in milliseconds; the minimum gap between database checks for EUM apps that have
     * no registration yet.
     */
    public static final long CHECK_UNREGISTERED_EUM_APP_PERIOD_MS = 300000;

    /**
     * Immutable snapshot of one application's account, license and module settings, read through
     * IPersistor.getAppInfoByAppId and used to build the registration request and credentials.
     */
    public static class AppInfo {
        private final String appName;
        private final String eumAppName;
        private final long appId;
        private final boolean eumApp;
        private final long accountId;
        private final String accountKey;
        private final String accountName;
        private final String accountDisplayName;
        private final String eumAccountName;
        private final String eumCloudLicenseKey;
        private final boolean isLicenseExpired;
        private final String globalAccountName;
        private final boolean webEnabled;
        private final boolean mobileEnabled;

        /**
         * accountKey and accountName come last in the parameter list, after the web and mobile
         * flags, although their fields are declared earlier.
         */
        public AppInfo(String appName, String eumAppName, long appId, boolean eumApp, long accountId, String accountDisplayName,
                       String eumAccountName, String eumCloudLicenseKey, boolean isLicenseExpired, String globalAccountName,
                       boolean isWebEnabled, boolean isMobileEnabled, String accountKey, String accountName) {
            this.appName = appName;
            this.eumAppName = eumAppName;
            this.appId = appId;
            this.eumApp = eumApp;
            this.accountId = accountId;
            this.accountKey = accountKey;
            this.accountName = accountName;
            this.accountDisplayName = accountDisplayName;
            this.eumAccountName = eumAccountName;
            this.eumCloudLicenseKey = eumCloudLicenseKey;
            this.isLicenseExpired = isLicenseExpired;
            this.globalAccountName = globalAccountName;
            this.webEnabled = isWebEnabled;
            this.mobileEnabled = isMobileEnabled;
        }

        public String getAppName() {
            return appName;
        }

        public String getEumAppName() {
            return eumAppName;
        }

        public long getAppId() {
            return appId;
        }

        /**
         * Whether the application was enabled to use either Web EUM or Mobile EUM modules.
         * The indication is based on the operational settings of the modules.
         *
         * For the condition of valid licenses see {@link #isLicenseExpired}
         *
         * @return Whether the application was enabled to use either Web EUM or Mobile EUM modules.
         */
        public boolean isEUMEnabled() {
            return mobileEnabled || webEnabled;
        }

        public long getAccountId() {
            return accountId;
        }

        public String getAccountDisplayName() {
            return accountDisplayName;
        }

        public String getEumAccountName() {
            return eumAccountName;
        }

        public String getEumCloudLicenseKey() {
            return eumCloudLicenseKey;
        }

        public boolean isLicenseExpired() {
            return isLicenseExpired;
        }

        public String getGlobalAccountName() {
            return globalAccountName;
        }

        public boolean isWebEnabled() {
            return webEnabled;
        }

        public boolean isMobileEnabled() {
            return mobileEnabled;
        }

        public boolean isEUMApp() {
            return eumApp;
        }

        public String getAccountKey() {
            return accountKey;
        }

        public String getAccountName() {
            return accountName;
        }

        /**
         * Only the EUM account name, account display name, account id, app id and app name go into
         * the log text.
         */
        public String toLogStr() {
            return "AppInfo{" +
                    "eumAccountName='" + eumAccountName + '\'' +
                    ", accountDisplayName='" + accountDisplayName + '\'' +
                    ", accountId=" + accountId +
                    ", appId=" + appId +
                    ", appName='" + appName + '\'' +
                    '}';
        }
    }

    /**
     * Declaration order matters: the EnumMap of queues iterates in this order, so HIGH is drained
     * before LOW.
     */
    enum RegistrationPriority {
        HIGH, LOW
    }

    /**
     * How registration() reacts: ABORT and SUCCESS end the call,
     * ABORT_AND_CONTINUE_TO_NEXT_APP_IMMEDIATELY moves to the next queued id, RETRY re-queues the
     * id and ends the call.
     */
    enum RegistrationStatus {
        ABORT, ABORT_AND_CONTINUE_TO_NEXT_APP_IMMEDIATELY, RETRY, SUCCESS
    }

    private final static Logger logger = Logger.getLogger(EUMCloudRegistrationManager.class.getName());
    /**
     * Static and stays null until initEumDis succeeds; while null, registration skips the DIS
     * stale refresh.
     */
    private static RegAppInfoManager regAppInfoManager;
    private final ControllerFlags.DTO controllerFlags;
    private final ClockUtils.IClock clock;


    /**
     * Looks up the Guice injector and stores its RegAppInfoManager in the static field; throws
     * IllegalStateException when there is no injector or it yields no instance.
     */
    public static void initEumDis() {
        Optional<Injector> injector = EUMDisInjectorHolder.getInjector();
        // The assignment inside the condition stores the manager only when the injector is
        // present.
        if(injector.isPresent() && (regAppInfoManager = injector.get().getInstance(RegAppInfoManager.class)) != null) {
            return;
        } else {
            throw new IllegalStateException("EUM DIS guice graph has not initialized");
        }
    }

    /**
     * One timestamp shared by both priorities; only the generic exception path of
     * registrationForOneApp sets it.
     */
    private volatile long lastRegistrationErrorTS = 0;
    /**
     * In-memory registrations by app id: registerApp adds them, abort paths and reset remove them,
     * and lookups read them.
     */
    private volatile ConcurrentHashMap<Long, RegisteredApplicationInfo> regAppInfosByAppId = new ConcurrentHashMap<Long, RegisteredApplicationInfo>();
    /**
     * Concurrent queue written by other threads through
     * invalidateRegistrationStateForApplicationId and drained only at the start of registration.
     */
    private ConcurrentLinkedQueue<Long> newAppIdsToSync = new ConcurrentLinkedQueue<Long>();
    /**
     * One queue per priority; the constructor fills every key, so get never returns null.
     */
    private EnumMap<RegistrationPriority, QueueOfUniqueIds> appIdsToSyncByPriority = new EnumMap<RegistrationPriority, QueueOfUniqueIds>(RegistrationPriority.class);
    /**
     * Starts at 0, so the first registration call sees a gap above two hours and triggers the
     * heartbeat as long as the clock reports a time beyond that.
     */
    private volatile long lastHeartbeatRegistrationTS = 0;
    private volatile long lastCheckingForUnregisteredEUMAppTS = 0;
    /**
     * Outcome of the latest attempt per app id; each attempt overwrites the previous entry.
     */
    private volatile ConcurrentHashMap<Long, EUMCloudRegistrationResult> lastRegistrationStatusByAppId = new ConcurrentHashMap<Long, EUMCloudRegistrationResult>();

    public EUMCloudRegistrationManager(ControllerFlags.DTO controllerFlags, ClockUtils.IClock clock) {
        this.controllerFlags = controllerFlags;
        this.clock = clock;
        for(RegistrationPriority priority : RegistrationPriority.values()) {
            appIdsToSyncByPriority.put(priority, new QueueOfUniqueIds());
        }
    }

    /**
     * Entry point for conducting EUM Cloud registrations of applications.
     */
    public void registration(IPersistor persistor, EUMClient eumClient) throws Exception {
        // Pending invalidations go into the HIGH queue first, so they are handled in this same
        // call.
        consumeNewInvalidations(persistor);
        triggerHeartbeatIfNeeded(persistor);

        // EnumMap key order makes this visit HIGH, then LOW.
        for(RegistrationPriority priority : appIdsToSyncByPriority.keySet()) {
            QueueOfUniqueIds appIdsToSync = appIdsToSyncByPriority.get(priority);

            // Each priority is checked against its own throttle, so LOW can be skipped while HIGH
            // still runs after the same error.
            if(shouldSkipBecauseLastRegistrationErrorTooSoon(priority)) {
                continue;
            }

            // Example: HIGH holds [5, 7]; 5 returns ABORT_AND_CONTINUE_TO_NEXT_APP_IMMEDIATELY, 7
            // returns SUCCESS, so the call returns and LOW waits for the next call.
            while(!appIdsToSync.isEmpty()) {
                long appId = appIdsToSync.remove();
                RegistrationStatus status = registrationForOneApp(persistor, eumClient, appId);
                // Only SUCCESS is recorded as success; every abort and retry is recorded as a
                // failure.
                updateLastRegistrationStatusForAppId(appId, status == RegistrationStatus.SUCCESS );
                logger.info("EUM Cloud registration performed for application " + appId + ", current state : " + lookupRegisteredApplicationById(appId));
                switch(status) {
                    case ABORT:
                    case SUCCESS:
                        // After an ABORT or SUCCESS, the DIS cached entry for this app is marked
                        // stale, with the id cast to int, but only if the flag is on and
                        // initEumDis has run.
                        if(regAppInfoManager != null && ControllerFlags.getInstance().isEumDISRefreshEnabled()) {
                            regAppInfoManager.staleRegAppInfoById((int)appId, "default");
                        }
                        return;
                    case ABORT_AND_CONTINUE_TO_NEXT_APP_IMMEDIATELY:
                        continue;
                    case RETRY:
                        // The id goes back into the queue it came from; registrationForOneApp has
                        // just set the error timestamp, so the throttle delays the next attempt.
                        appIdsToSync.addIfNew(appId);
                        return; // we retry later
                    default: throw new IllegalStateException("Unexpected enum " + status);
                }
            }
        }
    }

    /**
     * At times, a registration failure could be because of transient problems in EUM Cloud, and there is no point to keep hammering it with
     * registration requests for a while until things hopefully settle down.
     *
     * We control this behavior with 2 different levels of throttling:
     *
     * High priority.  This is used for notifying EUM Cloud about new applications, or changes in existing apps we already communicated to EUM cloud.
     * Low priority. This is used to eagerly check apps, e.g. periodic heartbeat, checking for deleted apps, etc.
     *
     * This method encapsulates the high/low priority logic and returns whether registration should be delayed due to errors.
     *
     * @param priority priority of the registration request
     * @return true if we have recently got an error in EUM registration requests
     */
    private boolean shouldSkipBecauseLastRegistrationErrorTooSoon(RegistrationPriority priority) {
        // Example: HIGH throttle 60000 ms, last error at 1,000,000 and now 1,030,000 gives 30000 <
        // 60000, so the queue is skipped; at 1,070,000 it runs again.
        if(clock.getCurrentTime() - lastRegistrationErrorTS < getTimeToWaitSinceErrorForPriorityMS(priority)) {
            logger.log(Level.FINER, "Skipped registration. Last error too soon");
            return true;
        } else {
            return false;
        }
    }

    private int getTimeToWaitSinceErrorForPriorityMS(RegistrationPriority priority) {
        switch(priority) {
            case HIGH: return ControllerFlags.getInstance().getEumCloudRegistrationErrorsThrottleTimeoutHighPriorityMS();
            case LOW: return ControllerFlags.getInstance().getEumCloudRegistrationErrorsThrottleTimeoutLowPriorityMS();
            default: throw new IllegalStateException("Unexpected enum " + priority);
        }
    }


    /**
     * Queues low priority registrations on one of two triggers:
     * 1. If enough time has passed since last keep-alive interval, trigger the keep-alive
     *    for all EUM enabled and all currently registered applications
     * 2. Otherwise, if enough time has passed since last check for unregistered EUM apps, queue those apps
     */
    private void triggerHeartbeatIfNeeded(IPersistor persistor) throws Exception {
        long currentTime = clock.getCurrentTime();
        // Example: last heartbeat at 0 and now 7,200,001 gives a gap above 7,200,000, so the
        // heartbeat runs and the unregistered-app check is not done in this call.
        if(currentTime - lastHeartbeatRegistrationTS > KEEP_ALIVE_TIMEOUT_MS) {
            // lets keep it alive
            QueueOfUniqueIds queueOfIds = appIdsToSyncByPriority.get(RegistrationPriority.LOW);
            queueOfIds.addAllWhichAreNew(persistor.getAllEumEnabledAppIdsFromDB());

            // also check if we have some more registered applications which are currently not enabled (they might have deleted) since we last triggered this check
            queueOfIds.addAllWhichAreNew(regAppInfosByAppId.keySet());
            lastHeartbeatRegistrationTS = currentTime;
            logger.log(Level.INFO, "Number of apps for heartbeat registration: " + queueOfIds.getSetOfIds().size());
        } else if (currentTime - lastCheckingForUnregisteredEUMAppTS > CHECK_UNREGISTERED_EUM_APP_PERIOD_MS){
            QueueOfUniqueIds queueOfIds = appIdsToSyncByPriority.get(RegistrationPriority.LOW);

            // queue EUM applications which are not registered yet
            queueOfIds.addAllWhichAreNew(persistor.getUnregisteredEumAppIdsFromDB());
            lastCheckingForUnregisteredEUMAppTS = currentTime;
            // Counts the whole LOW queue, including ids that were queued before this check.
            int numberOfAppsRegistered = queueOfIds.getSetOfIds().size();
            if(numberOfAppsRegistered > 0) {
                logger.log(Level.INFO, "Number of apps for unregistered app check: " + numberOfAppsRegistered);
            }
        }


    }


    /**
     * Registers one application, i.e. issues a register application request for one single application.
     * This is the core function doing the registration work.
     */
    public RegistrationStatus registrationForOneApp(IPersistor persistor, EUMClient eumClient, long appId) {
        EUMApplicationRegistration request = null;
        EUMRegisteredApplication response = null;
        try {
            // A null AppInfo means the application no longer exists, so it is deregistered and
            // draining goes on to the next id.
            AppInfo appInfo = persistor.getAppInfoByAppId(appId);
            if(appInfo == null) {
                abortRegistration(appId, "deleted in the meanwhile");
                return RegistrationStatus.ABORT_AND_CONTINUE_TO_NEXT_APP_IMMEDIATELY;
            }

            if(!validateIsEumApplication(appInfo)) return RegistrationStatus.ABORT_AND_CONTINUE_TO_NEXT_APP_IMMEDIATELY;

            // First registration: the plain app name is tried as eumAppName, then the app name
            // plus "_" and a random UUID; if neither is free in the account, the app is aborted.
            if(appInfo.getEumAppName() == null) {
                String eumAppNameCandidate1 = appInfo.getAppName();
                if(persistor.isEumAppNameAvailable(appInfo.getAccountId(),eumAppNameCandidate1)) {
                    persistor.setEumAppName(appId, eumAppNameCandidate1);
                } else {
                    logger.info("eumAppName '" + eumAppNameCandidate1 + "' not available, trying to pick alternative eumAppName for " + appInfo.toLogStr());
                    String eumAppNameCandidate2 = appInfo.getAppName() + "_" + UUID.randomUUID();
                    if(persistor.isEumAppNameAvailable(appInfo.getAccountId(),eumAppNameCandidate2)) {
                        persistor.setEumAppName(appId, eumAppNameCandidate2);
                    } else {
                        abortRegistration(appId, "Unable to initialize eumAppName for " + appInfo.toLogStr());
                        return RegistrationStatus.ABORT_AND_CONTINUE_TO_NEXT_APP_IMMEDIATELY;
                    }
                }
                // Reads the app again so that appInfo holds the eumAppName just persisted.
                appInfo = persistor.getAppInfoByAppId(appId);
                logger.info("First registration for " + appInfo.toLogStr() + ", eumAppName initialized to '" + appInfo.eumAppName + "'");
            }

            // Still null after setup means the persisted name was not read back, so this aborts
            // the whole call instead of only skipping the app.
            if(appInfo.getEumAppName() == null) {
                abortRegistration(appId, "internal error, eumAppName is null");
                return RegistrationStatus.ABORT;
            }

            // Built before the credentials check so the generic catch can log the request.
            request = prepareRegistrationRequest(appInfo);

            // Missing account name or license key skips the app without removing its existing
            // registration.
            if(appInfo.getEumAccountName() == null || appInfo.getEumCloudLicenseKey() == null) {
                logger.warning("Bad Credentials for EUM. Aborting registrations");
                return RegistrationStatus.ABORT_AND_CONTINUE_TO_NEXT_APP_IMMEDIATELY;
            }

            Credentials credentials = new BasicAuthCredentials(appInfo.getEumAccountName(), appInfo.getEumCloudLicenseKey());
            Map<String, String> controllerHeaders = new HashMap<String, String>();
            controllerHeaders.put("Eum-Version", EUMCloudConstants.EUM_VERSION);
            // The Eum-Version header carries EUM_VERSION with basic-auth credentials of EUM
            // account name and license key.
            response = eumClient.registerApplication(credentials, controllerHeaders, request);
            // An invalid account aborts the whole call and removes the app from the in-memory map.
            if(!response.isValidAccount) {
                abortRegistration(appId, "Response indicated invalid account. This can mean that account expired in EUM Cloud");
                return RegistrationStatus.ABORT;
            }
            RegisteredApplicationInfo newRegAppInfo = buildNewRegisteredApplicationInfo(persistor, appId, appInfo, response);
            // The key is persisted before the map is updated; if persisting throws, the generic
            // catch returns RETRY and the map keeps its old entry.
            persistor.synchronousUpdateEumApplicationKey(appId, newRegAppInfo.getApplicationKey());
            registerApp(appId, newRegAppInfo);
            logger.log(Level.INFO, "Registration successful for application " + appId + ", current state : "+ lookupRegisteredApplicationById(appId));
            return RegistrationStatus.SUCCESS;
        } catch (UserErrorClientException e){
            abortRegistration(appId,"Response indicates a 4xx exception: " + e.toString());
            return RegistrationStatus.ABORT;
        }
        catch (Exception e) {
            // Setting this throttles both priorities for their configured timeouts.
            lastRegistrationErrorTS = clock.getCurrentTime();
            persistor.logAndRecordRegistrationException("Failed to complete registration, response=" + response + ", request=" + request, e, appId);
            return RegistrationStatus.RETRY;
        }
    }

    private RegisteredApplicationInfo buildNewRegisteredApplicationInfo(IPersistor persistor, long appId, AppInfo appInfo,
                                                                        EUMRegisteredApplication registeredApplication) throws Exception {
        // Keeps an existing registration's long-term info; only a first registration asks the
        // persistor to create it.
        RegisteredApplicationInfo.LongTermInfo newLongTermInfo = getNewLongTermInfo(persistor, appId);
        Map<EumADDsCounting.Bucket, Integer> addsCountsByBucket = persistor.readADDsCountsFromDB(appId);
        // The app name and app key come from the EUM Cloud response; everything else comes from
        // the local AppInfo and database reads.
        return new RegisteredApplicationInfo(
                appId,
                appInfo.getAccountId(),
                appInfo.getAccountDisplayName(),
                registeredApplication.appName,
                appInfo.getEumCloudLicenseKey(),
                appInfo.getEumAccountName(),
                registeredApplication.appKey,
                newLongTermInfo,
                addsCountsByBucket,
                appInfo.isWebEnabled(),
                appInfo.isMobileEnabled(),
                appInfo.getAccountKey(),
                appInfo.getAccountName());
    }

    /**
     * Reuses the long term info of the currently registered application, if any.
     * Otherwise we fall back to creating the initial one through the persistor.
     */
    private RegisteredApplicationInfo.LongTermInfo getNewLongTermInfo(IPersistor persistor, long appId) throws Exception {
        RegisteredApplicationInfo oldRegAppInfo = regAppInfosByAppId.get(appId);
        if(oldRegAppInfo != null) {
            return oldRegAppInfo.longTermInfo;
        } else {
            return persistor.createInitialLongTermInfo(appId);
        }
    }


    /**
     * Clears registrations and both priority queues, but leaves pending invalidations, last
     * results and timestamps as they are.
     */
    public void reset() {
        regAppInfosByAppId.clear();
        for(QueueOfUniqueIds q : appIdsToSyncByPriority.values()) {
            q.clear();
        }
    }

    private void registerApp(long appId, RegisteredApplicationInfo newRegAppInfo) {
        regAppInfosByAppId.put(appId, newRegAppInfo);
    }

    private void deregisterApp(Long appId) {
        regAppInfosByAppId.remove(appId);
    }

    /**
     * Checks run in order: blank license key, expired license, then not an EUM app; the first
     * failure aborts with its reason and deregisters the app.
     */
    private boolean validateIsEumApplication(AppInfo appInfo) throws Exception {
        if(StringUtils.isBlank(appInfo.getEumCloudLicenseKey())) {
            abortRegistration(appInfo, "missing EUM license key");
            return false;
        }
        if(appInfo.isLicenseExpired()) {
            abortRegistration(appInfo, "license expired");
            return false;
        }
        if (!appInfo.isEUMApp()) {
            abortRegistration(appInfo, "not an EUM app");
            return false;
        }
        return true;
    }

    private void abortRegistration(AppInfo appInfo, String reason) {
        // Adds the EUM app name and EUM account name to the reason before the id-based overload
        // logs it.
        abortRegistration(appInfo.getAppId(), "[ " + appInfo.getEumAppName() + "]" + ", account " + appInfo.getEumAccountName() + ", " + reason);
    }

    private void abortRegistration(long appId, String reason) {
        // Every abort removes the app from the in-memory map, so lookups return null and later
        // heartbeats no longer include it unless the database still lists it as enabled.
        deregisterApp(appId);
        String message = "Aborting EUM registration for application " + appId + ", " + reason;
        logger.log(Level.INFO, message);
    }

    private void consumeNewInvalidations(IPersistor persistor) throws Exception {
        // Drains the concurrent queue into the HIGH queue; an id already queued there is not added
        // twice.
        while(!newAppIdsToSync.isEmpty()) {
            Long appId = newAppIdsToSync.remove();
            appIdsToSyncByPriority.get(RegistrationPriority.HIGH).addIfNew(appId);
        }
    }

    /**
     * Called from another thread and signal that we want to resync the entity marked by the ID.
     * We consume all these signals lazily and resync.
     */
    public void invalidateRegistrationStateForApplicationId(long applicationId) {
        // Only appends to the concurrent queue; nothing is sent to EUM Cloud until the next
        // registration call.
        newAppIdsToSync.add(applicationId);
    }

    private EUMApplicationRegistration prepareRegistrationRequest(AppInfo appInfo) {
        // Only the EUM account name, EUM app name and global account name go into the request.
        return new EUMApplicationRegistration()
                .withAccountName(appInfo.getEumAccountName())
                .withAppName(appInfo.getEumAppName())
                .withGlobalAccountName(appInfo.getGlobalAccountName());
    }

    public RegisteredApplicationInfo lookupRegisteredApplicationById(long applicationId) {
        return regAppInfosByAppId.get(applicationId);
    }

    public Collection<RegisteredApplicationInfo> getAllRegisteredApplications() {
        // Returns the map's live values view, so it reflects later registrations and removals.
        return regAppInfosByAppId.values();
    }

    private void updateLastRegistrationStatusForAppId(long appId, boolean success) {
        // The timestamp comes from the injected clock, the same one used for throttling.
        lastRegistrationStatusByAppId.put(appId, new EUMCloudRegistrationResult(appId, success, clock.getCurrentTime()));
    }

    public EUMCloudRegistrationResult getLastRegistrationResultByAppId(long applicationId) {
        return lastRegistrationStatusByAppId.get(applicationId);
    }


    /**
     * Linear scan over all registrations; returns the first entry whose key equals appKey, or null
     * when none matches.
     */
    public RegisteredApplicationInfo  lookupRegisteredApplicationByAppKey(String appKey) {
        Collection<RegisteredApplicationInfo> allApps = getAllRegisteredApplications();
        for(RegisteredApplicationInfo applicationInfo : allApps){
            if(applicationInfo.getApplicationKey().equals(appKey)){
                return applicationInfo;
            }
        }
        return null;
    }


    public interface IPersistor {

        void synchronousUpdateEumApplicationKey(long appId, String applicationKey) throws Exception;
        void setEumAppName(long appId, String eumAppName) throws Exception;
        boolean isEumAppNameAvailable(long accountId, String eumAppName) throws Exception;
        Collection<Long> getAllEumEnabledAppIdsFromDB() throws Exception;
        Collection<Long> getUnregisteredEumAppIdsFromDB() throws Exception;
        EUMCloudRegistrationManager.AppInfo getAppInfoByAppId(long appId) throws Exception;
        RegisteredApplicationInfo.LongTermInfo createInitialLongTermInfo(long appId) throws Exception;
        Map<EumADDsCounting.Bucket, Integer> readADDsCountsFromDB(long appId) throws Exception;
        void logAndRecordRegistrationException(String msg, Exception e, long appId);

    }
}
