/*
 * Holds the collaborators for reading backend configuration data: an XML writer, a logger, an
 * application manager and a reader helper, all fixed at construction. Instances come from
 * MdsBackendConfigDataReaderFactory, which combines its shared injected services with the writer
 * and logger given on each call.
 */
package com.fenvetra.ee.controller.config.xml;

import com.google.inject.Inject;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.util.xml.XMLWriter;

public class MdsBackendConfigDataReader {
    private final XMLWriter xmlWriter;
    private final ILoggerWrapper logger;
    private final MdsConfigDataReaderHelper mdsConfigDataReaderHelper;
    private final IApplicationManagerInternal applicationManager;

    /**
     * Static, so one handler is shared by every instance; the constructor does not set it.
     */
    @Inject
    private static MdsConfigImportExportHandler mdsConfigImportExportHandler;

    /**
     * Package-private, so code outside this package builds readers through the factory.
     */
    MdsBackendConfigDataReader(XMLWriter xmlWriter,
                               ILoggerWrapper logger,
                               IApplicationManagerInternal applicationManager,
                               MdsConfigDataReaderHelper mdsConfigDataReaderHelper) {
        this.xmlWriter = xmlWriter;
        this.logger = logger;
        this.applicationManager = applicationManager;
        this.mdsConfigDataReaderHelper = mdsConfigDataReaderHelper;
    }
}
