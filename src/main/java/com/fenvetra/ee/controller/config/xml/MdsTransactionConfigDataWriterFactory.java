/*
 * A Guice singleton that builds a new writer on each create call, pairing the caller's XML writer
 * and logger with the single helper injected into the factory.
 */
package com.fenvetra.ee.controller.config.xml;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.util.xml.XMLWriter;

@Singleton
public class MdsTransactionConfigDataWriterFactory {

    private final MdsConfigDataWriterHelper mdsConfigDataWriterHelper;

    @Inject
    public MdsTransactionConfigDataWriterFactory(MdsConfigDataWriterHelper mdsConfigDataWriterHelper) {
        this.mdsConfigDataWriterHelper = mdsConfigDataWriterHelper;
    }

    public MdsTransactionConfigDataWriter create(XMLWriter xmlWriter, ILoggerWrapper logger) {
        return new MdsTransactionConfigDataWriter(xmlWriter, logger, this.mdsConfigDataWriterHelper);
    }

}
