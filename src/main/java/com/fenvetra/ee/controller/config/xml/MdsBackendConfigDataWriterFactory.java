/*
 * Guice singleton that keeps the writer helper and import/export handler, injected once. On each
 * create call it combines them with the caller's XML writer and logger into a new
 * MdsBackendConfigDataWriter, so all writers it builds share the same helper and handler.
 */
package com.fenvetra.ee.controller.config.xml;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.util.xml.XMLWriter;

/**
 * Factory creating MdsBackendConfigDataWriter instances.
 */
@Singleton
public class MdsBackendConfigDataWriterFactory {

    private final MdsConfigDataWriterHelper mdsConfigDataWriterHelper;
    private final MdsConfigImportExportHandler mdsConfigImportExportHandler;


    @Inject
    public MdsBackendConfigDataWriterFactory(MdsConfigDataWriterHelper mdsConfigDataReaderHelper,
                                             MdsConfigImportExportHandler mdsConfigImportExportHandler) {
        this.mdsConfigDataWriterHelper = mdsConfigDataReaderHelper;
        this.mdsConfigImportExportHandler = mdsConfigImportExportHandler;
    }

    public MdsBackendConfigDataWriter create(XMLWriter xmlWriter, ILoggerWrapper logger) {
        return new MdsBackendConfigDataWriter(xmlWriter, logger, mdsConfigDataWriterHelper, mdsConfigImportExportHandler);
    }
}
