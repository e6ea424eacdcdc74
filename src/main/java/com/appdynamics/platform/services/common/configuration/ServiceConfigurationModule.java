package com.appdynamics.platform.services.common.configuration;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.fasterxml.jackson.datatype.guava.GuavaModule;
import com.google.inject.AbstractModule;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Binds the configuration of a platform service as a singleton.
 *
 * <p>The configuration is read from a YAML file named after the service class
 * ({@code <ServiceSimpleName>.yml}, e.g. {@code TopologyService.yml}). The file is looked up in
 * the directory given by the system property {@value #CONFIG_DIRECTORY_PROPERTY} when it is set,
 * then on the class path. Without a file the configuration class's defaults are used (it needs a
 * public no-argument constructor). Unknown properties in the file are ignored, so a file may hold
 * settings of newer versions. A file that exists but cannot be read fails the injection with
 * {@link IllegalStateException}.
 *
 * @param <C> configuration type
 * @param <S> service type the configuration belongs to
 */
public class ServiceConfigurationModule<C extends BaseServiceConfiguration, S> extends AbstractModule {

    /** System property naming the directory that holds the service configuration files. */
    public static final String CONFIG_DIRECTORY_PROPERTY = "com.appdynamics.mds.services.config.directory";

    private static final Logger logger = Logger.getLogger(ServiceConfigurationModule.class.getName());

    private final Class<C> configurationClass;
    private final Class<S> serviceClass;

    public ServiceConfigurationModule(Class<C> configurationClass, Class<S> serviceClass) {
        if (configurationClass == null || serviceClass == null) {
            throw new IllegalArgumentException("configuration and service classes are required");
        }
        this.configurationClass = configurationClass;
        this.serviceClass = serviceClass;
    }

    /**
     * The name of the configuration file of the service.
     */
    public String getConfigurationFileName() {
        return serviceClass.getSimpleName() + ".yml";
    }

    @Override
    protected void configure() {
        bind(configurationClass).toProvider(new ConfigurationProvider()).in(Singleton.class);
    }

    /**
     * Reads the configuration as described in the class comment.
     */
    C loadConfiguration() {
        ObjectMapper mapper = new ObjectMapper(new YAMLFactory())
                .registerModule(new GuavaModule())
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        String fileName = getConfigurationFileName();
        try {
            String directory = System.getProperty(CONFIG_DIRECTORY_PROPERTY);
            if (directory != null) {
                File file = new File(directory, fileName);
                if (file.isFile()) {
                    logger.info("Reading the " + serviceClass.getSimpleName() + " configuration from " + file);
                    return mapper.readValue(file, configurationClass);
                }
            }
            URL resource = Thread.currentThread().getContextClassLoader() == null ? null
                    : Thread.currentThread().getContextClassLoader().getResource(fileName);
            if (resource == null) {
                resource = serviceClass.getClassLoader() == null ? null : serviceClass.getClassLoader().getResource(fileName);
            }
            if (resource != null) {
                logger.info("Reading the " + serviceClass.getSimpleName() + " configuration from " + resource);
                try (InputStream in = resource.openStream()) {
                    return mapper.readValue(in, configurationClass);
                }
            }
            logger.log(Level.FINE, "No {0} found, using the default configuration", fileName);
            return configurationClass.getConstructor().newInstance();
        } catch (IOException e) {
            throw new IllegalStateException("Unable to read the configuration " + fileName + " of "
                    + serviceClass.getName(), e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Unable to create the default configuration " + configurationClass.getName(), e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ServiceConfigurationModule)) {
            return false;
        }
        ServiceConfigurationModule<?, ?> other = (ServiceConfigurationModule<?, ?>) o;
        return configurationClass.equals(other.configurationClass) && serviceClass.equals(other.serviceClass);
    }

    @Override
    public int hashCode() {
        return 31 * configurationClass.hashCode() + serviceClass.hashCode();
    }

    private final class ConfigurationProvider implements Provider<C> {
        @Override
        public C get() {
            return loadConfiguration();
        }
    }
}
