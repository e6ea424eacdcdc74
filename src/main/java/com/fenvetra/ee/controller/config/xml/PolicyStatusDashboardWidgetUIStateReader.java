/*
 * Exports and imports a policy status dashboard widget, writing its numeric application and policy
 * template ids out as names and resolving those names back to ids. The superclass handles the
 * shared data widget fields first. This class then adds the application name, the policy template
 * name and the title, and on import it looks the names up through the application manager and the
 * policy manager.
 */
package com.fenvetra.ee.controller.config.xml;

import org.w3c.dom.Element;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.customdashboard.PolicyStatusDashboardWidgetUIState;
import com.fenvetra.ee.controller.api.dto.policies.PolicyTemplate;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IApplicationManager;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.model.IPolicyManagerInternal;
import com.fenvetra.ee.util.xml.XMLParseUtility;
import com.fenvetra.ee.util.xml.XMLWriter;

import java.util.Map;

import javax.naming.NamingException;
import javax.servlet.ServletContext;

public class PolicyStatusDashboardWidgetUIStateReader extends
		ACustomDashboardDataWidgetUIStateReader {
	private static final String POLICY_TEMPLATE_NAME_TAG = "policy-template-name";
	private static final String APPLICATION_NAME_TAG = "applicaiton-name";
	/**
	 * Obtained from the Guice injector in the constructor, while the application manager below is
	 * fetched from the global bean context when the field is initialised.
	 */
	private final IPolicyManagerInternal policyMgr;
	private final IApplicationManager applicationManager = ContextImpl
			.getInstance().getGlobalBeanInstance(IApplicationManager.class);

	public PolicyStatusDashboardWidgetUIStateReader(
			ServletContext context,
			XMLWriter xmlWriter,
			Map<Class<? extends APersistentObject>, Map> registry,
			ILoggerWrapper logger) throws NamingException {
		super(context, xmlWriter, registry, logger);
		this.policyMgr = GuiceEJBInjectorHolder.getInjector().getInstance(
				IPolicyManagerInternal.class);
	}

	/**
	 * A missing application or policy is written as an empty name. A ServerException from the
	 * application lookup skips both names, and one from the policy lookup skips only the policy
	 * name; in either case the error is logged and the title is still written.
	 */
	public void onConfigObjectExport(Element parent,
			PolicyStatusDashboardWidgetUIState widgetUIState) {
		super.onConfigObjectExport(parent, widgetUIState);
		try {
			Application app = applicationManager.getApplicationById(widgetUIState.getApplicationId());
			String appName = app == null? "": app.getName();
			xmlWriter.addTextNode(parent, APPLICATION_NAME_TAG, appName);
			PolicyTemplate pt = policyMgr.getPolicyById(widgetUIState.getPolicyTemplateId());
			String policyName = pt == null? "": pt.getName();
			xmlWriter.addTextNode(parent, POLICY_TEMPLATE_NAME_TAG, policyName);
		} catch (ServerException ex) {
			logger.log("Exception: " + ex.getMessage()
					+ " while retreiving policy of template id: "
					+ Long.toString(widgetUIState.getPolicyTemplateId()));
		}
		xmlWriter.addTextNode(parent, "title", widgetUIState.getTitle());
	}

	/**
	 * Ids are resolved by name, and the policy is searched only within the application that was
	 * found. When the application name matches nothing, both ids are set to 0 and the method
	 * returns before reading the title. An unknown policy name only sets the policy template id to
	 * 0.
	 */
	public void onConfigObjectImport(Element parent,
			PolicyStatusDashboardWidgetUIState widgetUIState) throws Exception {
		super.onConfigObjectImport(parent, widgetUIState);
		Application app = applicationManager
				.getApplicationByName(XMLParseUtility
						.getTextForTagForElement(parent, APPLICATION_NAME_TAG));
		if (app == null) {
			widgetUIState.setApplicationId(0);
			widgetUIState.setPolicyTemplateId(0);
			return;
		}
		widgetUIState.setApplicationId(app.getId());
		PolicyTemplate pt = policyMgr
				.getPolicyByNameForApplication(app.getId(), XMLParseUtility
						.getTextForTagForElement(parent,
								POLICY_TEMPLATE_NAME_TAG));
		if (pt != null) {
			widgetUIState.setPolicyTemplateId(pt.getId());
		} else {
			widgetUIState.setPolicyTemplateId(0);
		}
		widgetUIState.setTitle(XMLParseUtility.getTextForTagForElement(parent,
				"title"));
	}
}
