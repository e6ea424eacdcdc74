package com.appdynamics.voltron.configuration;

import com.appdynamics.voltron.AppLifecycleModule;
import com.google.inject.AbstractModule;
import com.google.inject.PrivateModule;
import com.google.inject.binder.LinkedBindingBuilder;
import com.google.inject.name.Names;

/**
 * <p>
 * This module should be extended in order to establish the specific bindings of configuration
 * objects.
 * </p>
 */
public abstract class DynamicConfigurationClientModule extends AbstractModule {
    /**
     * Null until configure() runs the private module below, so the binding helpers further down
     * work only from within configureListenersAndValidators().
     */
    private AnnotatedConfigurationClientModule clientModuleDelegate;


    @Override
    protected final void configure() {
        // Created out here so the outer binder can request its injection, while it is installed
        // inside the private module.
        AppLifecycleModule privateLifecycleModule = new AppLifecycleModule();
        requestInjection(privateLifecycleModule);

        // within a private module, we need to manually expose all the config objects
        // we're binding, so they're visible to other modules (such as the application
        // module, which must gain access to any injected config)
        install(new PrivateModule() {
            @Override
            protected void configure() {
                // Built inside the private module so that the expose() calls in its override apply
                // to this private binder.
                clientModuleDelegate = new AnnotatedConfigurationClientModule(ConfigurationInternal.class) {
                    @Override
                    protected void configureListenersAndValidators() {
                        DynamicConfigurationClientModule.this.configureListenersAndValidators();
                    }

                    @Override
                    protected <T> void bindInjectableConfig(String name, Class<T> configClass, T initialValue, boolean makeDefault) {
                        super.bindInjectableConfig(name, configClass, initialValue, makeDefault);
                        // Each config is exposed under its @Named(name) key. With makeDefault it
                        // is also exposed under the plain class key, so other modules can inject
                        // it without the annotation.
                        expose(configClass).annotatedWith(Names.named(name));
                        if (makeDefault) {
                            expose(configClass);
                        }
                    }
                };
                install(privateLifecycleModule);
                install(clientModuleDelegate);
                // Eager, so the registrar is created when the injector is built even though
                // nothing asks for it. It is not exposed and stays visible only inside the private
                // module.
                bind(DynamicConfigurationRegistrar.class).asEagerSingleton();
            }
        });
    }

    /**
     * Subclasses should override and call all binding methods
     */
    protected abstract void configureListenersAndValidators();


    /**
     * Configures a dynamic binding of a configuration object. *Must* be called from within {@link
     * #configureListenersAndValidators()}. Configuration objects with no listeners are still
     * injectable.
     *
     * @param name         unique identifier for the configuration entry (presumably from
     *                     {@link ConfigurationProperty#name()}
     * @param configClass  the class
     * @param initialValue optional initial value
     * @param makeDefault  whether the config is also exposed without the name annotation
     */
    protected <T> void bindInjectableConfig(String name, Class<T> configClass, T initialValue, boolean makeDefault) {
        // Passes through to the delegate. Calling it before configure() has run dereferences a
        // null delegate.
        clientModuleDelegate.bindInjectableConfig(name, configClass, initialValue, makeDefault);
    }


    /**
     * Returns a binding builder for constructing a reference to a configuration listener that gets
     * notified when any config data associated with this object changes. The listener should be
     * constructed via Guice injection (so it can be lifecycle managed).
     * <p>
     * There *must* be a corresponding binding for which
     * {@link #bindInjectableConfig(String, Class, Object, boolean)} has been called.
     *
     * @param configurationId    the unique identifier for the configuration entry (presumably from
     *                           {@link ConfigurationProperty#name()}
     * @param configurationClass the class
     * @return binding builder for {@link ConfigurationListener}
     */
    protected <T> LinkedBindingBuilder<ConfigurationListener<? extends T>> bindConfigListener(String configurationId, Class<T> configurationClass) {
        return clientModuleDelegate.bindConfigListener(configurationId, configurationClass);
    }


    /**
     * <p>
     * Returns a binding builder for constructing a reference to a validator that
     * validates a configuration change.
     * </p>
     *
     * @param clazz the configuration class
     */
    protected <T> LinkedBindingBuilder<CustomValidator<? extends T>> bindCustomValidator(Class<T> clazz) {
        return clientModuleDelegate.bindCustomValidator(clazz);
    }
}
