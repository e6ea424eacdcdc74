/*
 * A Guice module base that gathers configuration change listeners into a map keyed by property
 * name. It binds ConfigurationTrackerManager as a singleton, which receives that map. Subclasses
 * add their listeners in configureListeners through bindListener.
 */
package com.appdynamics.configuration;

import com.google.inject.AbstractModule;
import com.google.inject.Scopes;
import com.google.inject.TypeLiteral;
import com.google.inject.binder.LinkedBindingBuilder;
import com.google.inject.multibindings.MapBinder;

public abstract class ConfigurationChangeModule extends AbstractModule {

    private MapBinder<String, IConfigurationChangeListener> listenersBinder; 

    @Override
    protected void configure() {
        // permitDuplicates allows several listeners under one property name, matching the
        // Set-valued map that ConfigurationTrackerManager injects.
        listenersBinder = MapBinder.newMapBinder(
                binder(), 
                new TypeLiteral<String>() {}, 
                new TypeLiteral<IConfigurationChangeListener>() {}).permitDuplicates();
        bind(ConfigurationTrackerManager.class).in(Scopes.SINGLETON);
        // This call must come after listenersBinder is assigned, because bindListener adds through
        // it.
        configureListeners();
    }

    abstract protected void configureListeners();

    protected LinkedBindingBuilder<IConfigurationChangeListener> bindListener(String propertyName) {
        return listenersBinder.addBinding(propertyName);
    }
}
