/*
 * Guice wiring that gathers the graph and search-index handlers into one injectable set and shares
 * a single processor instance.
 */
package com.appdynamics.platform.services.entitystore.impl.journal;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

public class JournalSyncModule extends AbstractModule {
    @Override
    protected void configure() {
        // Anything injecting Set<JournalSyncHandler> gets every handler bound here, so a new
        // handler needs only a binding.
        Multibinder<JournalSyncHandler> journalSyncHandlerBinder = Multibinder.newSetBinder(binder(), JournalSyncHandler.class);
        journalSyncHandlerBinder.addBinding().to(GraphJournalSyncHandler.class);
        journalSyncHandlerBinder.addBinding().to(SearchIndexJournalSyncHandler.class);
        bind(JournalSyncProcessor.class).in(Singleton.class);
    }
}
