/*
 * Installs a fixed list of Guice modules, in list order: time, thread-local request context and
 * pub-sub. A subclass that overrides getPublicModules changes what configure installs.
 */
package com.appdynamics.platform.services.common;

import com.appdynamics.platform.services.pubsub.PubSubModule;
import com.appdynamics.platform.services.time.SystemTimeModule;
import com.google.inject.AbstractModule;
import com.google.inject.Module;

import java.util.ArrayList;
import java.util.List;

public class ServicePublicModule extends AbstractModule
{

    protected List<Module> getPublicModules()
    {
        List<Module> list = new ArrayList<>();

        list.add(new SystemTimeModule());
        list.add(new ThreadLocalRequestModule());
        list.add(new PubSubModule());

        return list;
    }

    @Override
    protected void configure()
    {
        for (Module module : getPublicModules()) {
            install(module);
        }
    }
}
