/*
 * Builds an XML translator for one application's transaction match configuration, choosing between
 * two builders on each call from a per-application flag held by the application manager. The five
 * injected collaborators are stored once and never reassigned. The MDS path gets the servlet
 * context, both data factories and the component manager. The legacy path gets the overwrite flag,
 * the match-point config manager and the component manager.
 */
package com.fenvetra.ee.controller.servlet;

import javax.xml.parsers.ParserConfigurationException;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IEntryMatchPointConfigManagerInternal;
import com.fenvetra.ee.controller.config.xml.ConfigXmlTranslator;
import com.fenvetra.ee.controller.config.xml.MdsTransactionConfigDataReaderFactory;
import com.fenvetra.ee.controller.config.xml.MdsTransactionConfigDataWriterFactory;
import com.fenvetra.ee.controller.config.xml.TransactionMatchConfigXmlTranslator;
import com.fenvetra.ee.controller.config.xml.TransactionMatchConfigXmlTranslatorForMds;

import javax.servlet.ServletContext;

/**
 * Builds a ConfigXmlTranslator for each request, picking the MDS-backed or the legacy
 * implementation per application.
 */
public class TransactionMatchConfigXmlTranslatorCreator
{

    /**
     * Read only by the legacy builder path.
     */
    private final IEntryMatchPointConfigManagerInternal matchConfigManager;
    /**
     * Shared by both paths: each builder receives it through a setter before build.
     */
    private final IApplicationComponentManagerInternal appComponentManager;
    private final IApplicationManagerInternal appManager;
    /**
     * The reader and writer factories are passed only to the MDS builder's constructor.
     */
    private final MdsTransactionConfigDataReaderFactory mdsTransactionConfigDataReaderFactory;
    private final MdsTransactionConfigDataWriterFactory mdsTransactionConfigDataWriterFactory;

    /**
     * Package-private Guice constructor, so instances come from the injector or from tests in this
     * package.
     */
    @Inject
    TransactionMatchConfigXmlTranslatorCreator(
            final IEntryMatchPointConfigManagerInternal matchConfigManager, final IApplicationComponentManagerInternal appComponentManager,
            final IApplicationManagerInternal appManager,
            final MdsTransactionConfigDataReaderFactory mdsTransactionConfigDataReaderFactory,
            final MdsTransactionConfigDataWriterFactory mdsTransactionConfigDataWriterFactory){
        this.matchConfigManager = matchConfigManager;
        this.appComponentManager = appComponentManager;
        this.appManager = appManager;
        this.mdsTransactionConfigDataReaderFactory = mdsTransactionConfigDataReaderFactory;
        this.mdsTransactionConfigDataWriterFactory = mdsTransactionConfigDataWriterFactory;
    }

    /**
     * The application must be non-null, since its id is read before either builder runs. Both
     * builder paths can throw ParserConfigurationException, and it is passed on to the caller. The
     * return type is the common ConfigXmlTranslator, so callers never learn which implementation
     * they got.
     */
    public ConfigXmlTranslator getTransactionMatchConfigXmlTranslator(ServletContext servletContext, Application application, boolean isOverWrite) throws ServerException, ParserConfigurationException {
        ConfigXmlTranslator translator;
        // The choice is made on every call from the application's id. Only the legacy translator
        // receives isOverWrite, and only the MDS translator receives the servlet context.
        if(appManager.isMdsTransactionConfigEnabledForApp(application.getId()))
            translator = getMdsTransactionMatchConfigXmlTranslator(application, servletContext);
        else
            translator = getLegacyTransactionMatchConfigXmlTranslator(application, isOverWrite);
        return translator;
    }


    /**
     * Package-private, so tests can build the MDS variant directly without setting up the flag in
     * the application manager.
     */
    @VisibleForTesting
    TransactionMatchConfigXmlTranslatorForMds getMdsTransactionMatchConfigXmlTranslator(Application application, ServletContext servletContext) throws ParserConfigurationException
    {
        // The four required inputs go to the Builder constructor and the component manager is set
        // afterwards; build() then produces the translator.
        return new TransactionMatchConfigXmlTranslatorForMds.Builder(application, servletContext, mdsTransactionConfigDataReaderFactory, mdsTransactionConfigDataWriterFactory).setAppComponentManager(appComponentManager).build();
    }

    /**
     * Package-private for the same test reason; the overwrite flag given here is the only place it
     * takes effect.
     */
    @VisibleForTesting
    TransactionMatchConfigXmlTranslator getLegacyTransactionMatchConfigXmlTranslator(final Application application, boolean isOverWrite) throws ParserConfigurationException
    {
        return new TransactionMatchConfigXmlTranslator.Builder(application, isOverWrite).setEntryMatchPointConfigManagerInternal(matchConfigManager).setApplicationComponentManagerInternal(appComponentManager).build();
    }

}
