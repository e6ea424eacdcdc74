/*
 * Guice singleton that builds ApplicationWriter instances, joining per-call arguments with three
 * collaborators injected once at construction. Every writer it creates shares the same transaction
 * config writer factory, backend config writer factory and import/export handler. Only the
 * context, XML writer, registry and logger differ between the writers.
 */
package com.fenvetra.ee.controller.config.xml;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.util.xml.XMLWriter;

import java.util.Map;

import javax.naming.NamingException;
import javax.servlet.ServletContext;

@Singleton
public class ApplicationWriterFactory {

    private final MdsTransactionConfigDataWriterFactory mdsTransactionConfigDataWriterFactory;
    private final MdsBackendConfigDataWriterFactory mdsBackendConfigDataWriterFactory;
    private final MdsConfigImportExportHandler mdsConfigImportExportHandler;

    @Inject
    ApplicationWriterFactory(MdsTransactionConfigDataWriterFactory mdsTransactionConfigDataWriterFactory,
                             MdsBackendConfigDataWriterFactory mdsBackendConfigDataReaderFactory,
                             MdsConfigImportExportHandler mdsConfigImportExportHandler){
        this.mdsTransactionConfigDataWriterFactory = mdsTransactionConfigDataWriterFactory;
        this.mdsBackendConfigDataWriterFactory = mdsBackendConfigDataReaderFactory;
        this.mdsConfigImportExportHandler = mdsConfigImportExportHandler;
    }

    /**
     * Returns a new writer on each call. Per-export state such as the XMLWriter and the registry
     * comes from the caller and is not kept by the factory, so one factory can serve many exports.
     */
    public ApplicationWriter create(ServletContext context,
                                             XMLWriter xmlWriter,
                                             Map<Class<? extends APersistentObject>, Map> registry,
                                             ILoggerWrapper logger) throws NamingException {
        return new ApplicationWriter(context,
                                     xmlWriter,
                                     registry,
                                     logger,
                                     mdsTransactionConfigDataWriterFactory,
                                     mdsBackendConfigDataWriterFactory,
                                     mdsConfigImportExportHandler);
    }
}
