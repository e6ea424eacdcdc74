/*
 * Keeps listeners per (config name, config class) and custom validators per class, copied from the
 * injected multibinder maps into mutable Guava collections. A write converts the raw map into
 * every class registered for that name, running Jackson conversion, the optional overrider, Bean
 * Validation and the custom validators, and it builds all of them before any listener runs. It
 * then records the raw map and runs the listeners on the configured executor with a per-listener
 * timeout, configuration providers first. Per-listener failures and timeouts are gathered into one
 * ConfigurationException. Listeners and validators added later are checked against the last
 * recorded raw map for the names they concern.
 */
package com.appdynamics.voltron.configuration;

import com.appdynamics.voltron.utils.ExceptionUtils;
import com.appdynamics.voltron.utils.overrides.Overrider;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Optional;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Table;
import com.google.inject.Inject;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.validation.ConstraintViolation;
import javax.validation.ConstraintViolationException;
import javax.validation.Validator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("unchecked")
class ConfigurationManager implements ConfigurationWriter, ConfigurationRegistrar {

    private static final Logger log = LoggerFactory.getLogger(ConfigurationManager.class);

    /**
     * Row is the config name, column the config class, cell the set of listeners for that pair.
     */
    private final Table<String, Class<?>, Set<ConfigurationListener<?>>> allListeners;
    private final SetMultimap<Class<?>, CustomValidator<?>> customValidators;
    /**
     * Last raw map written for each name, replayed to listeners and validators registered
     * afterward.
     */
    private final Map<String, Map<String, Object>> appliedConfigurations;
    private final Validator validator;
    /**
     * Milliseconds each listener may run before it counts as timed out.
     */
    private final long configTimeout;
    private final ExecutorService configExecutorService;
    private final ObjectMapper mapper;
    // lock around the public methods that change or apply listeners, validators and configurations
    private final Object lock = new Object();
    private final Optional<Overrider> overriderOptional;

    @Inject
    ConfigurationManager(
            @Configuration Map<ConfigurationListenerKey, Set<ConfigurationListener<?>>> allListeners,
            @Configuration
            Map<Class<?>, Set<CustomValidator<?>>> customValidators,
            @Configuration Optional<Overrider> overriderOptional,
            @ConfigurationValidator Validator validator,
            @ConfigurationTimeout long configTimeout,
            @ConfigurationMapper ObjectMapper mapper,
            @ConfigurationExecutor ExecutorService configExecutorService) {

        this.overriderOptional = overriderOptional;
        // Each cell gets its own HashSet, because addConfigurationListener and
        // removeConfigurationListener change these sets in place.
        this.allListeners = HashBasedTable.create();
        for (Map.Entry<ConfigurationListenerKey, Set<ConfigurationListener<?>>> entry : allListeners.entrySet()) {
            this.allListeners.put(entry.getKey().getName(), entry.getKey().getConfigClass(), new HashSet<>(entry.getValue()));
        }

        this.customValidators = HashMultimap.create();
        for (Map.Entry<Class<?>, Set<CustomValidator<?>>> entry : customValidators.entrySet()) {
            this.customValidators.putAll(entry.getKey(), entry.getValue());
        }

        this.validator = validator;
        this.configTimeout = configTimeout;
        this.mapper = mapper;
        this.configExecutorService = configExecutorService;

        this.appliedConfigurations = new HashMap<>();
    }

    @Override
    public void writeRawConfiguration(String name, Map<String, Object> rawConfigData) throws ConfigurationException, InterruptedException {
        synchronized (lock) {
            debugLog("Building configuration types for '{}' -> {}", name, rawConfigData);

            // Retrieve the configuration types that need to be built from the current config listeners
            // Done as a separate step from applying to ensure all configurations can be built before
            // applying any of them.
            Set<Class<?>> configTypes = allListeners.row(name).keySet();

            Map<Class<?>, Object> configurations = new HashMap<>(configTypes.size());
            for (Class<?> configType : configTypes) {
                log.debug("Verifying config '{}' as type {}", name, configType);
                // Build failures are unchecked (IllegalArgumentException or
                // ConstraintViolationException) and leave this method before appliedConfigurations
                // changes or any listener runs.
                configurations.put(configType, build(name, configType, rawConfigData));
            }
            // Recorded only once every type built, so a rejected write does not replace the map
            // later replays use; it is recorded even when no listener exists for the name yet.
            appliedConfigurations.put(name, rawConfigData);

            Map<ConfigurationListener<?>, Throwable> failedListeners = new HashMap<>();
            Set<ConfigurationListener<?>> timedOutListeners = new HashSet<>();

            // A failing type does not stop the others; its failed and timed-out listeners are
            // merged into one report.
            for (Map.Entry<Class<?>, Object> configEntry : configurations.entrySet()) {
                debugLog("Applying '{}'", configEntry);
                try {
                    apply(name, configEntry.getValue(), configEntry.getKey());
                } catch (ConfigurationException e) {
                    failedListeners.putAll(e.getFailedListeners());
                    timedOutListeners.addAll(e.getTimedOutListeners());
                }
            }

            // Example: two listeners of type A failing and one of type B timing out yield a single
            // exception listing two failed and one timed-out listener.
            if (failedListeners.size() > 0 || timedOutListeners.size() > 0) {
                String msg = buildConfigurationExceptionMessage(rawConfigData, failedListeners, timedOutListeners);
                throw new ConfigurationException(msg, failedListeners, timedOutListeners);
            }
        }
    }

    @Override
    public void writeConfiguration(String name, Object configData) throws ConfigurationException, InterruptedException, IOException {
        // Turning the object into a map through the same mapper sends typed writes down the raw
        // path, so they are validated and replayed the same way.
        Map<String, Object> rawConfig = mapper.convertValue(configData, new TypeReference<Map<String, Object>>() {
        });
        writeRawConfiguration(name, rawConfig);
    }

    /**
     * Copies so the caller's map is untouched; only a top-level "accountKey" entry is replaced,
     * and replace adds nothing when the key is absent.
     */
    private static Map<String, Object> maskAccountKey(Map<String, Object> rawConfigData) {
        Map<String, Object> masked = new HashMap<String, Object>(rawConfigData);
        masked.replace("accountKey", "****");
        return masked;
    }

    private String buildConfigurationExceptionMessage(Map<String, Object> rawConfigData, Map<ConfigurationListener<?>, Throwable> failedListeners, Set<ConfigurationListener<?>> timedOutListeners) {
        StringBuilder sb = new StringBuilder();
        sb.append("Failed to apply configuration '").append(maskAccountKey(rawConfigData)).append("':");
        if (failedListeners.size() > 0) {
            sb.append("\n    The following listeners failed:\n");
            int i = 0;
            for (Map.Entry<ConfigurationListener<?>, Throwable> entry : failedListeners.entrySet()) {
                // Entries are numbered from 0, and tabs in the stack trace become twelve spaces so
                // trace lines sit under their entry.
                sb.append("        ").append(i++).append(". ").append(entry.getKey()).append("\n            ").append(ExceptionUtils.toString(entry.getValue()).replace("\t", "            ")).append("\n");
            }
        }
        if (timedOutListeners.size() > 0) {
            sb.append("\n    The following listeners timed out:\n");
            int i = 0;
            for (Object listener : timedOutListeners) {
                sb.append("        ").append(i++).append(". ").append(listener).append('\n');
            }
        }
        return sb.toString();
    }

    /**
     * Order matters: conversion, then the overrider, then Bean Validation, so overridden values
     * are also validated, then custom validators.
     */
    private <T> T build(String name, Class<T> configDataClass, Map<String, Object> rawData) {
        T configData = mapper.convertValue(rawData, configDataClass);
        if (overriderOptional.isPresent()) {
            overriderOptional.get().override(configData);
        }
        Set<ConstraintViolation<T>> violations = validator.validate(configData);
        if (violations.size() > 0) {
            String msg = buildValidationExceptionMessage(name, configDataClass, rawData, violations);
            throw new ConstraintViolationException(msg, violations);
        }
        // Looked up by the exact class, so validators registered for a superclass or interface are
        // not applied.
        Set<CustomValidator<?>> validatorsForType = customValidators.get(configDataClass);
        if (validatorsForType != null) {
            for (CustomValidator<?> customValidator : validatorsForType) {
                CustomValidator<Object> v = (CustomValidator<Object>) customValidator;
                validateWithCustomValidator(name, configData, v);
            }
        }
        return configData;
    }

    /**
     * Constraint violations pass through unchanged; any other runtime exception becomes an
     * IllegalArgumentException, which addConfigurationListener handles like a conversion failure.
     */
    private <T> void validateWithCustomValidator(String name, T configData, CustomValidator<T> customValidator) {
        try {
            customValidator.validate(name, configData);
        } catch (ConstraintViolationException e) {
            throw e;
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("Custom validator " + customValidator + " threw an unexpected exception", e);
        }
    }

    private void apply(String name, Object configData, Class<?> configType) throws InterruptedException, ConfigurationException {
        Set<ConfigurationListener<?>> listeners = allListeners.get(name, configType);
        // Returns quietly when no listener set exists for this name and type pair.
        if (listeners == null) {
            log.debug("No listeners found for {}, {}", name, configType);
            return;
        }
        Map<ConfigurationListener<?>, Throwable> failedListeners = new HashMap<>();
        Set<ConfigurationListener<?>> timedOutListeners = new HashSet<>();
        debugLog("Applying configuration '{}': {}", name, configData);
        //ConfigurationProvider<T>s need to absolutely be executed first on the notification list
        //to set the underlying configuration.
        for (ConfigurationListener<?> configListener : listeners) {
            if (ConfigurationProvider.class.isInstance(configListener)) {
                executeListener(configListener, name, configData, failedListeners, timedOutListeners);
            }
        }
        //Sequence the non-ConfigurationProvider listeners
        for (ConfigurationListener<?> configListener : listeners) {
            if (!ConfigurationProvider.class.isInstance(configListener)) {
                executeListener(configListener, name, configData, failedListeners, timedOutListeners);
            }
        }
        if (failedListeners.size() != 0 || timedOutListeners.size() != 0) {
            // Carries only this type's failures; writeRawConfiguration merges them with other
            // types' failures.
            throw new ConfigurationException("Failed to apply config.", failedListeners, timedOutListeners);
        }
    }

    /**
     * Submits one listener call and waits up to configTimeout ms; a listener's own exception
     * arrives wrapped in ExecutionException and is unwrapped by callers.
     */
    private <T> void apply(final String name, final T configData, final ConfigurationListener<T> configListener) throws InterruptedException, ExecutionException, TimeoutException {
        log.debug("Applying configuration '{}' to {}", name, configListener);
        Future<?> future =
                configExecutorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        configListener.apply(name, configData);
                    }
                });

        try {
            future.get(configTimeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            log.debug("Interrupted", e);
            // Cancel the task and restore the interrupt flag before rethrowing
            future.cancel(true);
            Thread.currentThread().interrupt();
            // Not caught by executeListener or writeRawConfiguration, so an interrupt abandons the
            // listeners not yet run.
            throw e;
        } catch (ExecutionException e) {
            log.debug("Failed to apply", e);
            throw e;
        } catch (TimeoutException e) {
            log.debug("Timed out while applying", e);
            // Interrupts the listener's thread if it is still running, then reports the timeout.
            future.cancel(true);
            throw e;
        }
    }

    /**
     * Lists each violation's property path, message and rejected value under the masked raw data.
     */
    private static <T> String buildValidationExceptionMessage(String name, Class<T> configDataClass, Map<String, Object> rawData, Set<ConstraintViolation<T>> violations) {
        StringBuilder sb = new StringBuilder("Error occurred while validating configuration [")
                .append(name)
                .append("]\n    deserialized as type [")
                .append(configDataClass.getName())
                .append("]\n    with config [")
                .append(maskAccountKey(rawData).toString())
                .append("]\n");
        for (ConstraintViolation<T> violation : violations) {
            sb.append("    property '")
                    .append(violation.getPropertyPath())
                    .append("' ")
                    .append(violation.getMessage())
                    .append(". Found value '")
                    .append(violation.getInvalidValue())
                    .append("'.")
                    .append("\n");
        }
        return sb.toString();
    }

    @Override
    public <T> void addConfigurationListener(String configName, Class<T> configClass, ConfigurationListener<T> configurationListener) throws InterruptedException, ConfigurationException {
        synchronized (lock) {
            Map<String, Object> rawConfig = appliedConfigurations.get(configName);
            if (rawConfig != null) {
                T config = null;
                try {
                    config = build(configName, configClass, rawConfig);
                } catch (IllegalArgumentException e) {
                    // Only conversion failures and wrapped custom-validator errors reach this
                    // fallback; a ConstraintViolationException propagates and the listener is not
                    // registered.
                    config = useDefaultsOnFailureIfSpecified(configClass, e);
                }
                try {
                    apply(configName, config, configurationListener);
                } catch (ExecutionException e) {
                    throw new ConfigurationException("Failed to apply configuration " + configName + " on listener " + configurationListener + " when dynamically added.", Collections
                            .singletonMap(configurationListener, e.getCause()), Collections.<ConfigurationListener<?>>emptySet());
                } catch (TimeoutException e) {
                    throw new ConfigurationException("Timed out applying configuration " + configName + " on listener " + configurationListener + " when dynamically added.", Collections
                            .<ConfigurationListener<?>, Throwable>emptyMap(), Collections.<ConfigurationListener<?>>singleton(configurationListener));
                }
            }
            // Reached only after a successful replay, or when nothing has been written under this
            // name yet.
            Set<ConfigurationListener<?>> configurationListeners = allListeners.get(configName, configClass);
            if (configurationListeners == null) {
                configurationListeners = new HashSet<>();
                allListeners.put(configName, configClass, configurationListeners);
            }
            configurationListeners.add(configurationListener);
        }
    }

    @Override
    public <T> void addCustomValidator(Class<T> configClass, CustomValidator<T> customValidator) {
        synchronized (lock) {
            Set<String> configNamesForType = allListeners.column(configClass).keySet();
            for (String name : configNamesForType) {
                log.debug("Verifying config '{}' as type {}", name, configClass);
                Map<String, Object> rawConfigData = appliedConfigurations.get(name);
                if (rawConfigData != null) {
                    T config = build(name, configClass, rawConfigData);
                    validateWithCustomValidator(name, config, customValidator);
                }
            }
            customValidators.put(configClass, customValidator);
        }
    }

    @Override
    public <T> void removeConfigurationListener(String configName, Class<T> configClass, ConfigurationListener<T> configurationListener) {
        synchronized (lock) {
            Set<ConfigurationListener<?>> configurationListeners = allListeners.get(configName, configClass);
            if (configurationListeners != null) {
                configurationListeners.remove(configurationListener);
                // Dropping the empty cell lets isAnyListenerForConfig report false once a name's
                // last listener is removed.
                if (configurationListeners.isEmpty()) {
                    allListeners.remove(configName, configClass);
                }
            }
        }
    }

    @Override
    public <T> void removeCustomValidator(Class<T> configClass, CustomValidator<T> customValidator) {
        synchronized (lock) {
            customValidators.remove(configClass, customValidator);
        }
    }

    @Override
    public boolean isAnyListenerForConfig(String name) {
        return allListeners.containsRow(name);
    }

    /**
     * Turns one listener's outcome into an entry in the caller's maps, storing the listener's own
     * exception rather than the wrapper.
     */
    private void executeListener(ConfigurationListener<?> configListener, String name, Object configData, Map<ConfigurationListener<?>, Throwable> failedListeners, Set<ConfigurationListener<?>> timedOutListeners) throws InterruptedException, ConfigurationException {
        ConfigurationListener<Object> l = (ConfigurationListener<Object>) configListener;
        try {
            apply(name, configData, l);
        } catch (ExecutionException e) {
            failedListeners.put(configListener, e.getCause());
        } catch (TimeoutException e) {
            timedOutListeners.add(configListener);
        }
    }

    /**
     * Falls back only for classes annotated with UseConfigurationDefaultsOnStartupFailure;
     * otherwise the original exception is rethrown.
     */
    private <T> T useDefaultsOnFailureIfSpecified(Class<T> configClass, IllegalArgumentException exception) throws ConfigurationException {
        Annotation annotation = configClass.getAnnotation(UseConfigurationDefaultsOnStartupFailure.class);
        if (annotation == null) {
            throw exception;
        }

        log.error("Failed to read configuration for " + configClass.getName() + " at startup.  Using class defaults.");
        StringBuilder builder = new StringBuilder();
        builder.append("\n\n================================================\n\n")
                .append("    There is an issue with the configuration file for\n")
                .append("    ").append(configClass.getSimpleName()).append("\n")
                .append("    The problem is:\n")
                .append("    ").append(exception.getMessage()).append("\n")
                .append("    Will be using system defaults for now.\n")
                .append("    Please fix the errors to get your configuration loaded!")
                .append("\n\n================================================\n");
        log.error(builder.toString());
        try {
            // Defaults come from the class's no-arg constructor, not from any initial value given
            // to bindInjectableConfig; without an accessible no-arg constructor this ends in
            // ConfigurationException.
            return configClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new ConfigurationException("Failed to use specified configuration for: " + configClass.getName() + " using Defaults", Collections.<ConfigurationListener<?>, Throwable>emptyMap(), Collections.<ConfigurationListener<?>>emptySet());
        }
    }

    private void debugLog(String message, String name, Map<String, Object> rawConfigData) {
        Map<String, Object> logConfigData = new HashMap<String, Object>(rawConfigData);
        logConfigData.replace("accountKey", "****");
        log.debug(message, name, logConfigData);
    }

    private void debugLog(String message, Map.Entry<Class<?>, Object> configEntry) {
        Map.Entry<Class<?>, Object> logEntry = new AbstractMap.SimpleEntry<>(configEntry.getKey(), configEntry.getValue());
        // Masks accountKey in the built object's toString form, where it appears as
        // accountKey=value made of letters, digits and hyphens.
        logEntry.setValue(logEntry.getValue().toString().replaceAll("accountKey=[A-Za-z0-9-]+", "accountKey=****"));
        log.debug(message, logEntry);
    }

    private void debugLog(String message, String name, Object configData) {
        // Same toString masking as above, applied to one built configuration object.
        String logConfigData = configData.toString().replaceAll("accountKey=[A-Za-z0-9-]+", "accountKey=****");
        log.debug("Applying configuration '{}': {}", name, logConfigData);
    }

    @Override
    public String toString() {
        return "ConfigurationManager(allListeners=" + getAllListeners() + ")";
    }

    /**
     * Returns the live table itself, so callers see later registrations and removals.
     */
    Table<String, Class<?>, Set<ConfigurationListener<?>>> getAllListeners() {
        return this.allListeners;
    }
}
