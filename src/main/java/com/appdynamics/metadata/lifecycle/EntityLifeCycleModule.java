package com.appdynamics.metadata.lifecycle;

import com.google.inject.AbstractModule;
import com.google.inject.multibindings.Multibinder;

/**
 * Declares the set of {@link IEntityLifeCycleCallBackHandler}s told about created, deleted and
 * resolved entities. Other modules add their handlers to the set.
 */
public class EntityLifeCycleModule extends AbstractModule {

    @Override
    protected void configure() {
        Multibinder.newSetBinder(binder(), IEntityLifeCycleCallBackHandler.class);
    }
}
