package com.appdynamics.voltron.rest.client;

import com.google.common.base.Optional;
import com.google.inject.AbstractModule;
import com.google.inject.Binder;
import com.google.inject.Module;
import com.google.inject.PrivateModule;
import com.google.inject.Provider;
import com.google.inject.Scopes;
import com.google.inject.binder.LinkedBindingBuilder;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;

/**
 * Subclass of this module exists for each REST client. This class is used to create private services
 * modules that only need the client definition to construct a service module.
 */
public abstract class FeignClientServicesModule extends AbstractModule {

    /**
     * Filled by serve() calls during configureServices(), then installed in that order.
     */
    private final List<ClientService<?>> services;
    private final String clientName;

    /**
     * @param clientName The name of the client, must match the name of the client given to the
     *                   {@link FeignClientBuilderModule} that provides the service factory.
     */
    public FeignClientServicesModule(@NonNull String clientName) {
        this.clientName = clientName;
        services = new ArrayList<ClientService<?>>();
    }

    /**
     * Override this method to declare the services this module publishes.
     */
    protected abstract void configureServices();


    @Override
    protected final void configure() {
        // Must run before the loop, because the list is empty until serve() is called.
        configureServices();
        //iterate over the list of services and install them all
        for (ClientService<?> service : services) {
            // Each service is its own PrivateModule, so its path and factory alias stay local.
            // Serving the same interface twice exposes one key twice and fails.
            install(service);
        }
    }


    /**
     * Subclasses should call this method to declare a REST interface class served by the client.
     * The returned builder configures the path of the service; if none is configured, an empty
     * path is used.
     *
     * @param restInterface the REST interface class
     * @return builder for the service path
     */
    protected final <T> ClientPathBindingBuilder serve(@NonNull Class<T> restInterface) {
        // The service itself is returned as the builder. Each later fromPath* call replaces the
        // earlier one, so the last call wins.
        ClientService<T> service = new ClientService<T>(restInterface, this.clientName);
        services.add(service);
        return service;
    }


    public static interface ClientPathBindingBuilder {
        /**
         * Statically configure the path value at provider configuration time using this method.
         *
         * @param path the service path
         */
        void fromPath(String path);


        /**
         * Configure the path value using a class derived from {@link Provider}
         *
         * @param pathProviderClass the provider class
         */
        void fromPathByProvider(Class<? extends Provider<String>> pathProviderClass);


        /**
         * Configure the path value using an instance of a provider.
         *
         * @param pathProvider the provider instance
         */
        void fromPathByProvider(Provider<String> pathProvider);
    }

    // A private module per REST interface, exposing the interface bound to a proxy built
    // with the configured path
    private static class ClientService<T> extends PrivateModule implements ClientPathBindingBuilder {

        /**
         * The empty path makes the proxy target the base URL unchanged.
         */
        private static final String EMPTY_PATH = "";

        private final Class<T> restInterface;
        private final String clientName;
        /**
         * Absent until a fromPath* call. While absent, configure() binds EMPTY_PATH.
         */
        private Optional<? extends Module> servicePathProviderModule;


        private ClientService(@NonNull Class<T> restInterface, @NonNull String clientName) {
            this.restInterface = restInterface;
            this.clientName = clientName;
            servicePathProviderModule = Optional.absent();
        }


        private static LinkedBindingBuilder<String> bindRestClientPath(Binder binder) {
            return binder.bind(String.class).annotatedWith(RestClientPath.class);
        }


        @Override
        public void fromPath(final String path) {
            servicePathProviderModule = Optional.of(
                new Module() {
                    @Override
                    public void configure(Binder binder) {
                        bindRestClientPath(binder).toInstance(path);
                    }
                }
            );
        }

        @Override
        public void fromPathByProvider(final Class<? extends Provider<String>> pathProviderClass) {
            servicePathProviderModule = Optional.of(
                new Module() {
                    @Override
                    public void configure(Binder binder) {
                        bindRestClientPath(binder).toProvider(pathProviderClass);
                    }
                }
            );
        }

        @Override
        public void fromPathByProvider(final Provider<String> pathProvider) {
            servicePathProviderModule = Optional.of(
                new Module() {
                    @Override
                    public void configure(Binder binder) {
                        bindRestClientPath(binder).toProvider(pathProvider);
                    }
                }
            );
        }


        @Override
        protected void configure() {
            // Aliases the plain factory key to the named key exposed by the
            // FeignClientBuilderModule with the same clientName. Without such a module, injector
            // creation fails.
            bind(FeignServiceFactory.class).to(FeignClientBuilderModule.getServiceFactoryKeyForClient(clientName));
            // The provider is created by hand, so requestInjection is needed to run its @Inject
            // setters with this private module's factory alias and path.
            Provider<T> restInterfaceProvider = new RestClientProvider<T>(restInterface);
            requestInjection(restInterfaceProvider);
            // Singleton, so the proxy is built once per interface and the path provider is read
            // only at that time.
            bind(restInterface).toProvider(restInterfaceProvider).in(Scopes.SINGLETON);

            if (servicePathProviderModule.isPresent()) {
                // This decouples the service configuration mechanism from the bindings required to load and
                // construct the client
                install(servicePathProviderModule.get());
            } else {
                bindRestClientPath(binder()).toInstance(EMPTY_PATH);
            }

            expose(restInterface);
        }

    }

}
