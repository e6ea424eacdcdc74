/*
 * Delivers a configuration change to its listeners. When the event is processed as an added
 * entity, the handler gets the tracker manager from the global injector, looks up the listener set
 * registered under the item's name, and calls each listener with the item. There is no per-event
 * state to tear down.
 */
package com.fenvetra.ee.controller.beans.events;

import com.appdynamics.configuration.ConfigurationTrackerManager;
import com.appdynamics.configuration.IConfigurationChangeListener;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.fenvetra.ee.controller.api.dto.NameValuePair;

import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class ConfigurationChangeEventHandler extends
        AEventHandler<ConfigurationChangeEvent, EventContext<ConfigurationChangeEvent>> {

    @Override
    protected EventContext<ConfigurationChangeEvent> createEventContext(ConfigurationChangeEvent event) {
        return new EventContext<ConfigurationChangeEvent>(event);
    }

    @Override
    protected void onEventContextTearDown(EventContext<ConfigurationChangeEvent> context) {
        // nothing to do
    }

    @Override
    protected void onEntityAddedEvent() throws Exception {
        ConfigurationChangeEvent event = getEventContext().getEvent();
        NameValuePair configurationItem = event.getConfigurationItem();
        ConfigurationTrackerManager configurationTrackerManager = GuiceEJBInjectorHolder.getInjector()
                .getInstance(ConfigurationTrackerManager.class);
        Map<String, Set<IConfigurationChangeListener>> listeners = configurationTrackerManager.getListeners();
        Set<IConfigurationChangeListener> listenersForProperty = listeners.get(configurationItem.getName());
        // No listeners are registered for this property name, so there is nothing to notify.
        if (listenersForProperty == null) {
            return;
        }
        for (IConfigurationChangeListener configurationChangeListener : listenersForProperty) {
            // An account id of 0 or below maps back to Optional.empty(), which reverses the
            // orElse(0L) default applied by the event. For example, account 7 gives
            // Optional.of(7), and an event built with an empty account gives empty.
            configurationChangeListener.applyConfigurationChange(configurationItem, event.getAccountId() > 0 ?
                    Optional.of(event.getAccountId()) : Optional.empty());
        }
    }

    @Override
    public Class<ConfigurationChangeEvent> getSupportedEventType() {
        return ConfigurationChangeEvent.class;
    }
}
