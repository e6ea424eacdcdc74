/*
 * Guice singleton that holds the application manager and reader helper, injected once. It pairs
 * them with the XML writer and logger passed to each create call to build a new
 * MdsBackendConfigDataReader, so every reader shares the same services but has its own writer and
 * logger.
 */
package com.fenvetra.ee.controller.config.xml;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.util.xml.XMLWriter;

@Singleton
public class MdsBackendConfigDataReaderFactory {

    private final IApplicationManagerInternal applicationManager;
    private final MdsConfigDataReaderHelper mdsConfigDataReaderHelper;

    @Inject
    public MdsBackendConfigDataReaderFactory(IApplicationManagerInternal applicationManager,
                                             MdsConfigDataReaderHelper mdsConfigDataReaderHelper) {
        this.applicationManager = applicationManager;
        this.mdsConfigDataReaderHelper = mdsConfigDataReaderHelper;
    }

    public MdsBackendConfigDataReader create(XMLWriter xmlWriter, ILoggerWrapper logger) {
        return new MdsBackendConfigDataReader(xmlWriter, logger, applicationManager, mdsConfigDataReaderHelper);
    }
}
