/*
 * Reacts to account deletion events by removing every mutual federation friendship that the
 * deleted account held. The event base class calls createEventContext to wrap each event and then
 * calls onEntityDeletedEvent. That method reads the event back through getEventContext, loads all
 * of the account's friend configs and deletes each friendship separately. getSupportedEventType
 * ties this handler to the federation account lifecycle event type.
 */
package com.fenvetra.ee.controller.beans.federation;

import com.appdynamics.apm.controller.api.logging.ApmMarker;
import com.appdynamics.apm.controller.api.logging.ApmRepetitiveLogger;
import com.appdynamics.apm.federation.api.FederatedFriendConfig;
import com.appdynamics.apm.federation.api.IFederationConfigManagerInternal;
import com.appdynamics.apm.federation.impl.FederationAccountLifecycleEvent;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.beans.events.AEventHandler;
import com.fenvetra.ee.controller.beans.events.EventContext;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FederationAccountLifecycleEventHandler extends AEventHandler<FederationAccountLifecycleEvent, EventContext<FederationAccountLifecycleEvent>>
{
    private static final Logger log = LoggerFactory.getLogger(FederationAccountLifecycleEventHandler.class);

    /**
     * This rate-limited logger is used for the per-friendship failure warnings, which can repeat
     * for the same accounts across events.
     */
    private final Logger repetitiveLogger;
    private final IFederationConfigManagerInternal federationConfigManager;

    @Inject
    FederationAccountLifecycleEventHandler(@ApmRepetitiveLogger(ApmMarker.FEDERATION_ACCOUNT_LIFECYCLE_EVENT_HANDLER)
                                               Logger repetitiveLogger,
                                           IFederationConfigManagerInternal federationConfigManager)
    {
        this.repetitiveLogger = repetitiveLogger;
        this.federationConfigManager = federationConfigManager;
    }

    @Override
    protected EventContext<FederationAccountLifecycleEvent> createEventContext(FederationAccountLifecycleEvent event)
    {
        return new EventContext<>(event);
    }

    /**
     * This handler keeps no per-event resources, so there is nothing to release here.
     */
    @Override
    protected void onEventContextTearDown(EventContext<FederationAccountLifecycleEvent> context)
    {

    }

    @Override
    protected void onEntityDeletedEvent() throws Exception
    {
        FederationAccountLifecycleEvent event = getEventContext().getEvent();

        String accountKey = event.getAccountKey();
        // Without an account key there is no way to find the friend configs, so the event is
        // ignored and logged only at debug level.
        if (accountKey == null)
        {
            if (log.isDebugEnabled())
            {
                log.debug("Account key is null for entity [deleted] event in " + getClass().getSimpleName());
            }
            return;
        }

        List<FederatedFriendConfig> configList = federationConfigManager.getAllFederatedFriendConfigsForAccount(accountKey);
        for (FederatedFriendConfig config : configList)
        {
            // Each friendship is deleted inside its own try block, so one failure is logged and
            // the remaining friendships are still processed.
            try
            {
                federationConfigManager.deleteMutualFriendship(accountKey, config.getFriendAccountKey());
                if (log.isDebugEnabled())
                {
                    log.debug("Successfully deleted friendship between local account [" + accountKey +
                        "] and friend account [" + config.getFriendAccountKey() + "]");
                }
            }
            catch (Exception e)
            {
                repetitiveLogger.warn(ApmMarker.FEDERATION_ACCOUNT_LIFECYCLE_EVENT_HANDLER.getMarker(),
                    "Unable to remove friendship between local account [" + accountKey + "] and friend account [" +
                        config.getFriendAccountKey() + "] due to exception [" + e.getMessage() + "]");
            }
        }
    }

    @Override
    public Class<FederationAccountLifecycleEvent> getSupportedEventType()
    {
        return FederationAccountLifecycleEvent.class;
    }
}
