/*
 * Converts an application's health rules between policy objects and XML, both as a standalone file
 * export/import and as one part of a larger application export, import and batch import. Export
 * builds a "health-rules" element holding one "health-rule" per policy. The scalar fields are
 * written here, while affected-entity match criteria and execution criteria go to two nested
 * translators. Import reads each "health-rule" into a fresh PolicyTemplate, lets the same nested
 * translators fill in the criteria, then creates or updates the rule by its name. Each public
 * entry point first calls setApplicationId, which pushes the id into both nested translators.
 */
package com.fenvetra.ee.controller.config.xml;

import org.w3c.dom.Element;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.PolicyTemplateType;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ConfigurationBatchImportItemStatus;
import com.fenvetra.ee.controller.api.dto.ConfigurationBatchImportType;
import com.fenvetra.ee.controller.api.dto.policies.PolicyTemplate;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IConfigurationManager;
import com.fenvetra.ee.controller.beans.ConfigObjectListenerHelper;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.batchimport.MySQLBatchImportData;
import com.fenvetra.ee.controller.beans.batchimport.datawrapper.MySQLBatchWrapper;
import com.fenvetra.ee.controller.beans.model.IPolicyManagerInternal;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.util.xml.XMLParseUtility;
import com.fenvetra.ee.util.xml.XMLWriter;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.ws.rs.BadRequestException;

import org.apache.commons.lang.StringUtils;

public class HealthRuleXMLTranslator extends AConfigObjectXMLReader implements IApplicationBatchReader {
	/**
	 * When false, import skips any rule whose name already exists in the application instead of
	 * updating it.
	 */
	private final boolean shouldOverwrite;
	/**
	 * When non-null, export emits only the rule with this name and fails if it is absent; when
	 * null, every rule of the application is exported.
	 */
	private final String ruleName;
	private final PolicyAffectedEntityMatchCriteriaXMLTranslator matchCriteriaXMLTranslator;
	private final PolicyExecutionCriteriaXMLTranslator executionCriteriaXMLTranslator;
	private final IPolicyManagerInternal policyManager;

	/**
	 * Batch import context, set by onConfigObjectBatchImport or setImportData; while it is
	 * non-null, onConfigObjectImport records its overall item status on it, and nothing here
	 * clears it afterwards.
	 */
	private MySQLBatchImportData importData;
	private static final String DURATION_IN_MINS_TAG = "duration-min",
			WAIT_TIME_IN_MINS_TAG = "wait-time-min";
	/**
	 * Public so callers can match the BadRequestException thrown by getPolicy when a parsed
	 * duration or wait time is zero or negative.
	 */
	public static String DURATION_IN_MINS_ERROR_MSG = "Invalid input:durationInMinutes value should be greater than 0";
	public static String WAIT_TIME_IN_MINS_ERROR_MSG = "Invalid input:waitTimeInMinutes value should be greater than 0";

	public HealthRuleXMLTranslator(ServletContext context, XMLWriter xmlWriter,
			Map<Class<? extends APersistentObject>, Map> registry, ILoggerWrapper logger, boolean overwrite,
			String ruleName) {
		super(context, xmlWriter, registry, logger);
		shouldOverwrite = overwrite;
		this.ruleName = ruleName;

		matchCriteriaXMLTranslator = new PolicyAffectedEntityMatchCriteriaXMLTranslator(context, xmlWriter, registry,
				logger);
		executionCriteriaXMLTranslator = new PolicyExecutionCriteriaXMLTranslator(context, xmlWriter, registry, logger);
		policyManager = GuiceEJBInjectorHolder.getInjector().getInstance(IPolicyManagerInternal.class);
	}

	@Override
	public void exportAsXml(String filePath, long applicationId) throws Exception {
		Application application = this.applicationManager.getApplicationById(applicationId);
		if (application == null) {
			throw new ObjectNotFoundException("Application id:" + applicationId + " is not found.");
		}
		this.setApplicationId(applicationId);
		// Get the schema version
		IConfigurationManager configMgr = ContextImpl.getInstance().getGlobalBeanInstance(IConfigurationManager.class);
		String schemaVersion = configMgr.getSchemaVersion();
		Element rootElement = xmlWriter.createElement("health-rules");
		rootElement.setAttribute("controller-version", schemaVersion);
		xmlWriter.getDocument().appendChild(rootElement);
		this.exportPolicies(rootElement, application.getId());

		xmlWriter.saveToFile(filePath);
	}

	/**
	 * Accepts only a document rooted at "health-rules"; any other root fails with
	 * IllegalArgumentException before any rule is saved. Rules are handled one at a time, not as a
	 * unit: a name clash or a parse error only adds a line to stringBuilder, but a save failure is
	 * rethrown and stops the loop, and the rules saved before it stay saved. stringBuilder may be
	 * null.
	 */
	public void importFromStream(InputStream in, long applicationId, StringBuilder stringBuilder) throws Exception {
		this.setApplicationId(applicationId);

		Element rootElement = XMLParseUtility.getXmlDocumentFromInputStream(in).getDocumentElement();
		if (rootElement == null) {
			throw new IllegalArgumentException("Invalid XML file.");
		}
		if (StringUtils.isEmpty(rootElement.getTagName())) {
			throw new IllegalArgumentException("Invalid XML file.");
		}
		if (!rootElement.getTagName().equals("health-rules")) {
			throw new IllegalArgumentException("Invalid XML file.");
		}
		String schemaVersion = rootElement.getAttribute("controller-version");
		// Stores the file's version in the inherited controllerVersion holder before any rule is
		// parsed.
		controllerVersion.set(parseControllerVersion(schemaVersion));

		Application application = this.applicationManager.getApplicationById(applicationId);
		if (application == null) {
			throw new IllegalArgumentException("Application with id: " + applicationId + " does not exist.");
		}
		List<Element> policyList = XMLParseUtility.getListOfDirectSiblingsUnderWithName(rootElement,
				"health-rule");

		int numRulesImported = 0;

		for (Element element : policyList) {
			String name = XMLParseUtility.getTextForTagForElement(element, "name");
			if (createOrUpdatePolicyTemplate(applicationId, name, element, stringBuilder)) {
				numRulesImported++;
			}
		}

		// The summary line is added only when at least one rule was saved, so a run where every
		// rule was skipped reports only the skip messages.
		if (numRulesImported > 0 && stringBuilder != null) {
			stringBuilder.append("Imported ").append(numRulesImported).append(" health rules successfully.\n");
		}
	}

	@Override
	public void onConfigObjectExport(Element appEle, APersistentObject object) throws Exception {
		ConfigObjectListenerHelper.assertAConfigObjectType(object, Application.class);
		this.setApplicationId(object.getId());

		Element element = xmlWriter.createElement("health-rules", appEle);
		this.exportPolicies(element, object.getId());
	}

	/**
	 * In named mode, a missing rule throws ObjectNotFoundException and nothing is appended. In
	 * all-rules mode, a failure on one rule is logged and recorded under an "errors" child so that
	 * the rest still export. For example, three policies where the second throws produce two
	 * "health-rule" children and one "errors" child holding one message.
	 */
	private void exportPolicies(Element element, long applicationId) throws Exception {
		if (ruleName != null) {
			PolicyTemplate policy = policyManager.getPolicyByNameForApplication(applicationId, ruleName);
			if (policy == null) {
				throw new ObjectNotFoundException("Application does not have any health rule with the name: "
						+ ruleName);
			}
			Element healthRule = this.getPolicyTemplateElement(policy);
			element.appendChild(healthRule);
		} else {
			// Created only when the first export error occurs
			Element errorsEle = null;
			for (PolicyTemplate policy : this.policyManager.getAllPoliciesForApplication(applicationId)) {
				try {
					Element healthRule = this.getPolicyTemplateElement(policy);
					element.appendChild(healthRule);
				} catch (Exception ex) {
					logger.log("Could not export the health rule: " + policy.getName()
							+ ". Continuing with the export.", ex);
					if (errorsEle == null) {
						errorsEle = xmlWriter.createElement("errors", element);
					}
					appendErrorMessage(errorsEle, "Could not export the health rule: " + policy.getName()
							+ ". Reason: " + ex.getMessage());
				}
			}
		}
	}

	private Element getPolicyTemplateElement(PolicyTemplate policy) throws Exception {
		// The tags written here are the same ones getPolicy reads back, so renaming one breaks
		// import of files exported before the change; the caller appends the returned element.
		Element element = xmlWriter.createElement("health-rule");
		xmlWriter.addTextNode(element, "name", policy.getName());
		xmlWriter.addTextNode(element, "type", policy.getType().name());
		xmlWriter.addTextNode(element, "description", policy.getDescription());
		xmlWriter.addTextNode(element, "enabled", policy.isEnabled());
		xmlWriter.addTextNode(element, "is-default", policy.isDefaultPolicy());
		xmlWriter.addTextNode(element, "always-enabled", policy.isAlwaysEnabled());

		xmlWriter.addTextNode(element, DURATION_IN_MINS_TAG, policy.getDurationInMinutes());
		xmlWriter.addTextNode(element, WAIT_TIME_IN_MINS_TAG, policy.getWaitTimeInMinutes());
		// The schedule and both criteria blocks are added after the scalar tags, and the nested
		// translators write into this same element.
		appendRuleScheduleInfo(element, policy.getSchedule());
		matchCriteriaXMLTranslator.onConfigObjectExport(element, policy);
		executionCriteriaXMLTranslator.onConfigObjectExport(element, policy);
		return element;
	}

	@Override
	public void onConfigObjectImport(Element parent, APersistentObject object, StringBuilder stringBuilder)
			throws Exception {
		ConfigObjectListenerHelper.assertAConfigObjectType(object, Application.class);
		Application application = (Application) object;
		this.setApplicationId(application.getId());
		Element policiesElement = XMLParseUtility.getFirstDirectChildUnderWithName(parent, "health-rules");
		ConfigurationBatchImportItemStatus status = ConfigurationBatchImportItemStatus.SUCCEEDED;
		if (policiesElement != null) {
			int numRulesImported = 0;
			List<Element> policyList = XMLParseUtility.getListOfDirectSiblingsUnderWithName(
					policiesElement, "health-rule");
			for (Element element : policyList) {
				String name = XMLParseUtility.getTextForTagForElement(element, "name");
				if (createOrUpdatePolicyTemplate(object.getId(), name, element, stringBuilder)) {
					numRulesImported++;
				} else {
					status = ConfigurationBatchImportItemStatus.SUCCEEDED_WITH_WARNINGS;
				}
			}

			if (numRulesImported > 0 && stringBuilder != null) {
				// Unlike importFromStream, the success count goes to the logger here, although it
				// is only logged when stringBuilder is non-null.
				logger.log("Imported :" + numRulesImported + " health rules successfully.\n");
			}
		} else {
			if (stringBuilder != null) {
				stringBuilder.append("No health rules found in the XML so did not import any health rules.\n");
			}
		}
		if (importData != null) {
			importData.setImportStatus(status);
		}
	}

	@Override
	public void setApplicationId(long applicationId) {
		super.setApplicationId(applicationId);
		matchCriteriaXMLTranslator.setApplicationId(applicationId);
		executionCriteriaXMLTranslator.setApplicationId(applicationId);
	}

	/**
	 * Returns true when the rule was saved, and false when it was skipped because it exists and
	 * overwriting is off, or because parsing failed. A save failure is reported to sb and the log,
	 * then rethrown. The lookup by name within the application decides between create and update.
	 */
	private boolean createOrUpdatePolicyTemplate(long applicationId, String name, Element element,
			StringBuilder sb) throws Exception {

		PolicyTemplate existingPolicy = this.policyManager.getPolicyByNameForApplication(applicationId, name);
		if (existingPolicy != null && !this.shouldOverwrite) {
			logger.log("Not importing the health rule with name: " + name
					+ " since there is a rule already with the same name and we are configured not to overwrite it.");
			if (sb != null) {
				sb.append("Not importing the health rule: ").append(name).append(" since it already exists.\n");
			}
			return false;
		}

		PolicyTemplate policy;
		try {
			policy = this.getPolicy(applicationId, element);
			// The nested translators get a null builder, so their own messages never reach sb;
			// their exceptions land in the catch below and count as a skipped rule.
			this.matchCriteriaXMLTranslator.onConfigObjectImport(element, policy, null);
			this.executionCriteriaXMLTranslator.onConfigObjectImport(element, policy, null);
		} catch (Exception ex) {
			logger.log("Could not import the health rule: " + name, ex);
			if (sb != null) {
				sb.append("Could not import the health rule: ").append(name).append(". Reason: ").append(ex.getMessage())
						.append("\n");
			}
			return false;
		}

		try {
			if (existingPolicy == null) {
				// Create
				this.policyManager.createPolicy(policy);
			} else {
				// Update
				policy.setId(existingPolicy.getId());
				policy.setVersion(existingPolicy.getVersion());
				this.policyManager.updateRule(policy);
			}
			return true;
		} catch (Exception ex) {
			logger.log("Could not import the health rule with name: " + name, ex);
			if (sb != null) {
				sb.append("Could not import the health rule: ").append(name).append(". Reason: ").append(ex.getMessage())
						.append("\n");
			}
			throw ex;
		}
	}

	/**
	 * The type text must equal a PolicyTemplateType constant name exactly, or valueOf throws
	 * IllegalArgumentException. Booleans are false for any text other than "true", ignoring case.
	 * Both minute values are parsed before either is checked, so a non-numeric value throws
	 * NumberFormatException. With duration 30 and wait time 0, the wait-time BadRequestException
	 * is thrown.
	 */
	private PolicyTemplate getPolicy(long applicationId, Element element) throws ServerException,
			BadRequestException {
		PolicyTemplate policy = new PolicyTemplate();
		policy.setApplicationId(applicationId);
		String currentTagValue;
		currentTagValue = XMLParseUtility.getTextForTagForElement(element, "name");
		policy.setName(currentTagValue);
		currentTagValue = XMLParseUtility.getTextForTagForElement(element, "type");
		policy.setType(PolicyTemplateType.valueOf(currentTagValue));
		currentTagValue = XMLParseUtility.getTextForTagForElement(element, "description");
		policy.setDescription(currentTagValue);
		currentTagValue = XMLParseUtility.getTextForTagForElement(element, "enabled");
		boolean isEnabled = Boolean.parseBoolean(currentTagValue);
		policy.setEnabled(isEnabled);
		currentTagValue = XMLParseUtility.getTextForTagForElement(element, "is-default");
		boolean isDefault = Boolean.parseBoolean(currentTagValue);
		policy.setDefaultPolicy(isDefault);
		currentTagValue = XMLParseUtility.getTextForTagForElement(element, "always-enabled");
		boolean isAlwaysEnabled = Boolean.parseBoolean(currentTagValue);
		policy.setAlwaysEnabled(isAlwaysEnabled);
		currentTagValue = XMLParseUtility.getTextForTagForElement(element, DURATION_IN_MINS_TAG);
		int durationInMinutes = Integer.parseInt(currentTagValue);
		currentTagValue = XMLParseUtility.getTextForTagForElement(element, WAIT_TIME_IN_MINS_TAG);
		int waitTimeInMinutes = Integer.parseInt(currentTagValue);
		if (durationInMinutes <= 0) {
			throw new BadRequestException(HealthRuleXMLTranslator.DURATION_IN_MINS_ERROR_MSG);
		}
		if (waitTimeInMinutes <= 0) {
			throw new BadRequestException(HealthRuleXMLTranslator.WAIT_TIME_IN_MINS_ERROR_MSG);
		}
		policy.setDurationInMinutes(durationInMinutes);
		policy.setWaitTimeInMinutes(waitTimeInMinutes);
		// A result of -1 leaves the policy's schedule unset.
		long scheduleId = getRuleScheduleId(element);
		if (scheduleId != -1) {
			policy.setSchedule(scheduleId);
		}
		return policy;
	}

	@Override
	public List<MySQLBatchWrapper> onConfigObjectBatchImport(Element parentEle,
			MySQLBatchImportData batchImportData) throws Exception {
		Long applicationId = batchImportData.getApplicationId();
		APersistentObject application = applicationManager.getApplicationById(applicationId);

		PolicyTemplate[] policies = this.policyManager.getAllPoliciesForApplication(applicationId);
		for (PolicyTemplate policy : policies) {
			this.policyManager.deletePolicy(policy.getId());
		}
		try {
			importData = batchImportData;
			this.onConfigObjectImport(parentEle, application, importData.getMessageBuilder());
		} catch (Exception e) {
			this.policyManager.onBeforeDelete(Application.class, Collections.singleton(applicationId));
			throw new Exception("Failed while importing Health Rules", e);
		}
		return Collections.emptyList();
	}

	@Override
	public Optional<ConfigurationBatchImportType> checkIfElementExists(Element rootElement) {
		final Element parentEle = XMLParseUtility
				.getFirstDirectChildUnderWithName(rootElement, "health-rules");
		if (parentEle == null) {
			return Optional.absent();
		}
		final List<Element> configEles = XMLParseUtility.getListOfDirectSiblingsUnderWithName(parentEle,
				"health-rule");
		if (configEles == null || configEles.size() == 0) {
			return Optional.absent();
		}
		return Optional.of(ConfigurationBatchImportType.HEALTH_RULES);
	}

	@Override
	public <T extends AEntity> void postCreate(MySQLBatchImportData batchImportData) throws Exception {
		// Do nothing
	}

	/**
	 * Lets a caller outside the batch path supply the context whose status onConfigObjectImport
	 * updates.
	 */
	public void setImportData(MySQLBatchImportData importData) {
		this.importData = importData;
	}
}
