/*
 * Moves an application's transaction match rules between the metadata service and XML files, in
 * both directions. A builder collects collaborators, fills any left unset from the global bean
 * context, the Guice injector or the supplied factories, and hands them to the private
 * constructor. Export and import each resolve the application's metadata-service model from its
 * legacy id and fetch the summary of all rule scopes. Each also builds a filter from the request's
 * scope name, rule type, entry point type and config name. Export appends rules under an
 * "mds-data" root on the writer's XML writer and saves the result to the given file. Import parses
 * the uploaded file, enforces the scope rule, and passes the root element to the reader.
 */
package com.fenvetra.ee.controller.config.xml;

import appdynamics.pb.Config;

import com.appdynamics.controller.mds.config.MdsConfigResource;
import com.appdynamics.controller.mds.topology.MdsApplicationDualWriteResource;
import com.appdynamics.controller.mds.topology.MdsTierDualWriteResource;
import javax.xml.parsers.ParserConfigurationException;
import com.appdynamics.modules.apm.topology.dto.Model;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.google.common.base.Preconditions;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.services.manage.IConfigurationManager;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.util.xml.XMLParseUtility;
import com.fenvetra.ee.util.xml.XMLWriter;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletContext;

import org.apache.commons.fileupload.FileItem;
import org.apache.log4j.Logger;

public class TransactionMatchConfigXmlTranslatorForMds implements ConfigXmlTranslator {
  private static final Logger log = Logger.getLogger(TransactionMatchConfigXmlTranslatorForMds.class);
  private final IApplicationComponentManagerInternal appComponentManager;
  private final IConfigurationManager configMgr;
  private final MdsConfigResource mdsConfigResource;
  private final MdsApplicationDualWriteResource appDualWriteResource;
  private final MdsTierDualWriteResource tierDualWriteResource;
  private final Application application;
  /**
   * The reader and writer do the actual XML conversion; the writer also owns the XMLWriter that
   * export builds into and saves.
   */
  private final MdsTransactionConfigDataReader mdsTransactionConfigDataReader;
  private final MdsTransactionConfigDataWriter mdsTransactionConfigDataWriter;

  /**
   * The application, servlet context and both factories are fixed at construction; every other
   * collaborator is optional and gets a default in build.
   */
  public static class Builder {
    private IApplicationComponentManagerInternal appComponentManager;
    private IConfigurationManager configMgr;
    private MdsConfigResource mdsConfigResource;
    private MdsApplicationDualWriteResource appDualWriteResource;
    private MdsTierDualWriteResource tierDualWriteResource;
    private final Application application;
    private MdsTransactionConfigDataWriter mdsTransactionConfigDataWriter;
    private MdsTransactionConfigDataReader mdsTransactionConfigDataReader;
    private final ServletContext servletContext;
    private final MdsTransactionConfigDataReaderFactory mdsTransactionConfigDataReaderFactory;
    private final MdsTransactionConfigDataWriterFactory mdsTransactionConfigDataWriterFactory;

    public Builder(Application application,
        ServletContext servletContext,
        MdsTransactionConfigDataReaderFactory mdsTransactionConfigDataReaderFactory,
        MdsTransactionConfigDataWriterFactory mdsTransactionConfigDataWriterFactory) {
      this.application = application;
      this.servletContext = servletContext;
      this.mdsTransactionConfigDataWriterFactory = mdsTransactionConfigDataWriterFactory;
      this.mdsTransactionConfigDataReaderFactory = mdsTransactionConfigDataReaderFactory;
    }

    public Builder setAppComponentManager(IApplicationComponentManagerInternal appComponentManager) {
      this.appComponentManager = appComponentManager;
      return this;
    }

    public Builder setConfigMgr(IConfigurationManager configMgr) {
      this.configMgr = configMgr;
      return this;
    }

    public Builder setMdsConfigResource(MdsConfigResource mdsConfigResource) {
      this.mdsConfigResource = mdsConfigResource;
      return this;
    }

    public Builder setAppDualWriteResource(MdsApplicationDualWriteResource appDualWriteResource) {
      this.appDualWriteResource = appDualWriteResource;
      return this;
    }

    public Builder setTierDualWriteResource(MdsTierDualWriteResource tierDualWriteResource) {
      this.tierDualWriteResource = tierDualWriteResource;
      return this;
    }

    public Builder setMdsTransactionConfigDataReader(MdsTransactionConfigDataReader mdsTransactionConfigDataReader) {
      this.mdsTransactionConfigDataReader = mdsTransactionConfigDataReader;
      return this;
    }

    public Builder setMdsTransactionConfigDataWriter(MdsTransactionConfigDataWriter mdsTransactionConfigDataWriter) {
      this.mdsTransactionConfigDataWriter = mdsTransactionConfigDataWriter;
      return this;
    }

    /**
     * Each null collaborator is resolved here rather than in the setters, so a value set
     * explicitly, such as a test double, is kept and never looked up. The factories make a reader
     * and writer only when none was set. Both log through a wrapper around this class's logger,
     * and the writer gets a new XMLWriter of its own.
     */
    public TransactionMatchConfigXmlTranslatorForMds build() throws ParserConfigurationException {
      if (configMgr == null) {
        // The configuration manager comes from the global bean registry; the metadata-service
        // resources below come from the Guice injector.
        configMgr = ContextImpl.getInstance().getGlobalBeanInstance(IConfigurationManager.class);
      }
      if (mdsConfigResource == null) {
        mdsConfigResource = GuiceEJBInjectorHolder.getInjector()
            .getInstance(MdsConfigResource.class);
      }
      if (appDualWriteResource == null) {
        appDualWriteResource = GuiceEJBInjectorHolder.getInjector()
            .getInstance(MdsApplicationDualWriteResource.class);
      }
      if (tierDualWriteResource == null) {
        tierDualWriteResource = GuiceEJBInjectorHolder.getInjector()
            .getInstance(MdsTierDualWriteResource.class);
      }
      if (mdsTransactionConfigDataReader == null) {
        mdsTransactionConfigDataReader = mdsTransactionConfigDataReaderFactory.create(new JULLog4jWrapper(log));
      }
      if (mdsTransactionConfigDataWriter == null) {
        mdsTransactionConfigDataWriter = mdsTransactionConfigDataWriterFactory.create(new XMLWriter(), new JULLog4jWrapper(log));
      }
      return new TransactionMatchConfigXmlTranslatorForMds(this);
    }
  }

  /**
   * Only build calls this, after it has filled in the defaults, so the constructor just copies the
   * builder's values.
   */
  private TransactionMatchConfigXmlTranslatorForMds(Builder builder) {
    this.appComponentManager = builder.appComponentManager;
    this.configMgr = builder.configMgr;
    this.mdsConfigResource = builder.mdsConfigResource;
    this.appDualWriteResource = builder.appDualWriteResource;
    this.tierDualWriteResource = builder.tierDualWriteResource;
    this.application = builder.application;
    this.mdsTransactionConfigDataWriter = builder.mdsTransactionConfigDataWriter;
    this.mdsTransactionConfigDataReader = builder.mdsTransactionConfigDataReader;
  }

  /**
   * The rule type and entry point type are derived first, so an unsupported config type fails
   * before any lookup or XML work. Example: a CUSTOM request for scope "Default Scope" builds a
   * filter carrying CUSTOM, that scope name, and the request's entry point type and config name.
   */
  @Override
  public File exportTransactionMatchConfig(RequestInfo requestInfo, File file) throws Exception {
    Config.TxMatchRule.Type txMatchRuleType = getTxMatchRuleType(requestInfo.getConfigType());
    EntryPointType entryPointType = getEntryPointType(requestInfo);

    Preconditions.checkArgument(requestInfo != null, "requestInfo is null");
    Preconditions.checkArgument(file != null, "file is null");

    final MDSConfigExportFilter mdsConfigExportFilter = new MDSConfigExportFilter(requestInfo.getComponentOrScopeName(),
        txMatchRuleType, entryPointType, requestInfo.getConfigName());

    // The root must exist on the writer's XML writer before rules are added under it, and saving
    // happens only after all rules are appended.
    final Element parentElement = createRootElement(mdsTransactionConfigDataWriter.getXmlWriter(), "mds-data", configMgr);

    // The local Application has only a legacy id, and the metadata service is queried by the
    // object reference of the matching model, so this lookup must come first.
    final Model.Application app = appDualWriteResource.getByLegacyId(application.getId());
    final Config.RuleScopeSummaryMappingArr ruleScopeSummaryMappingArr = mdsConfigResource.getAllRulesSummary(
        app.getObjectReference());

    mdsTransactionConfigDataWriter.addTransactionMatchConfig(parentElement, application.getId(),
        ruleScopeSummaryMappingArr.getRuleScopeSummaryMappingsList(), mdsConfigExportFilter);

    // Writes the XML writer's document to the file's absolute path; the same File object is then
    // returned to the caller.
    mdsTransactionConfigDataWriter.getXmlWriter().saveToFile(file.getAbsolutePath());
    return file;
  }

  /**
   * Parse failures are rethrown unchecked with the original exception as cause, so a malformed
   * file never reaches the metadata service. The scope rule is checked before any lookup. The
   * reader then receives the parsed root, the filter, the current rule summaries and errorLogs.
   */
  @Override
  public void importTransactionConfig(RequestInfo requestInfo, FileItem fileItem, StringBuilder errorLogs) {

    Element rootElement;
    try {
      rootElement = XMLParseUtility.getXmlDocumentFromInputStream(fileItem.getInputStream()).getDocumentElement();
    } catch (SAXException | IOException | ParserConfigurationException e) {
      throw new RuntimeException(e);
    }
    final Element scopeListElement = XMLParseUtility.getFirstDirectChildUnderWithName(rootElement, "scope-list");
    checkScopeListIsValid(requestInfo.getComponentOrScopeName(), scopeListElement);

    final Model.Application app = appDualWriteResource.getByLegacyId(application.getId());
    final Config.RuleScopeSummaryMappingArr ruleScopeSummaryMappingArr = mdsConfigResource.getAllRulesSummary(
        app.getObjectReference());

    // These are computed after the scope check, so a bad scope arrangement is reported before an
    // unsupported config type.
    Config.TxMatchRule.Type txMatchRuleType = getTxMatchRuleType(requestInfo.getConfigType());
    EntryPointType entryPointType = getEntryPointType(requestInfo);

    final MDSConfigImportFilter mdsConfigImportFilter = new MDSConfigImportFilter(requestInfo.getComponentOrScopeName(),
        txMatchRuleType, entryPointType, requestInfo.getConfigName());

    mdsTransactionConfigDataReader.onConfigObjectImport(rootElement, application.getId(), mdsConfigImportFilter, ruleScopeSummaryMappingArr,
        errorLogs);
  }

  /**
   * Exactly one scope source is allowed: the request parameter or a scope-list element in the
   * file. Example: parameter "Default Scope" with no scope-list passes, while both present or both
   * absent throws IllegalArgumentException.
   */
  private void checkScopeListIsValid(String scopeNameParameter, Element scopeListElement) {
    if (scopeNameParameter == null && scopeListElement == null) {
      throw new IllegalArgumentException("Scope parameter was not defined, and file doesn't contain scope information.");
    } else if (scopeNameParameter != null && scopeListElement != null) {
      throw new IllegalArgumentException("Scope parameter was defined, but file also contains scope information.");
    }
  }

  /**
   * Only AUTO and CUSTOM map to a rule type, with AUTO becoming AUTOMATIC_DISCOVERY. Any other
   * value throws IllegalArgumentException, which stops both export and import.
   */
  private Config.TxMatchRule.Type getTxMatchRuleType(TransactionConfigType transactionConfigType) {
    switch (transactionConfigType) {
      case AUTO: return Config.TxMatchRule.Type.AUTOMATIC_DISCOVERY;
      case CUSTOM: return Config.TxMatchRule.Type.CUSTOM;
      default: throw new IllegalArgumentException("Config type: " + transactionConfigType + " does not support import/export yet.");
    }
  }

  private ConfigXmlTranslator.EntryPointType getEntryPointType(RequestInfo requestInfo) {
    return requestInfo.getEntryPointType();
  }

}
