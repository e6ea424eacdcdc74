/*
 * Declares the Guice bindings for the import and export classes: the reader and writer factories,
 * the writer helper and the shared handler. Classes that keep collaborators in static @Inject
 * fields, among them the reader helper's handler, receive them through requestStaticInjection when
 * the injector is built.
 */
package com.fenvetra.ee.controller.config.xml;

import com.google.inject.AbstractModule;

public class MdsConfigImportExportModule extends AbstractModule {

    @Override
    protected void configure() {

        //reader and writer factories
        bind(MdsTransactionConfigDataReaderFactory.class);
        bind(MdsTransactionConfigDataWriterFactory.class);
        bind(MdsBackendConfigDataReaderFactory.class);
        bind(MdsBackendConfigDataWriterFactory.class);

        //helpers
        bind(MdsConfigDataWriterHelper.class);

        //handler
        bind(MdsConfigImportExportHandler.class);

        //static injection
        requestStaticInjection(ApplicationReader.class);
        requestStaticInjection(ApplicationWriter.class);
        requestStaticInjection(MdsTransactionConfigDataReader.class);
        requestStaticInjection(MdsTransactionConfigDataWriter.class);
        requestStaticInjection(MdsBackendConfigDataWriter.class);
        requestStaticInjection(MdsConfigDataReaderHelper.class);
    }
}
