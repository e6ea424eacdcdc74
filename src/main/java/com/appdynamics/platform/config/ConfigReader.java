/*
 * Loads one YAML configuration file and maps it onto the class given by a ConfigurationInfo,
 * remembering the file's modification time so callers can ask whether it changed since the last
 * successful read. The file is named after the configuration and sits in a directory taken from a
 * system property, resolved against the working directory. Both isModified and readConfiguration
 * look the file up again on every call, so a missing directory or file raises
 * ApplicationConfigurationException from either one.
 */
package com.appdynamics.platform.config;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.fasterxml.jackson.datatype.guava.GuavaModule;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;

public class ConfigReader<T> {
	public static final String SYSTEM_PROPERTY_CONFIG_DIR = "com.appdynamics.config.dir";
	private static final String DEFAULT_CONFIG_DIR = "conf";
	/**
	 * One mapper is shared by every reader; the YAML factory makes it parse YAML instead of JSON,
	 * and the Guava module lets DTOs hold Guava collection types.
	 */
	private static final ObjectMapper OBJECT_MAPPER = createObjectMapper();
	private final ConfigurationInfo<T> configurationInfo;
	/**
	 * Starts at 0, so isModified reports true before the first read for any file with a positive
	 * timestamp.
	 */
	private long lastModified;

	public ConfigReader(ConfigurationInfo<T> configurationInfo) {
		this.configurationInfo = configurationInfo;
	}

	public boolean isModified() {
		// Throws, rather than returning false, if the file or directory has disappeared.
		return getConfigFile().lastModified() > this.lastModified;
	}

	public T readConfiguration() {
		File configFile = getConfigFile();
		T dto;

		try {
			dto = OBJECT_MAPPER.readValue(configFile, this.configurationInfo.getConfigClass());
		} catch (IOException ex) {
			throw new ConfigReader.ApplicationConfigurationException(
					"Unable to read configuration named " + this.configurationInfo.getConfigName() + " from " + configFile, ex);
		}

		// Recorded only after a successful parse, so a failed read leaves isModified true and the
		// next refresh tries again.
		this.lastModified = configFile.lastModified();
		return dto;
	}

	private File getConfigFile() {
		File configDir = getConfigDir();

		// For a configuration named "db" this resolves to db.yml inside the configuration
		// directory.
		File configFile = new File(configDir, this.configurationInfo.getConfigName() + ".yml");
		if (!configFile.exists()) {
			throw new ConfigReader.ApplicationConfigurationException(
					"Unable to read configuration file " + this.configurationInfo.getConfigName() + ".yml in the directory " + configDir);
		}

		return configFile;
	}

	public static File getConfigDir() {
		// Same key as SYSTEM_PROPERTY_CONFIG_DIR; without it the relative "conf" directory under
		// the current working directory is used.
		String configDirName = System.getProperty("com.appdynamics.config.dir", "conf");
		File configDir = FileSystems.getDefault().getPath(configDirName).toAbsolutePath().toFile();
		if (configDir.exists() && configDir.isDirectory()) {
			return configDir;
		} else {
			throw new ConfigReader.ApplicationConfigurationException(
					"The specified configuration path does not exist, cannot be read, or is not a valid directory. Resolved Path: " + configDir
							.getPath());
		}
	}

	private static ObjectMapper createObjectMapper() {
		ObjectMapper objectMapper = new ObjectMapper(new YAMLFactory());
		objectMapper.registerModule(new GuavaModule());
		return objectMapper;
	}

	/**
	 * Unchecked, so read failures pass through the refresh and injection paths without declared
	 * throws clauses.
	 */
	protected static class ApplicationConfigurationException extends RuntimeException {
		ApplicationConfigurationException(String msg) {
			super(msg);
		}

		ApplicationConfigurationException(String msg, Throwable throwable) {
			super(msg, throwable);
		}
	}
}
