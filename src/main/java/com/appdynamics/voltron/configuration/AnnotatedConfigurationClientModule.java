/*
 * Guice module base that, inside configure, creates two multibinders tagged with the annotation
 * given to the constructor: one collecting listeners per (config name, config class) key and one
 * collecting custom validators per config class. It then calls the subclass hook, where the
 * protected helpers add entries to those binders. The binder fields are only set inside configure,
 * so the helpers work only while configureListenersAndValidators runs. bindInjectableConfig ties a
 * config class to a provider that is also registered as a listener, so injected values follow each
 * applied configuration.
 */
package com.appdynamics.voltron.configuration;

import com.google.inject.AbstractModule;
import com.google.inject.TypeLiteral;
import com.google.inject.binder.LinkedBindingBuilder;
import com.google.inject.multibindings.MapBinder;
import com.google.inject.name.Names;

import java.lang.annotation.Annotation;

abstract class AnnotatedConfigurationClientModule extends AbstractModule {
    private MapBinder<ConfigurationListenerKey, ConfigurationListener<?>> listenersBinder;
    private MapBinder<Class<?>, CustomValidator<?>> validatorsBinder;
    private final Class<? extends Annotation> annotation;

    public AnnotatedConfigurationClientModule(Class<? extends Annotation> annotation) {
        this.annotation = annotation;
    }

    @Override
    protected final void configure() {
        listenersBinder = MapBinder.newMapBinder(
                binder(), TypeLiteral.get(ConfigurationListenerKey.class), new TypeLiteral<ConfigurationListener<?>>() {
                }, annotation).permitDuplicates();
        validatorsBinder = MapBinder.newMapBinder(
                binder(), new TypeLiteral<Class<?>>() {
                }, new TypeLiteral<CustomValidator<?>>() {
                },
                annotation).permitDuplicates();
        // Runs only after both binders exist; the helper methods below dereference them.
        configureListenersAndValidators();
    }

    protected abstract void configureListenersAndValidators();

    protected <T> void bindInjectableConfig(String name, Class<T> configClass, T initialValue, boolean makeDefault) {
        ConfigurationProvider<T> configurationProvider = new ConfigurationProvider<>(initialValue);
        // Lets Guice call the provider's @Inject setOverrider, so the overrider also touches the
        // initial value.
        requestInjection(configurationProvider);
        bind(configClass).annotatedWith(Names.named(name)).toProvider(configurationProvider);
        if (makeDefault) {
            // Guice rejects a second unannotated binding, so only one module may pass makeDefault
            // for a given class.
            bind(configClass).toProvider(configurationProvider);
        }
        bindConfigListener(name, configClass).toInstance(configurationProvider);
    }

    protected <T> LinkedBindingBuilder<ConfigurationListener<? extends T>> bindConfigListener(String name, Class<T> configClass) {
        // The raw cast bridges the map's ConfigurationListener<?> value type to the typed builder
        // returned to callers.
        return (LinkedBindingBuilder<ConfigurationListener<? extends T>>) (LinkedBindingBuilder) listenersBinder.addBinding(new ConfigurationListenerKey(name, configClass));
    }

    protected <T> LinkedBindingBuilder<CustomValidator<? extends T>> bindCustomValidator(Class<T> configClass) {
        return (LinkedBindingBuilder<CustomValidator<? extends T>>) (LinkedBindingBuilder) validatorsBinder.addBinding(configClass);
    }

    Class<? extends Annotation> getAnnotation() {
        return annotation;
    }
}
