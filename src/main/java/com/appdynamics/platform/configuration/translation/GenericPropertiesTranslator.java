/*
 * Translates transaction match-point rules between controller rule objects and protobuf config
 * messages, in both directions. getMatchConditions turns a rule of a recognised kind into GENERIC
 * match conditions. Each condition wraps a named STRING_MATCH generic property or, for web-service
 * rules, one EXPR_NODE property built from XPath configs. getMatchPointRule goes the other way:
 * the entry point string picks the rule kind, an empty rule is created, and its fields are filled
 * from a name-to-StringMatch map taken from the custom rule's GENERIC conditions. Both directions
 * use the same TranslationConstants keys, so a field written under one key must be read back under
 * that same key; the only shared state is the static logger.
 */
package com.appdynamics.platform.configuration.translation;

import appdynamics.pb.Common;
import appdynamics.pb.Config;
import appdynamics.pb.Instrumentation;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.IMatchPointRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.XPathExpressionConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.dotnet.wcf.WCFMatchRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.dotnet.webservices.ASPDotNetWebServiceMatchRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.php.cli.PHPCLIScriptInvocationMatchRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.php.drupal.PHPDrupalPageCallbackMatchRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.php.mvc.PHPMVCActionMatchRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.php.webservices.PHPWebServiceMatchRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.php.wordpress.PHPWordpressPageTemplateMatchRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.spring.beans.SpringBeanMatchRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.struts.StrutsActionMatchRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.webservices.WebServiceMatchRule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GenericPropertiesTranslator implements IConfigTranslator {

	/**
	 * One logger for the class, named by its fully qualified class name; every warning below goes
	 * through it.
	 */
	private static final Logger logger = LoggerFactory.getLogger(GenericPropertiesTranslator.class.getName());

	/**
	 * Drops null messages and adds a "Warning: " prefix, so callers can pass a message without
	 * checking it first.
	 */
	private void LogWarning(String msg) {
		if(msg != null) {
			logger.warn("Warning: " + msg);
		}
	}

	/**
	 * The condition builders below return null for absent source fields, so this filter is what
	 * keeps the output list to only the fields that are actually set.
	 */
	private void addNonNullMatchConditionToList(List<Config.MatchCondition> mcList,
			Config.MatchCondition mcToAdd) {
		if(mcToAdd != null) { mcList.add(mcToAdd); }
	}

	/**
	 * A null StringMatch gives null. A null key or a failed translation still gives a property,
	 * only without the name or the condition, and logs a warning. Such a nameless property is
	 * later skipped by getGenericPropertyStringMatchMap, which requires hasName.
	 */
	private Config.GenericProperty getStringMatchGenericProperty(StringMatch sm, String key) {
		if(sm == null) {
			LogWarning("String Match Passed is NULL");
			return null;
		}
		Config.GenericProperty.Builder gpBuilder = Config.GenericProperty.newBuilder();
		gpBuilder.setType(Config.GenericProperty.Type.STRING_MATCH);
		if(key != null) {
			gpBuilder.setName(key);
		} else {
			LogWarning("Name for generic property has not been passed");
		}
		// TranslationUtils converts the rule-side StringMatch into its protobuf
		// StringMatchCondition; the reverse conversion is used when reading rules back.
		Common.StringMatchCondition smc = TranslationUtils.getStringMatch(sm);
		if(smc != null) {
			gpBuilder.setStringMatchCondition(smc);
		} else {
			LogWarning("String match translated for non null string  match is null");
		}

		return gpBuilder.build();
	}

	/**
	 * Wraps one StringMatch in a GENERIC match condition. It returns null only when the
	 * StringMatch itself is null, which is how unset rule fields drop out of the condition list.
	 */
	private Config.MatchCondition getStringMatchGenericMatchCondition(StringMatch sm, String key) {
		if(sm == null) {
			return null;
		}

		Config.MatchCondition.Builder mcBuilder = Config.MatchCondition.newBuilder();
		mcBuilder.setType(Config.MatchCondition.Type.GENERIC);
		Config.GenericProperty gProp = getStringMatchGenericProperty(sm, key);
		if(gProp != null) {
			mcBuilder.setGenericMatchCondition(gProp);
		} else {
			LogWarning("Generic Property for non NULL string match condition is NULL");
		}

		return mcBuilder.build();
	}

	/**
	 * Null or empty arrays give null, so no condition is added. Otherwise the whole array becomes
	 * a single expression node, so three XPath configs still produce exactly one GENERIC condition
	 * holding one EXPR_NODE property.
	 */
	private Config.MatchCondition getGenericPropertyMatchCondition(XPathExpressionConfig[] xpathConfigs){
		if(xpathConfigs == null ||
				xpathConfigs.length < 1) {
			return null;
		}

		Config.MatchCondition.Builder mcBuilder = Config.MatchCondition.newBuilder();
		mcBuilder.setType(Config.MatchCondition.Type.GENERIC);
		Config.GenericProperty.Builder gpBuilder = Config.GenericProperty.newBuilder();
		gpBuilder.setType(Config.GenericProperty.Type.EXPR_NODE);
		Instrumentation.ExpressionNode eNode = TranslationUtils.getExpressionNodeForXPathExpressionConfig(xpathConfigs);
		if(eNode != null) {
			gpBuilder.setExpressionNode(eNode);
		} else {
			LogWarning("Null Expr node returned for non null XPath configs");
		}

		// The condition is built even if the node could not be produced; it then carries an
		// EXPR_NODE property with no expression node.
		mcBuilder.setGenericMatchCondition(gpBuilder.build());
		return mcBuilder.build();
	}

	/**
	 * Picks the first matching instanceof branch and emits one condition per set field, in the
	 * fixed order written below. A null rule gives an immutable empty list. An unrecognised kind
	 * gives an empty mutable list plus a warning, so callers cannot tell "no fields set" from
	 * "unknown kind" by the result alone.
	 */
	public Collection<Config.MatchCondition> getMatchConditions(IMatchPointRule matchRule) {

		if (matchRule == null) {
			LogWarning("Match point Rule passed is NULL");
			return Collections.emptyList();
		}

		List<Config.MatchCondition> mcList = new ArrayList<Config.MatchCondition>();

		// Four single string fields are emitted first, then the method match, so the output order
		// is bean ID, business interface, extends class, class name, method.
		if (matchRule instanceof SpringBeanMatchRule) {
			SpringBeanMatchRule springBeanMatchRule = (SpringBeanMatchRule) matchRule;

			addNonNullMatchConditionToList(mcList,
					getStringMatchGenericMatchCondition(springBeanMatchRule.getBeanID(), TranslationConstants.SPRING_BEAN_BEAN_ID_KEY));
			addNonNullMatchConditionToList(mcList,
					getStringMatchGenericMatchCondition(springBeanMatchRule.getBusinessIntf(), TranslationConstants.SPRING_BEAN_BUS_INTF_KEY));
			addNonNullMatchConditionToList(mcList,
					getStringMatchGenericMatchCondition(springBeanMatchRule.getExtendsFromClass(), TranslationConstants.SPRING_BEAN_EXTENDS_CLASS_KEY));
			addNonNullMatchConditionToList(mcList,
					getStringMatchGenericMatchCondition(springBeanMatchRule.getClassName(), TranslationConstants.SPRING_BEAN_CLASS_NAME_KEY));

			// Only the first method match is carried. For example, a rule with two method matches
			// yields one condition from stringMatches[0], and reading it back gives a one-element
			// array.
			StringMatch[] stringMatches = springBeanMatchRule.getMethodMatchData();
			if(stringMatches != null &&	stringMatches.length > 0) {
				addNonNullMatchConditionToList(mcList,
						getStringMatchGenericMatchCondition(stringMatches[0], TranslationConstants.SPRING_BEAN_METHOD_MATCH_KEY));
			}

		} else if(matchRule instanceof PHPWordpressPageTemplateMatchRule) {

			PHPWordpressPageTemplateMatchRule phpWordpressRule = (PHPWordpressPageTemplateMatchRule) matchRule;
			// WordPress rules carry only the page template name.
			addNonNullMatchConditionToList(mcList,
					getStringMatchGenericMatchCondition(phpWordpressRule.getPageTemplateName(), TranslationConstants.PHP_PAGE_TEMPLATE_KEY));

		} else if(matchRule instanceof PHPMVCActionMatchRule) {

			PHPMVCActionMatchRule phpmvcActionMatchRule = (PHPMVCActionMatchRule) matchRule;

			addNonNullMatchConditionToList(mcList,
					getStringMatchGenericMatchCondition(phpmvcActionMatchRule.getActionClassName(), TranslationConstants.PHP_CONTROLLER_KEY));
			addNonNullMatchConditionToList(mcList,
					getStringMatchGenericMatchCondition(phpmvcActionMatchRule.getActionName(), TranslationConstants.PHP_ACTION_KEY));
			// The method name is stored under PHP_MODULE_KEY, and
			// populatePHPMvcActionHierarchyRule reads setMethodName from the same key, so a round
			// trip keeps the value.
			addNonNullMatchConditionToList(mcList,
					getStringMatchGenericMatchCondition(phpmvcActionMatchRule.getMethodName(), TranslationConstants.PHP_MODULE_KEY));

		} else if(matchRule instanceof StrutsActionMatchRule) {

			StrutsActionMatchRule strutsActionMatchRule = (StrutsActionMatchRule) matchRule;
			// Struts keys differ from the PHP MVC keys even though both rules expose action class,
			// action name and method name.
			addNonNullMatchConditionToList(mcList,
					getStringMatchGenericMatchCondition(strutsActionMatchRule.getActionClassName(), TranslationConstants.STRUTS_ACTION_CLASS_KEY));
			addNonNullMatchConditionToList(mcList,
					getStringMatchGenericMatchCondition(strutsActionMatchRule.getActionName(), TranslationConstants.STRUTS_ACTION_NAME_KEY));
			addNonNullMatchConditionToList(mcList,
					getStringMatchGenericMatchCondition(strutsActionMatchRule.getMethodName(), TranslationConstants.STRUTS_ACTION_METHOD_KEY));

		} else if(matchRule instanceof PHPDrupalPageCallbackMatchRule) {

			PHPDrupalPageCallbackMatchRule phpDrupalPageCallbackMatchRule = (PHPDrupalPageCallbackMatchRule)matchRule;
			addNonNullMatchConditionToList(mcList,
					getStringMatchGenericMatchCondition(phpDrupalPageCallbackMatchRule.getPageCallbackName(), TranslationConstants.PHP_PAGE_BACK_KEY));

		} else if(matchRule instanceof PHPCLIScriptInvocationMatchRule) {

			// CLI rules carry only the script name.
			PHPCLIScriptInvocationMatchRule phpcliScriptInvocationMatchRule = (PHPCLIScriptInvocationMatchRule)matchRule;
			addNonNullMatchConditionToList(mcList,
					getStringMatchGenericMatchCondition(phpcliScriptInvocationMatchRule.getScriptName(), TranslationConstants.PHP_SCRIPT_NAME_KEY));

		} else if(matchRule instanceof WebServiceMatchRule) {

			// WCF, ASP.NET web service and PHP web service rules are passed to
			// populateWebServiceRuleHierarchy as WebServiceMatchRule, so they are subtypes and
			// also take this branch through instanceof.
			WebServiceMatchRule webServiceMatchRule = (WebServiceMatchRule)matchRule;

			addNonNullMatchConditionToList(mcList,
					getStringMatchGenericMatchCondition(webServiceMatchRule.getWebServiceName(), TranslationConstants.WEB_SERVICE_NAME_KEY));

			addNonNullMatchConditionToList(mcList,
					getStringMatchGenericMatchCondition(webServiceMatchRule.getWebServicePort(), TranslationConstants.WEB_SERVICE_PORT_KEY));

			addNonNullMatchConditionToList(mcList,
					getStringMatchGenericMatchCondition(webServiceMatchRule.getOperationName(), TranslationConstants.WEB_SERVICE_OP_NAME_KEY));

			addNonNullMatchConditionToList(mcList,
					getStringMatchGenericMatchCondition(webServiceMatchRule.getTransportURL(), TranslationConstants.WEB_SERVICE_TRANSPORT_URL_KEY));

			addNonNullMatchConditionToList(mcList,
					getStringMatchGenericMatchCondition(webServiceMatchRule.getEndPointInterface(), TranslationConstants.WEB_SERVICE_END_POINT_INTERFACE_KEY));

			// The XPath condition is always appended last, after the five string fields.
			addNonNullMatchConditionToList(mcList,
					getGenericPropertyMatchCondition(webServiceMatchRule.getXpathExpressionConfig()));
		} else {
			// Rule kinds outside the seven branches above produce no conditions, only this
			// warning.
			LogWarning("un ecgonized class for Generic Properties Match Conditons: " + matchRule.getClass().getName());
		}

		return mcList;
	}

	/**
	 * Generic-property rules never contribute actions, so callers always get an immutable empty
	 * collection.
	 */
	public Collection<Config.Action> getActions(IMatchPointRule matchRule) {
		return Collections.emptyList();
	}

	/**
	 * Compares entryPointString exactly and case-sensitively against ten names. An unknown name
	 * returns null, and a null name throws NullPointerException because equals is called on it. A
	 * null txCustomRule makes each builder log and return null.
	 */
	public IMatchPointRule getMatchPointRule(
			Config.TxCustomRule txCustomRule,
			String entryPointString) {

		if(entryPointString.equals("SPRING_BEAN")) {
			return getSpringBeanMatchRule(txCustomRule);
		} else if(entryPointString.equals("PHP_WORDPRESS")) {
			return getPHPWordPressMatchRule(txCustomRule);
		} else if(entryPointString.equals("STRUTS_ACTION")) {
			return getStrutsActionMatchRule(txCustomRule);
		} else if(entryPointString.equals("PHP_MVC")) {
			return getPHPMVCActionMatchRule(txCustomRule);
		} else if(entryPointString.equals("PHP_DRUPAL")) {
			return getPHPDrupalPageCallbackMatchRule(txCustomRule);
		} else if(entryPointString.equals("PHP_CLI")) {
			return getPHPCLIScriptInvocationMatchRule(txCustomRule); 
		} else if(entryPointString.equals("WEB_SERVICE")) {
			return getWebServiceMatchRule(txCustomRule);
		} else if(entryPointString.equals("ASP_DOTNET_WEB_SERVICE")) {
			return getASPDotNetWebServiceMatchRule(txCustomRule);
		} else if(entryPointString.equals("PHP_WEB_SERVICE")) {
			return getPHPWebServiceMatchRule(txCustomRule);
		} else if(entryPointString.equals("WCF")) {
			return getWCFMatchRule(txCustomRule);
		}

		return null;
	}

	/**
	 * WCF rules have no fields of their own here; they are filled exactly like plain web-service
	 * rules.
	 */
	private WCFMatchRule getWCFMatchRule(Config.TxCustomRule txCustomRule) {
		if(txCustomRule == null){
			LogWarning("txCustom Rule is null");
			return null;
		}

		WCFMatchRule wcfMatchRule = new WCFMatchRule();
		populateWebServiceRuleHierarchy(wcfMatchRule, txCustomRule);

		return wcfMatchRule;
	}

	/**
	 * Same filling as getWebServiceMatchRule, only the concrete rule type differs.
	 */
	private PHPWebServiceMatchRule getPHPWebServiceMatchRule(
			Config.TxCustomRule txCustomRule) {
		if(txCustomRule == null){
			LogWarning("txCustom Rule is null");
			return null;
		}

		PHPWebServiceMatchRule phpWebServiceMatchRule = new PHPWebServiceMatchRule();
		populateWebServiceRuleHierarchy(phpWebServiceMatchRule, txCustomRule);

		return phpWebServiceMatchRule;
	}

	/**
	 * Same filling as getWebServiceMatchRule, for the ASP.NET web service rule type.
	 */
	private ASPDotNetWebServiceMatchRule getASPDotNetWebServiceMatchRule(
			Config.TxCustomRule txCustomRule) {
		if(txCustomRule == null){
			LogWarning("txCustom Rule is null");
			return null;
		}

		ASPDotNetWebServiceMatchRule aspDotNetWebServiceMatchRule = new ASPDotNetWebServiceMatchRule();
		populateWebServiceRuleHierarchy(aspDotNetWebServiceMatchRule, txCustomRule);

		return aspDotNetWebServiceMatchRule;
	}

	private WebServiceMatchRule getWebServiceMatchRule(
			Config.TxCustomRule txCustomRule) {
		if(txCustomRule == null) {
			LogWarning("TxCustom rule is null");
			return null;
		}

		WebServiceMatchRule webServiceMatchRule = new WebServiceMatchRule();
		populateWebServiceRuleHierarchy(webServiceMatchRule, txCustomRule);

		return webServiceMatchRule;
	}

	/**
	 * Fills the five string fields from the name map and then the XPath configs. A key absent from
	 * the map sets that field to null. The XPath search runs even when no string properties were
	 * found.
	 */
	private void populateWebServiceRuleHierarchy(WebServiceMatchRule webServiceMatchRule,
			Config.TxCustomRule txCustomRule) {

		if(webServiceMatchRule == null ||
				txCustomRule == null) {
			LogWarning("txCustom Rule or web service match rule is null");
			return;
		}

		Map<String, StringMatch> smMap = this.getGenericPropertyStringMatchMap(txCustomRule);
		if(smMap != null) {
			webServiceMatchRule.setWebServiceName(smMap.get(TranslationConstants.WEB_SERVICE_NAME_KEY));
			webServiceMatchRule.setWebServicePort(smMap.get(TranslationConstants.WEB_SERVICE_PORT_KEY));
			webServiceMatchRule.setOperationName(smMap.get(TranslationConstants.WEB_SERVICE_OP_NAME_KEY));
			webServiceMatchRule.setTransportURL(smMap.get(TranslationConstants.WEB_SERVICE_TRANSPORT_URL_KEY));
			webServiceMatchRule.setEndPointInterface(smMap.get(TranslationConstants.WEB_SERVICE_END_POINT_INTERFACE_KEY));
		} else {
			LogWarning("String match map is empty for web service match rule");
		}

		// No match conditions means there is no XPath source, so the XPath field is left unset.
		List<Config.MatchCondition> matchConditions = txCustomRule.getMatchConditionsList();
		if(matchConditions == null ||
				matchConditions.isEmpty()) {
			return;
		}

		// The first generic OR expression node carries the XPath expression configs
		for(Config.MatchCondition matchCondition : matchConditions) {
			// Only GENERIC conditions with a generic property can carry an expression node; all
			// others are passed over.
			if(matchCondition == null ||
					!(matchCondition.hasType()) ||
					!(matchCondition.getType().equals(Config.MatchCondition.Type.GENERIC)) ||
					!(matchCondition.hasGenericMatchCondition())){
				continue;
			}

			Config.GenericProperty gProp = matchCondition.getGenericMatchCondition();
			if(gProp != null &&
					gProp.hasType() &&
					gProp.getType().equals(Config.GenericProperty.Type.EXPR_NODE)) {

				Instrumentation.ExpressionNode eNode = gProp.getExpressionNode();
				// Only an OR-typed node is accepted, and break stops at the first one. If a rule
				// has two EXPR_NODE conditions whose nodes are OR, only the first sets the XPath
				// configs. A node of any other type is ignored.
				if(eNode != null &&
						eNode.hasType() &&
						eNode.getType().equals(Instrumentation.ExpressionNode.Type.OR)) {

					webServiceMatchRule.setXpathExpressionConfig(
							TranslationUtils.getExpressionConfigs(
									gProp.getExpressionNode()));
					break;
				}
			}
		}

		return;
	}

	/**
	 * Builds a CLI rule whose only field is the script name. A missing key leaves it null, but the
	 * rule object is still returned.
	 */
	private PHPCLIScriptInvocationMatchRule getPHPCLIScriptInvocationMatchRule(
			Config.TxCustomRule txCustomRule) {

		if(txCustomRule == null) {
			LogWarning("TxCustom rule is null");
			return null;
		}

		PHPCLIScriptInvocationMatchRule phpcliScriptInvocationRule = new PHPCLIScriptInvocationMatchRule();
		Map<String, StringMatch> smMap = this.getGenericPropertyStringMatchMap(txCustomRule);
		if(smMap != null) {
			phpcliScriptInvocationRule.setScriptName(smMap.get(TranslationConstants.PHP_SCRIPT_NAME_KEY));			
		} else {
			LogWarning("String match map for PHPCLI is null");
		}

		return phpcliScriptInvocationRule;
	}

	/**
	 * Builds a Drupal rule whose only field is the page callback name, read from
	 * PHP_PAGE_BACK_KEY, the key getMatchConditions writes it under.
	 */
	private PHPDrupalPageCallbackMatchRule getPHPDrupalPageCallbackMatchRule(
			Config.TxCustomRule txCustomRule) {

		if(txCustomRule == null) {
			LogWarning("TxCustom rule is null");
			return null;
		}

		PHPDrupalPageCallbackMatchRule phpPageCallBackRule = new PHPDrupalPageCallbackMatchRule();
		Map<String, StringMatch> smMap = this.getGenericPropertyStringMatchMap(txCustomRule);
		if(smMap != null) {
			phpPageCallBackRule.setPageCallbackName(smMap.get(TranslationConstants.PHP_PAGE_BACK_KEY));
		} else {
			LogWarning("String match map is null for PHP drupal");
		}

		return phpPageCallBackRule;
	}

	private PHPMVCActionMatchRule getPHPMVCActionMatchRule(
			Config.TxCustomRule txCustomRule) {

		if(txCustomRule == null) {
			LogWarning("TxCustom rule is null");
			return null;
		}

		// Filling is split into a helper, so the same field mapping could be applied to an
		// existing PHPMVCActionMatchRule.
		PHPMVCActionMatchRule phpMVCActionMatchRule = new PHPMVCActionMatchRule();
		populatePHPMvcActionHierarchyRule(phpMVCActionMatchRule, txCustomRule);
		return phpMVCActionMatchRule;
	}

	private void populatePHPMvcActionHierarchyRule(
			PHPMVCActionMatchRule phpMVCActionMatchRule,
			Config.TxCustomRule txCustomRule) {

		// Unlike the web-service helper, null inputs return here without a warning.
		if(phpMVCActionMatchRule == null ||
				txCustomRule == null) {
			return;
		}

		// Maps controller, action and module keys onto action class, action name and method name;
		// each absent key sets null.
		Map<String, StringMatch> smMap = this.getGenericPropertyStringMatchMap(txCustomRule);
		if(smMap != null) {
			phpMVCActionMatchRule.setActionClassName(smMap.get(TranslationConstants.PHP_CONTROLLER_KEY));
			phpMVCActionMatchRule.setActionName(smMap.get(TranslationConstants.PHP_ACTION_KEY));
			phpMVCActionMatchRule.setMethodName(smMap.get(TranslationConstants.PHP_MODULE_KEY));
		} else {
			LogWarning("String match map for php mvc action rule is empty");
		}

		return;
	}

	private StrutsActionMatchRule getStrutsActionMatchRule(
			Config.TxCustomRule txCustomRule) {

		if(txCustomRule == null) {
			LogWarning("TxCustom Rule is null");
			return null;
		}

		// As with PHP MVC, the rule is created here and filled by a separate helper.
		StrutsActionMatchRule strutsActionMatchRule = new StrutsActionMatchRule();
		populateStrutsActionHierarchyRule(strutsActionMatchRule, txCustomRule);

		return strutsActionMatchRule;
	}

	private void populateStrutsActionHierarchyRule(
			StrutsActionMatchRule strutsActionMatchRule,
			Config.TxCustomRule txCustomRule) {

		// Null inputs return without logging, leaving the rule with its default field values.
		if(strutsActionMatchRule == null ||
				txCustomRule == null) {
			return;
		}

		// Reads the three Struts keys; each absent key sets the matching field to null.
		Map<String, StringMatch> smMap = this.getGenericPropertyStringMatchMap(txCustomRule);
		if(smMap != null) {
			strutsActionMatchRule.setActionClassName(smMap.get(TranslationConstants.STRUTS_ACTION_CLASS_KEY));
			strutsActionMatchRule.setActionName(smMap.get(TranslationConstants.STRUTS_ACTION_NAME_KEY));
			strutsActionMatchRule.setMethodName(smMap.get(TranslationConstants.STRUTS_ACTION_METHOD_KEY));
		} else {
			LogWarning("String match map for struts action rule is empty");
		}
		return;
	}

	/**
	 * Builds a WordPress rule from the single page template key.
	 */
	private PHPWordpressPageTemplateMatchRule getPHPWordPressMatchRule(
			Config.TxCustomRule txCustomRule) {
		if(txCustomRule == null) {
			LogWarning("TxCustom Rule is null");
			return null;
		}

		PHPWordpressPageTemplateMatchRule phpWordPressTemplateMatchRule = new PHPWordpressPageTemplateMatchRule();
		Map<String, StringMatch> smMap = this.getGenericPropertyStringMatchMap(txCustomRule);
		if(smMap != null) {
			phpWordPressTemplateMatchRule.setPageTemplateName(smMap.get(TranslationConstants.PHP_PAGE_TEMPLATE_KEY));
		} else {
			LogWarning("String match map for PHPWordPress Template is null");
		}
		return phpWordPressTemplateMatchRule;
	}

	/**
	 * Collects every GENERIC condition whose property is STRING_MATCH with both a name and a
	 * string match condition set, keyed by that name. Duplicate names overwrite, so the last one
	 * in list order wins. A null rule or an empty condition list gives an immutable empty map, and
	 * the shown paths never return null.
	 */
	private Map<String, StringMatch> getGenericPropertyStringMatchMap(
			Config.TxCustomRule txCustomRule) {

		if(txCustomRule == null) {
			LogWarning("Tx Custom Rule is null");
			return Collections.emptyMap();
		}

		List<Config.MatchCondition> matchConditions = txCustomRule.getMatchConditionsList();
		if(matchConditions != null && 
				!matchConditions.isEmpty()) {

			Map<String, StringMatch> stringMatchMap = new HashMap<String, StringMatch>();
			for(Config.MatchCondition matchCondition : matchConditions) {

				// The same GENERIC filter as the XPath search, so both readers see the same
				// candidate conditions.
				if(matchCondition == null ||
						!(matchCondition.hasType()) ||
						!(matchCondition.getType().equals(Config.MatchCondition.Type.GENERIC)) ||
						!(matchCondition.hasGenericMatchCondition())) {
					continue;
				}

				Config.GenericProperty gProp = matchCondition.getGenericMatchCondition();

				if(gProp != null &&
						gProp.hasType() &&
						gProp.getType().equals(Config.GenericProperty.Type.STRING_MATCH)) {

					// Properties missing either the name or the condition are skipped without a
					// warning; only an empty name is logged.
					if(gProp.hasName() &&
							gProp.hasStringMatchCondition()) {

						String name = gProp.getName();
						if(name != null &&
								!name.isEmpty()) {

							// Converts back from the protobuf condition using the inverse of the
							// call in getStringMatchGenericProperty.
							StringMatch sm = TranslationUtils.getStringMatch(gProp.getStringMatchCondition());
							stringMatchMap.put(name, sm);
						} else {
							this.LogWarning("String Match with no name while extracting match map");
						}
					}
				}
			}
			return stringMatchMap;
		}

		/*
		 * The match conditions list should has atleast one condition.
		 */
		LogWarning("Match conditions list is empty or null");
		return Collections.emptyMap();
	}

	/**
	 * Fills four single fields and an optional method match array from the name map; every key is
	 * looked up independently.
	 */
	private SpringBeanMatchRule getSpringBeanMatchRule(
			Config.TxCustomRule txCustomRule) {
		if(txCustomRule == null) {
			LogWarning("TxCustom Rule is null");
			return null;
		}

		SpringBeanMatchRule springBeanMatchRule = new SpringBeanMatchRule();
		Map<String, StringMatch> smMap = this.getGenericPropertyStringMatchMap(txCustomRule);
		if(smMap != null) {
			springBeanMatchRule.setBeanID(smMap.get(TranslationConstants.SPRING_BEAN_BEAN_ID_KEY));
			springBeanMatchRule.setBusinessIntf(smMap.get(TranslationConstants.SPRING_BEAN_BUS_INTF_KEY));
			springBeanMatchRule.setExtendsFromClass(smMap.get(TranslationConstants.SPRING_BEAN_EXTENDS_CLASS_KEY));
			springBeanMatchRule.setClassName(smMap.get(TranslationConstants.SPRING_BEAN_CLASS_NAME_KEY));

			// The single stored method match is wrapped in a one-element array. An absent key
			// leaves methodMatchData unset instead of an empty array, and getMatchConditions
			// treats both cases the same way.
			StringMatch sm = smMap.get(TranslationConstants.SPRING_BEAN_METHOD_MATCH_KEY);
			if(sm != null) {
				springBeanMatchRule.setMethodMatchData(new StringMatch[] {sm});				
			}

		} else {
			LogWarning("String match map for spring bean match rule is null");
		}
		
		return springBeanMatchRule;
	}

}
