package com.appdynamics.platform.services.common.resources;

import com.appdynamics.platform.services.common.protobuf.ProtobufJsonEncoder;
import com.appdynamics.voltron.configuration.ConfigurationModule;
import com.appdynamics.voltron.rest.client.FeignClientBuilderModule;
import com.appdynamics.voltron.rest.client.FeignClientServicesModule;
import com.appdynamics.voltron.rest.client.FeignServiceFactory;
import com.appdynamics.voltron.rest.dynamicclient.DynamicFeignServiceFactory;
import com.appdynamics.voltron.rest.dynamicclient.ServiceLocatorException;
import com.appdynamics.voltron.rest.dynamicclient.configuration.ServicesConfiguration;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.fasterxml.jackson.datatype.guava.GuavaModule;
import com.google.common.collect.ImmutableListMultimap;
import com.google.inject.AbstractModule;
import com.google.inject.Provider;
import com.google.inject.Scopes;
import com.google.inject.binder.LinkedBindingBuilder;

import feign.codec.Encoder;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.validation.constraints.NotNull;

/**
 * Guice module configuration for MDS service feign client resources.
 * The configuration includes:
 * 
 * <pre>
 * 1. Configuration. {@link ConfigurationModule} is installed.
 * 2. Object Mapper. A Jackson object mapper with Guava support is bound through the configuration module.
 * 3. The dynamic service locator lookup. It is used to resolve the location of the MDS services.
 * 4. Feign client services. It builds a proxy client for each of the remote resource interfaces.
 * </pre>
 */
public class ServiceExternalResourcesModule extends AbstractModule {

    // Property name for the services configuration location
    public static final String SERVICES_CONFIGURATION_LOCATION_PROPERTY = "com.appdynamics.mds.services.config.location";

    // Feign client name of the common Feign client
    public static final String FEIGN_CLIENT_NAME = "MdsServiceCommonClient";

    // Default services configuration
    public static final String DEFAULT_SERVICES_CONFIGURATION = "ServicesConfiguration.yml";

    // Location of the configuration of all services, mainly for the dynamic service locator.
    private String servicesConfigurationLocation;

    // Resource interfaces served locally, and the remote ones that get a client built
    private List<Class<?>> localResourceInterfaces;
    /**
     * Filled only by loadServicesConfiguration during construction. configure() serves one Feign
     * client per entry.
     */
    private List<Class<?>> remoteResourceInterfaces;

    // Yaml parsed ServicesConfiguration instance is needed both in the configure() method as well as an injectable instance.
    private ServicesConfiguration servicesConfiguration;


    /**
     * Looks up the bundled default file on the context class loader. If that resource is absent,
     * getResource returns null and getPath throws NullPointerException.
     */
    public static String getServicesConfigurationLocation() {
        // Return the default location in resource folder
        return Thread.currentThread().getContextClassLoader().getResource(DEFAULT_SERVICES_CONFIGURATION).getPath();
    }

    /**
     * Configuration is read eagerly, so an unreadable or unparsable file fails the constructor
     * with ServiceLocatorException, before the injector is built.
     */
    public ServiceExternalResourcesModule(@NotNull String servicesConfigurationLocation, @NotNull List<Class<?>> localResourceInterfaces) {
        this.servicesConfigurationLocation = servicesConfigurationLocation;
        this.remoteResourceInterfaces = new ArrayList<>();
        this.localResourceInterfaces = localResourceInterfaces;
        loadServicesConfiguration();
    }

    private void loadServicesConfiguration() throws ServiceLocatorException {
        ObjectMapper objectMapper = new ObjectMapper(new YAMLFactory());
        objectMapper.registerModule(new GuavaModule());
        try {
            File servicesConfigurationFile = new File(this.servicesConfigurationLocation);
            // A path that does not exist on disk is retried as a class-path resource name. If
            // neither is found, reading from the null lookup throws NullPointerException.
            if (!servicesConfigurationFile.exists()) {
                URL defaultServicesConfigurationUrl = Thread.currentThread().getContextClassLoader().getResource(this.servicesConfigurationLocation);
                this.servicesConfiguration = objectMapper.readValue(defaultServicesConfigurationUrl.openStream(), ServicesConfiguration.class);
            } else {
                this.servicesConfiguration = objectMapper.readValue(servicesConfigurationFile, ServicesConfiguration.class);
            }
        } catch (IOException e) {
            throw new ServiceLocatorException("Unable to parse services configuration from YAML file: " + this.servicesConfigurationLocation, e);
        }
        // Eliminate local interfaces from the client building process
        ImmutableListMultimap.Builder<String, URL> available = ImmutableListMultimap.builder();
        // Each service key is loaded as a fully qualified class name. Keys that fail to load are
        // silently dropped from both the remote list and the rebuilt configuration.
        for (String service : this.servicesConfiguration.getServices().keySet()) {
            try {
                Class<?> forClass = Thread.currentThread().getContextClassLoader().loadClass(service);
                // Interfaces listed as local get no client, and their URLs are left out of the
                // rebuilt configuration.
                if (!localResourceInterfaces.contains(forClass)) {
                    available.putAll(service, this.servicesConfiguration.getServices().get(service));
                    this.remoteResourceInterfaces.add(forClass);
                }
            } catch (Exception e) {
                // ignore, continue to next service
            }
        }
        // The parsed configuration is replaced by a copy holding only the remote services. That
        // copy is what the getter and the injected binding return.
        this.servicesConfiguration = new ServicesConfiguration(available.build());
    }

    public ServicesConfiguration getServicesConfiguration() {
        return servicesConfiguration;
    }

    @Override
    protected void configure() {
        // Expose ServicesConfiguration instance
        bind(ServicesConfiguration.class).toProvider(new Provider<ServicesConfiguration>() {
            @Override
            public ServicesConfiguration get() {
                // Every injection receives the same filtered instance built in the constructor.
                return servicesConfiguration;
            }
        });

        // Configuration.
        install(new ConfigurationModule(true) {
            @Override
            protected void configureMapper(LinkedBindingBuilder<ObjectMapper> bindMapper) {
                // This mapper serves the configuration module. It reads JSON, unlike the YAML
                // mapper used for loading, but shares Guava support.
                ObjectMapper objectMapper = new ObjectMapper();
                objectMapper.registerModule(new GuavaModule());
                bindMapper.toInstance(objectMapper);
            }
        });

        install(new FeignClientBuilderModule(FEIGN_CLIENT_NAME) {
            @Override
            protected void configureBaseUrl(LinkedBindingBuilder<String> bindBaseUrl) {
                // This is a fixed placeholder base URL. Service locations come from the dynamic
                // service factory bound below.
                bindBaseUrl.toInstance("NotNeeded");
            }

            @Override
            protected void configureServiceFactory(LinkedBindingBuilder<FeignServiceFactory> bind) {
                bind.to(DynamicFeignServiceFactory.class).in(Scopes.SINGLETON);
            }

            @Override
            protected void configureEncoder(LinkedBindingBuilder<Encoder> bind) {
                // Request bodies go through ProtobufJsonEncoder, which is shared as a singleton.
                bind.to(ProtobufJsonEncoder.class).in(Scopes.SINGLETON);
            }
        });

        // Building and binding feign client services.
        install(new FeignClientServicesModule(FEIGN_CLIENT_NAME) {
            @Override
            protected void configureServices() {
                // Build client for all services not in local interfaces provided.
                for (Class<?> remoteServiceInterface : remoteResourceInterfaces) {
                    // This depends on remoteResourceInterfaces having been filled in the
                    // constructor.
                    serve(remoteServiceInterface);
                }
            }
        });
    }
}
