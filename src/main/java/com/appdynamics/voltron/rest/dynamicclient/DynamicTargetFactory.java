/*
 * Creates Feign targets whose URL is looked up from ServicesConfiguration under the service
 * interface's fully qualified name. The configuration comes through a Provider, so each lookup
 * calls get() again and can see a configuration that has changed since the target was made. The
 * single shared Random spreads calls across several URLs configured for one service.
 */
package com.appdynamics.voltron.rest.dynamicclient;

import com.appdynamics.voltron.rest.dynamicclient.configuration.ServicesConfiguration;
import com.google.common.collect.ImmutableList;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import feign.Target;

import java.net.URL;
import java.util.Random;

@Singleton
class DynamicTargetFactory {
    private final Provider<ServicesConfiguration> servicesConfigurationProvider;
    private final Random random;

    @Inject
    DynamicTargetFactory(Provider<ServicesConfiguration> servicesConfigurationProvider,
                          Random random) {
        this.servicesConfigurationProvider = servicesConfigurationProvider;
        this.random = random;
    }

    <T> Target<T> createTarget(Class<T> serviceInterface) {
        return new DynamicTarget<>(serviceInterface);
    }

    private class DynamicTarget<T> extends Target.HardCodedTarget<T> {
        DynamicTarget(Class<T> type) {
            // The placeholder URL only satisfies the superclass constructor; requests go to the
            // overridden url() below instead.
            super(type, type.getSimpleName(), "placeholder://" + type);
        }

        // Resolves the URL from the current configuration on every call, picking one of the configured URLs at random.
        @Override
        public String url() {
            // The key is getName(), so configuration must use the fully qualified name such as
            // com.example.FooService, not the simple name.
            ImmutableList<URL> serviceUrls = servicesConfigurationProvider.get().getServices().get(type().getName());
            if(serviceUrls == null) {
                throw new ServiceLocatorException("Service of type '" + type() + "' can't be located!");
            }
            // An ImmutableListMultimap returns an empty list for a key it lacks, so this is the
            // branch hit when a service is not configured.
            if (serviceUrls.isEmpty()) {
                throw new ServiceLocatorException("No URLs found for service " + type());
            }
            // The empty check above ensures size is at least 1, which nextInt needs; with three
            // URLs the index is 0, 1 or 2.
            int index = random.nextInt(serviceUrls.size());
            return serviceUrls.get(index).toString();
        }
    }
}
