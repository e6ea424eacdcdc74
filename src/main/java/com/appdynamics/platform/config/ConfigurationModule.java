/*
 * Guice module that, for each configuration name and DTO class, reads the file eagerly while the
 * injector is built, binds the DTO class to a provider that follows reloads, binds
 * ConfigurationInfo of that DTO type, and adds it to a set multibinding. It then binds
 * ConfigReaderTask as a Runnable named "ConfigReaderTask", which receives that set. Because
 * loading happens in configure, a missing directory or unreadable file makes injector creation
 * fail.
 */
package com.appdynamics.platform.config;

import com.google.common.collect.ImmutableMap;
import com.google.inject.AbstractModule;
import com.google.inject.Key;
import com.google.inject.multibindings.Multibinder;
import com.google.inject.name.Names;
import com.google.inject.util.Types;

import java.lang.reflect.ParameterizedType;
import java.util.Collections;
import java.util.Map;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

public class ConfigurationModule extends AbstractModule {
	public static final String CONFIG_READER_TASK = "ConfigReaderTask";
	private final Map<String, Class<?>> configurations;

	public ConfigurationModule(@NotEmpty String configurationName, @NotNull Class<?> configDtoClass) {
		this.configurations = Collections.singletonMap(configurationName, configDtoClass);
	}

	public ConfigurationModule(@NotNull Map<String, Class<?>> configurations) {
		// Copied into an immutable map, so later changes to the caller's map do not affect the
		// bindings.
		this.configurations = ImmutableMap.copyOf(configurations);
	}

	protected final void configure() {
		for (Map.Entry<String, Class<?>> configuration : this.configurations.entrySet()) {
			String configurationName = configuration.getKey();
			Class configDtoClass = configuration.getValue();
			this.bindConfiguration(configurationName, configDtoClass);
		}

		// Bound once per module, even when the map is empty.
		this.bind(Runnable.class).annotatedWith(Names.named("ConfigReaderTask")).to(ConfigReaderTask.class);
	}

	private <T> void bindConfiguration(String configurationName, Class<T> configDtoClass) {
		ConfigurationInfo<T> configurationInfo = new ConfigurationInfo<>(configurationName, configDtoClass);
		// Reads the file now, so the provider starts with a value.
		T initialConfig = configurationInfo.getConfiguration();
		ConfigurationProvider configurationProvider = new ConfigurationProvider<>(initialConfig);
		this.bind(configDtoClass).toProvider(configurationProvider);
		// As a listener, the provider gets each value loaded by refresh, so later DTO injections
		// return the reloaded configuration.
		configurationInfo.addListener(configurationProvider);
		// Builds a key such as ConfigurationInfo<DbConfig>, so consumers can inject the info by
		// its parameterized type.
		ParameterizedType configInfoType = Types.newParameterizedType(ConfigurationInfo.class, configDtoClass);
		Key configInfoKey = Key.get(configInfoType);
		this.bind(configInfoKey).toInstance(configurationInfo);
		// Collects every ConfigurationInfo into the Set<ConfigurationInfo> that ConfigReaderTask
		// iterates.
		Multibinder<ConfigurationInfo> configBinder = Multibinder.newSetBinder(this.binder(), ConfigurationInfo.class);
		configBinder.addBinding().toInstance(configurationInfo);
	}
}
