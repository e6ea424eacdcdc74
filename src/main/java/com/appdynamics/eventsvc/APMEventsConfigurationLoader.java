/*
 * Keeps an in-memory map of APM event configuration name/value pairs, read from two database
 * tables, and pushes changes to listeners. initCache loads every configuration row plus the saved
 * enablement state at start-up. reloadConfigurationAndSendNotification later rereads the
 * configuration table and posts one change event per known item whose value changed.
 * updateConfiguration rewrites incoming service URL, key and retention names onto cached names,
 * updates the cache, and may refresh registered accounts and re-register their event types.
 * Enablement updates posted to the loader's own EventBus end up in updateEnablementState, which
 * writes the serialized state back to the enablement table.
 */
package com.appdynamics.eventsvc;

import com.appdynamics.eventsvc.shared.EventServiceAccountManager;
import com.appdynamics.eventsvc.shared.EventServiceException;
import com.appdynamics.eventsvc.shared.hot.updatable.config.EventServiceConfigurationChangeEvent;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.google.common.collect.ImmutableMap;
import com.google.common.eventbus.EventBus;
import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IConfigurationManager;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.model.IAccountManagerInternal;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads current APM Events configuration and serves them to the other parts of code.
 */
public class APMEventsConfigurationLoader {
    private static final Logger log = LoggerFactory.getLogger(APMEventsConfigurationLoader.class);

    private static final String APM_EVENT_CONFIG_TABLE = "apm_events_configuration";
    private static final String APM_EVENT_ENABLEMENT_STATE_TABLE = "apm_event_enablement_state";
    private static final String GET_APM_EVENTS_CONFIG_ITEM_SQL = ""
            + "select name, value from " + APM_EVENT_CONFIG_TABLE;
    protected static final String GET_ENABLEMENT_STATE = ""
            + "select name, value from " + APM_EVENT_ENABLEMENT_STATE_TABLE;

    /**
     * Readable names for the boolean argument of loadConfiguration.
     */
    private static final boolean INITIAL_LOADING = true;
    private static final boolean RELOADING = false;

    /**
     * The constructor registers the enablement-update recorder on this bus. Configuration change
     * events are posted to EventService's bus instead.
     */
    private final EventBus eventBus;

    /**
     * Shared by loads, updates and readers. As a ConcurrentHashMap it rejects null names and
     * values, so put throws if a column value is null.
     */
    private final ConcurrentHashMap<String, String> itemsCache = new ConcurrentHashMap<>();
    private final DataSource dataSource;
    private IAccountManagerInternal accountManager;
    private IConfigurationManager configMgr;

    /**
     * Set while loadConfiguration runs, so overlapping calls skip the load instead of querying
     * concurrently.
     */
    private AtomicBoolean loadInProgress = new AtomicBoolean(false);

    private APMEventsConfigurationLoader(
            DataSource dataSource,
            IAccountManagerInternal accountManager,
            IConfigurationManager configMgr) {
        this.dataSource = dataSource;
        this.accountManager = accountManager;
        this.configMgr = configMgr;
        this.eventBus = new EventBus();
        // Registering the recorder here routes enablement-update events posted through getEventBus
        // to updateEnablementState on a new thread.
        this.eventBus.register(new APMEventEnablementUpdateRecorder());
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    /**
     * Holder-class idiom: INSTANCE is built once, when the JVM initializes this class on the first
     * getInstance call. The data source and managers are fetched from the context at that moment,
     * so the context must be ready by then.
     */
    private static class LazyLoader {
        static final APMEventsConfigurationLoader INSTANCE = new APMEventsConfigurationLoader(
                ContextImpl.getInstance().getDataSource(),
                ContextImpl.getInstance().getGlobalBeanInstance(IAccountManagerInternal.class),
                ContextImpl.getInstance().getGlobalBeanInstance(IConfigurationManager.class));
    }

    public static APMEventsConfigurationLoader getInstance() {
        return LazyLoader.INSTANCE;
    }

    /**
     * Should be called at controller start up time to obtain the initial snapshot of configuration stored in DB.
     */
    public void initCache() {
        // If a load is already in progress, this call loads nothing, and the log below shows
        // whatever is already cached.
        loadConfiguration(INITIAL_LOADING);

        // Log initial parameters loaded.
        String configurationsSummary = itemsCache.toString()
                .replace("{", "")
                .replace("}", "")
                .replace(", ", "\n");

        // For example, a cache of {a=1, b=2} is logged as a=1 and b=2 on separate lines.
        log.info("Loaded following APM Event configuration from DB:\n{}", configurationsSummary);
    }

    /**
     * Loads configuration parameters for APM Events
     *
     * @param initialLoading determines if we run it initially on controller start-up
     *                       or for notification update.
     */
    protected HashMap<String, String> loadConfiguration(boolean initialLoading) {
        // Stays null unless a reload finds a change, so callers get null for initial loads,
        // skipped loads and reloads with no change.
        HashMap<String, String> updatedConfigurations = null;

        // Only the caller that flips the flag from false to true loads. A concurrent caller
        // returns null at once, without waiting for the running load.
        if (loadInProgress.compareAndSet(false, true)) {
            try (Connection connection = dataSource.getConnection();) {
                try (PreparedStatement preparedStatement = connection.prepareStatement(GET_APM_EVENTS_CONFIG_ITEM_SQL)) {
                    try (ResultSet rs = preparedStatement.executeQuery()) {
                        while (rs.next()) {
                            String name = rs.getString(1);
                            String value = rs.getString(2);
                            // An initial load copies every row. A reload only compares rows
                            // against names already cached, so rows added to the table after
                            // start-up are ignored.
                            if (initialLoading) {
                                itemsCache.put(name, value);
                            } else {
                                // Only known parameters whose value actually changed are recorded.
                                if (itemsCache.containsKey(name) && !itemsCache.get(name).equals(value)) {

                                    if (updatedConfigurations == null) {
                                        updatedConfigurations = new HashMap<String, String>();
                                    }

                                    //add to Map of new changes in config
                                    updatedConfigurations.put(name, value);
                                    // The cache is updated as each change is found, so readers can
                                    // see new values before any notification is posted.
                                    itemsCache.replace(name, value);
                                }
                            }
                        }

                        //Log the updated parameters
                        if (updatedConfigurations != null && updatedConfigurations.size() > 0) {
                            log.info("APM Events configurations are updated :");

                            for(Map.Entry entry : updatedConfigurations.entrySet()){
                                log.info("Param '{}' is set to '{}'", entry.getKey(), entry.getValue());
                            }
                        }
                    }
                }

                //extra query - to load the saved status of APM Event Enablement
                if (initialLoading) {
                    // The enablement state is read only on the initial load; reloads leave its
                    // cached value alone.
                    try (PreparedStatement preparedStatement1 = connection.prepareStatement(GET_ENABLEMENT_STATE)) {
                        try (ResultSet rs = preparedStatement1.executeQuery();) {
                            // Only the first row of the enablement table is cached.
                            if (rs.next()) {
                                String name = rs.getString(1);
                                String value = rs.getString(2);
                                itemsCache.put(name, value);
                            }
                        }
                    }
                }

            } catch (SQLException ex) {
                // Failures are rethrown unchecked, so initCache fails with them. Items read before
                // the failure stay in the cache.
                log.error("Failed to retrieve  apm events configuration from database.", ex);
                throw new RuntimeException("Failed to retrieve apm events configuration from database.", ex);
            } finally {
                // Clearing the flag in finally lets later loads run even after a failure.
                loadInProgress.set(false);
            }
        }

        return updatedConfigurations;
    }

    public void addConfigurationProperty(String name, String value) {
        // Writes directly to the cache without posting a change event, unlike
        // updatePropertyAsASystemUser.
        itemsCache.put(name, value);

    }

    /**
     * Loads current configuration from DB and propagates the detected changes to subscribers
     */
    public void reloadConfigurationAndSendNotification() {
        // Reloads pass through the same in-progress guard, so a reload that overlaps another load
        // sends nothing.
        Map<String, String> updatedItems = loadConfiguration(RELOADING);

        //propagate notification only if there are items were updated
        if(updatedItems != null && updatedItems.size() > 0) {
            for(Map.Entry<String, String> entry : updatedItems.entrySet()) {
                EventServiceConfigurationChangeEvent event =
                        new EventServiceConfigurationChangeEvent(entry.getKey(), entry.getValue());
                // One change event is posted per changed name, to EventService's bus rather than
                // this loader's own bus.
                EventService.getEventBus().post(event);
            }
        }
    }

    private ImmutableMap<String, String> getGlobalNameAccessKeyMapForAllActiveAccounts() throws ServerException {
        ImmutableMap.Builder<String, String> immutableMapBuilder = ImmutableMap.builder();

        Collection<AccountProto.Account> activeAccounts = accountManager.getAllActiveAccounts();

        // ImmutableMap.Builder.build throws IllegalArgumentException if two active accounts share
        // a global account name.
        for(AccountProto.Account account : activeAccounts) {
            if("system".equals(account.getName())) {
                // the system account uses the current account keys' access key
                immutableMapBuilder.put(account.getGlobalAccountName(), accountManager.getCurrentAccountKeysInfo().getAccessKey());
            } else {
                immutableMapBuilder.put(account.getGlobalAccountName(), account.getAccessKey());
            }
        }

        return immutableMapBuilder.build();
    }

    public void syncAccountsAndRegisterEventTypes() throws ServerException, EventServiceException {
        EventServiceAccountManager eventServiceAccountManager =
                EventService.getInstance().getEventServiceAccountManager();

        //get accounts those are registered in the system
        for(String globalAccountName: eventServiceAccountManager.getAllRegisteredAccounts()) {
            //refresh the account from the account manager
            Account account = accountManager.getAccountByGlobalAccountNameInternal(globalAccountName);
            // Every registered account is written back, whether or not events are enabled for it.
            // An exception from any step ends the loop and reaches the caller.
            accountManager.updateAccountInternal(account);

            // Event types are registered with the account's current access key only when reading
            // or writing is enabled for that global account name.
            if(eventServiceAccountManager.isReadEnabled(globalAccountName) || eventServiceAccountManager.isWriteEnabled(globalAccountName)){
                EventService.getInstance().registerEventTypes(account.getGlobalAccountName(), account.getAccessKey());
            }
        }
    }

    /**
     * Maps incoming controller property names onto the names this loader caches, then applies the
     * value. Every exception is logged and swallowed, so callers never see a failure.
     */
    public void updateConfiguration(String name, String value) {
        try {
            boolean syncAccounts = false;
            // The on-premise switch copies the configuration manager's current APM URL and key
            // into the cached names. The switch itself is still applied below under its own name.
            if (name.equals("appdynamics.non.eum.events.use.on.premise.event.service")) {
                //Copy on premise keys to the corresponding APM URL and key
                updatePropertyAsASystemUser("apm.events.eventsvc.url", this.configMgr.getApmEventsEventServiceUrl());
                updatePropertyAsASystemUser("eventsvc.controller.auth.key", this.configMgr.getApmEventsEventServiceKey());
                syncAccounts = true;
            }
            // A URL is renamed only if it belongs to the selected service: with on-premise
            // selected, the on-premise URL maps to apm.events.eventsvc.url; otherwise the SaaS URL
            // does. The other URL keeps its own name and is applied only if already cached.
            if ((name.equals("appdynamics.on.premise.event.service.url") && configMgr.nonEumEventsUseOnPremiseEventSvc()) ||
                    (name.equals("appdynamics.saas.event.service.url") && !configMgr.nonEumEventsUseOnPremiseEventSvc())) {
                name = "apm.events.eventsvc.url";
                syncAccounts = true;
            }
            // Keys follow the same rule. For example, appdynamics.saas.event.service.key with
            // on-premise off becomes eventsvc.controller.auth.key and triggers an account sync.
            if ((name.equals("appdynamics.on.premise.event.service.key") && configMgr.nonEumEventsUseOnPremiseEventSvc() ||
                    (name.equals("appdynamics.saas.event.service.key") && !configMgr.nonEumEventsUseOnPremiseEventSvc()))) {
                name = "eventsvc.controller.auth.key";
                syncAccounts = true;
            }

            updatePropertyAsASystemUser(name, value);

            // The sync runs only after the renamed value has been applied.
            if (syncAccounts) {
                //Re-registering for accounts in the controller db with the new URL/Key
                syncAccountsAndRegisterEventTypes();
            }
        } catch (Exception e) {
            log.error("Error while updating property for APM Events", e);
        }
    }

    /**
     * Retention names are translated before the cache check. Any other name is applied only when
     * it is already cached.
     */
    private void updatePropertyAsASystemUser(String name, String value) {
        //Retention properties are pushed to the RSD and event data handlers, then stored under their own names.
        if (name.equals("snapshots.retention.period")) {
            try {

                // The retention value is pushed for every active account. A failure here is
                // logged, and the renamed cache update below still happens.
                EventService.getInstance().getRequestSegmentDataHandler().updateRetention(getGlobalNameAccessKeyMapForAllActiveAccounts(), value);
            } catch (Exception e) {
                log.error("Error while retrieving accounts.", e);
            }
            name = "rsd.regular.retention.days";
        } else if (name.equals("events.retention.period")) {
            try {

                EventService.getInstance().getEventDataHandler().updateRetention(getGlobalNameAccessKeyMapForAllActiveAccounts(), value);
            } catch (Exception e) {
                log.error("Error while retrieving accounts.", e);
            }
            name = "event.regular.retention.days";
        }

        // Unknown names are dropped silently: no cache entry is created and no change event is
        // posted.
        if (itemsCache.containsKey(name)) {
            itemsCache.put(name, value);
            EventServiceConfigurationChangeEvent event =
                    new EventServiceConfigurationChangeEvent(name, value);
            EventService.getEventBus().post(event);
        }
    }

    public Map<String, String> getProperties() {
        // Returns a copy, so callers can modify the result without touching the cache; it is a
        // point-in-time snapshot of a concurrently updated map.
        return new HashMap<String, String>(itemsCache);
    }

    /**
     * Runs on the thread that the recorder starts for each enablement-update event.
     */
    public void updateEnablementState() {
        String serializedEnablementState =
                EventService.getInstance().getEventServiceAccountManager().getSerializedEnablementState();

        // A null state skips the database write, though the debug line below still logs it.
        if (serializedEnablementState != null) {

            // Updates the existing row only. If no row has that name, nothing is inserted and
            // executeUpdate reports zero rows.
            String query = "update " + APM_EVENT_ENABLEMENT_STATE_TABLE + " set value=? where name=?";

            try(Connection connection = dataSource.getConnection()) {
                try(PreparedStatement preparedStatement = connection.prepareStatement(query)){
                    preparedStatement.setString(1, serializedEnablementState);
                    preparedStatement.setString(2, "apm.event.enablement.state");
                    preparedStatement.executeUpdate();
                }
            } catch (SQLException e) {
                // Failures are logged, not rethrown, because this usually runs on a detached
                // thread with no caller to report to.
                log.error("Error while storing the enablement state.", e);
            }

        }

        log.debug("Enablement state updated to\n {}",serializedEnablementState);
    }


}
