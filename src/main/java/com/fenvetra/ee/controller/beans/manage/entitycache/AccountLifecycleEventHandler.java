/*
 * Mirrors account lifecycle events into the metadata cache in two phases. onBeforeHandleEvent, for
 * ADD and UPDATE only, loads and preloads either every account, when the event marks all accounts
 * as changed, or the single account, and attaches the result to the event under this handler's
 * class key. The added and updated callbacks then read that payload back and add it to
 * IMetadataCache. Deletes need no payload and remove the account by id.
 */
package com.fenvetra.ee.controller.beans.manage.entitycache;

import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.cache.Preloader;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.fenvetra.ee.controller.beans.events.AEventHandler;
import com.fenvetra.ee.controller.beans.events.AccountLifecycleEvent;
import com.fenvetra.ee.controller.beans.events.ApplicationMetricTreeEventType;
import com.fenvetra.ee.controller.beans.events.EventContext;
import com.fenvetra.ee.controller.beans.manage.AEventHandlerHelper;
import com.fenvetra.ee.controller.beans.model.IAccountManagerInternal;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.Collection;
import java.util.List;
import java.util.logging.Level;

public class AccountLifecycleEventHandler extends AEventHandler<AccountLifecycleEvent, EventContext<AccountLifecycleEvent>> {

    @Override
    protected EventContext<AccountLifecycleEvent> createEventContext(AccountLifecycleEvent event) {
        return new EventContext<AccountLifecycleEvent>(event);
    }

    @Override
    protected void onEventContextTearDown(EventContext<AccountLifecycleEvent> eventContext) {

    }

    /**
     * Carries the bulk-load result from onBeforeHandleEvent to handleAccountUpdate, together with
     * the time the loading took, so the finishing log line can report the total.
     */
    private static class AllAccountsInitializedData {
        public long timeInOnBeforeHandle;
        public Collection<AccountEntity> accounts;
    }

    @Override
    public void onBeforeHandleEvent(AccountLifecycleEvent event) {
        // fix payload
        if (event.getType() == ApplicationMetricTreeEventType.ADD || event.getType() == ApplicationMetricTreeEventType.UPDATE) {
            boolean allAccountsStateChanged = event.isAllAccountsStateChanged();
            if (allAccountsStateChanged) {
                // Any failure in the bulk load is logged and leaves no payload;
                // handleAccountUpdate then finds null data and skips the cache sync without
                // logging.
                try {
                    IAccountManagerInternal accountMgr = AEventHandlerHelper.getBeanInstance(IAccountManagerInternal.class);
                    AllAccountsInitializedData data = new AllAccountsInitializedData();
                    long startTime = ClockUtils.getCurrentTime();
                    logger.info("ID000069 Syncing Accounts in Entity Cache STARTED...");
                    List<AccountEntity> accounts = accountMgr.getAllAccountEntitiesInternal();
                    Preloader entityCache = GuiceEJBInjectorHolder.getInjector().getInstance(Preloader.class);
                    for (AccountEntity account : accounts) {
                        entityCache.preloadlazyEntities(account);
                    }
                    data.accounts = accounts;
                    data.timeInOnBeforeHandle = ClockUtils.getCurrentTime() - startTime;
                    event.addPayload(AccountLifecycleEventHandler.class, data);
                } catch (Exception e) {
                    logger.log(Level.SEVERE, "ID000069 Syncing Accounts in Entity Cache FAILED.", e);
                }
            } else {
                long accountId = event.getAccountId();
                AccountEntity account = AEventHandlerHelper.getEntityManager().find(AccountEntity.class, accountId);
                // A missing account leaves no payload, which handleAccountUpdate later reports as
                // not found for the added or updated callback.
                if (account == null) {
                    logEntityNotFound("Account", accountId, "On Before Handle");
                    return;
                }
                GuiceEJBInjectorHolder.getInjector().getInstance(Preloader.class).preloadlazyEntities(account);
                event.addPayload(AccountLifecycleEventHandler.class, account);
            }
        }
    }

    @Override
    public Class<AccountLifecycleEvent> getSupportedEventType() {
        return AccountLifecycleEvent.class;
    }

    @Override
    protected void onEntityAddedEvent() throws Exception {
        handleAccountUpdate("added");
    }

    @Override
    protected void onEntityUpdatedEvent() throws Exception {
        handleAccountUpdate("updated");
    }

    @Override
    protected void onEntityDeletedEvent() throws Exception {
        AccountLifecycleEvent event = getEventContext().getEvent();
        String accountName = event.getAccountName();
        long id = event.getAccountId();
        // The name acts only as a guard: a delete event without one is skipped, and the cache
        // removal itself goes by id.
        if (accountName == null) {
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("Account name is null for entity [deleted] event in " + this.getClass().getSimpleName());
            }
            return;
        }
        GuiceEJBInjectorHolder
                .getInjector()
                .getInstance(IMetadataCache.class)
                .removeAccount(id);
    }

    /**
     * Shared by the added and updated callbacks; the event type word is used only in the not-found
     * log message.
     */
    private void handleAccountUpdate(String eventType) throws Exception {
        AccountLifecycleEvent event = getEventContext().getEvent();
        boolean allAccountsStateChanged = event.isAllAccountsStateChanged();
        // This flag must match the branch onBeforeHandleEvent took, since the payload is cast to
        // AllAccountsInitializedData in one case and to AccountEntity in the other.
        if (allAccountsStateChanged) {
            AllAccountsInitializedData data = (AllAccountsInitializedData)event.getPayload(AccountLifecycleEventHandler.class);
            if (data != null) {
                long startTime = ClockUtils.getCurrentTime();
                GuiceEJBInjectorHolder.getInjector().getInstance(IMetadataCache.class).addAccounts(data.accounts);
                // The logged time spans both phases: for example, 120 msec of loading and
                // preloading plus 30 msec in addAccounts is logged as 150 msec.
                logger.info("ID000069 Syncing Accounts in Entity Cache FINISHED. Time taken : (" + (ClockUtils.getCurrentTime() - startTime + data.timeInOnBeforeHandle) + ") msec");
            }
        } else {
            AccountEntity account = (AccountEntity) event.getPayload(AccountLifecycleEventHandler.class);
            if (account == null) {
                logEntityNotFound("Account", event.getAccountId(), eventType);
                return;
            }
            GuiceEJBInjectorHolder.getInjector().getInstance(IMetadataCache.class).addAccount(account);
        }
    }

}
