/*
 * Holds the singletons a transaction config reader needs, each injected once, and hands them to a
 * new reader built for each logger passed to create.
 */
package com.fenvetra.ee.controller.config.xml;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;

@Singleton
public class MdsTransactionConfigDataReaderFactory {

    private final IApplicationManagerInternal applicationManager;
    private final MdsConfigDataReaderHelper mdsConfigDataReaderHelper;
    private final MdsConfigImportExportHandler mdsConfigImportExportHandler;

    @Inject
    public MdsTransactionConfigDataReaderFactory(IApplicationManagerInternal applicationManager, MdsConfigDataReaderHelper mdsConfigDataReaderHelper,
                                                 MdsConfigImportExportHandler mdsConfigImportExportHandler) {
        this.applicationManager = applicationManager;
        this.mdsConfigDataReaderHelper = mdsConfigDataReaderHelper;
        this.mdsConfigImportExportHandler = mdsConfigImportExportHandler;
    }

    /**
     * Returns a new reader on every call, so each reader keeps its own logger while all of them
     * share the injected application manager, helper and handler.
     */
    public MdsTransactionConfigDataReader create(ILoggerWrapper logger) {
        return new MdsTransactionConfigDataReader(logger, applicationManager, mdsConfigDataReaderHelper, mdsConfigImportExportHandler);
    }
}
