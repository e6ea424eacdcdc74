/*
 * Converts an application's JavaScript agent injection settings between the UI model and the
 * stored EUM configuration, and keeps the EUM-enabled flag of its business transactions in step
 * with the UI selection. getConfiguration assembles the UI model from the EUM configuration, the
 * list of web applications and the application's business transactions. updateConfiguration writes
 * the EUM configuration first, then switches the business transactions whose flag differs from the
 * selection, and finally returns a fresh read. Private toUi and toDto overloads mirror each other
 * field by field for request match rules, HTTP parameters, cookies and manual injection rules.
 */
package com.appdynamics.ui.apm.impl.config.userExperienceAppIntegration.jsAgentInjectionConfig;

import com.appdynamics.ui.api.apm.config.shared.UiHttpMethod;
import com.appdynamics.ui.api.apm.config.userExperienceAppIntegration.jsAgentInjectionConfig.JsAgentInjectionConfigUiService;
import com.appdynamics.ui.api.apm.config.userExperienceAppIntegration.jsAgentInjectionConfig.UiAutoAgentInjectionHttpRequestMatchRule;
import com.appdynamics.ui.api.apm.config.userExperienceAppIntegration.jsAgentInjectionConfig.UiCookieMatchData;
import com.appdynamics.ui.api.apm.config.userExperienceAppIntegration.jsAgentInjectionConfig.UiEumInjectionRule;
import com.appdynamics.ui.api.apm.config.userExperienceAppIntegration.jsAgentInjectionConfig.UiHttpParameterMatchData;
import com.appdynamics.ui.api.apm.config.userExperienceAppIntegration.jsAgentInjectionConfig.UiJsAgentInjectionConfig;
import com.appdynamics.ui.api.apm.config.userExperienceAppIntegration.jsAgentInjectionConfig.UiParameterMatchType;
import com.appdynamics.ui.api.apm.config.userExperienceAppIntegration.jsAgentInjectionConfig.UiSimpleBtSelectorData;
import com.appdynamics.ui.api.apm.config.userExperienceAppIntegration.jsAgentInjectionConfig.UiSimpleBusinessTransaction;
import com.appdynamics.ui.apm.impl.util.UiConfigDtoUtil;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationType;
import com.fenvetra.ee.controller.api.dto.EUMConfiguration;
import com.fenvetra.ee.controller.api.dto.EUMInjectionRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.http.HTTPMethod;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.http.servlet.CookieMatchData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.http.servlet.HTTPParameterMatchData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.http.servlet.ParameterMatchType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.http.servlet.ServletMatchRule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The injection of the JavaScript agent into an application's pages: the EUM application it
 * reports to, automatic injection with the business transactions and requests it applies to, the
 * manual injection rules, and attribute injection. The application's EUM configuration keeps it;
 * the business transactions keep whether they are enabled for EUM.
 */
public class JsAgentInjectionConfigUiServiceImpl extends AUiService implements JsAgentInjectionConfigUiService {

    @Override
    public UiJsAgentInjectionConfig getConfiguration(long applicationId) throws Exception {
        EUMConfiguration eumConfiguration = getEumConfiguration(applicationId);
        UiJsAgentInjectionConfig ui = new UiJsAgentInjectionConfig();
        // targetedEUMAppId is copied as stored; it is not checked against the web applications
        // listed below.
        ui.targetedEUMAppId = eumConfiguration.getTargetedEUMAppId();
        ui.eumAppsById = new HashMap<Long, String>();
        // Every application of type WEB that the manager returns is offered as a target, keyed by
        // id to name. If two share an id the later name wins, and a null result leaves the map
        // empty.
        Application[] eumApps = getUIServiceLocator().getApplicationManager().getApplicationsByType(ApplicationType.WEB);
        if (eumApps != null) {
            for (Application eumApp : eumApps) {
                ui.eumAppsById.put(eumApp.getId(), eumApp.getName());
            }
        }
        ui.isAutoInjectionEnabled = eumConfiguration.isAutomatic();
        ui.autoInjectBtSelectorData = getAutoInjectBtSelectorData(applicationId);
        ui.autoInjectHttpRequestIncludeRules = toUi(eumConfiguration.getIncludeRules());
        ui.autoInjectHttpRequestExcludeRules = toUi(eumConfiguration.getExcludeRules());
        ui.eumInjectionRules = new ArrayList<UiEumInjectionRule>();
        if (eumConfiguration.getInjectionRules() != null) {
            for (EUMInjectionRule rule : eumConfiguration.getInjectionRules()) {
                ui.eumInjectionRules.add(toUi(rule));
            }
        }
        // Attribute injection counts as on only when at least one framework is saved for it; a
        // null list and an empty list both read as off.
        ui.enableAttributeInjection = eumConfiguration.getFrameworksToEnableAttributeInjection() != null
                && !eumConfiguration.getFrameworksToEnableAttributeInjection().isEmpty();
        // allBtsForApp is the same list object as autoInjectBtSelectorData.allBts, not a copy, so
        // the business transactions are queried only once per read.
        ui.allBtsForApp = ui.autoInjectBtSelectorData.allBts;
        return ui;
    }

    /**
     * The business transactions selected for automatic injection become those enabled for EUM.
     * Attribute injection, when turned off, drops the frameworks it was enabled for; turned on, it
     * keeps those saved.
     */
    @Override
    public UiJsAgentInjectionConfig updateConfiguration(UiJsAgentInjectionConfig uiJsAgentInjectionConfig, long applicationId) throws Exception {
        // The stored configuration, or an empty one, is loaded first so that fields this UI does
        // not edit are written back as they were.
        EUMConfiguration eumConfiguration = getEumConfiguration(applicationId);
        eumConfiguration.setTargetedEUMAppId(uiJsAgentInjectionConfig.targetedEUMAppId);
        eumConfiguration.setAutomatic(uiJsAgentInjectionConfig.isAutoInjectionEnabled);
        eumConfiguration.setIncludeRules(toDto(uiJsAgentInjectionConfig.autoInjectHttpRequestIncludeRules, false));
        // Each list gets its own excluded value here, so a rule's stored flag always matches the
        // list it was sent in.
        eumConfiguration.setExcludeRules(toDto(uiJsAgentInjectionConfig.autoInjectHttpRequestExcludeRules, true));
        List<EUMInjectionRule> rules = new ArrayList<EUMInjectionRule>();
        if (uiJsAgentInjectionConfig.eumInjectionRules != null) {
            for (UiEumInjectionRule rule : uiJsAgentInjectionConfig.eumInjectionRules) {
                rules.add(toDto(rule));
            }
        }
        // Manual injection rules are replaced as a whole: a rule left out of the list is dropped,
        // and a null list stores an empty array.
        eumConfiguration.setInjectionRules(rules.toArray(new EUMInjectionRule[rules.size()]));
        // Turning attribute injection off clears the saved frameworks; turning it on sets nothing,
        // so it reads back as on only if frameworks were already saved.
        if (!uiJsAgentInjectionConfig.enableAttributeInjection) {
            eumConfiguration.setFrameworksToEnableAttributeInjection(null);
        }
        // The EUM configuration is saved before the business transaction flags change, so if a
        // later flag update throws, this save has already happened.
        getUIServiceLocator().getApplicationManager().updateEUMConfiguration(applicationId, eumConfiguration);

        // A null selector or a null selection leaves every business transaction's EUM flag
        // untouched, whereas an empty selection disables all that are enabled.
        if (uiJsAgentInjectionConfig.autoInjectBtSelectorData != null && uiJsAgentInjectionConfig.autoInjectBtSelectorData.selectedBts != null) {
            Set<Long> selected = new HashSet<Long>();
            for (UiSimpleBusinessTransaction bt : uiJsAgentInjectionConfig.autoInjectBtSelectorData.selectedBts) {
                selected.add(bt.id);
            }
            List<Long> enable = new ArrayList<Long>();
            List<Long> disable = new ArrayList<Long>();
            // Only this application's business transactions are visited, so selected ids that
            // match none of them are ignored, and only those whose current flag differs from the
            // selection are collected. Example: BT 1 enabled, BT 2 disabled and BT 3 enabled, with
            // selection {1, 2}, gives enable [2] and disable [3], and BT 1 is not touched.
            for (BusinessTransaction bt : getBusinessTransactions(applicationId)) {
                if (selected.contains(bt.getId()) != bt.isEnabledForEUM()) {
                    (selected.contains(bt.getId()) ? enable : disable).add(bt.getId());
                }
            }
            // Each list is sent in one batch call, and an empty list is skipped so that no call is
            // made with an empty id array.
            if (!enable.isEmpty()) {
                getUIServiceLocator().getBusinessTransactionManager().setEUMEnabledForBusinessTransactions(true, toArray(enable));
            }
            if (!disable.isEmpty()) {
                getUIServiceLocator().getBusinessTransactionManager().setEUMEnabledForBusinessTransactions(false, toArray(disable));
            }
        }
        // Returns a fresh read instead of the input, so the caller sees values as stored, for
        // example attribute injection reported off when no frameworks were saved.
        return getConfiguration(applicationId);
    }

    /**
     * All business transactions of the application, and those of them enabled for EUM.
     */
    @Override
    public UiSimpleBtSelectorData getAutoInjectBtSelectorData(long applicationId) throws Exception {
        // Both lists share the same UiSimpleBusinessTransaction objects: each selected entry is
        // the identical instance also held in allBts.
        UiSimpleBtSelectorData data = new UiSimpleBtSelectorData();
        data.allBts = new ArrayList<UiSimpleBusinessTransaction>();
        data.selectedBts = new ArrayList<UiSimpleBusinessTransaction>();
        for (BusinessTransaction bt : getBusinessTransactions(applicationId)) {
            UiSimpleBusinessTransaction ui = toUi(bt);
            data.allBts.add(ui);
            if (bt.isEnabledForEUM()) {
                data.selectedBts.add(ui);
            }
        }
        return data;
    }

    @Override
    public List<UiSimpleBusinessTransaction> getBtListForApp(long applicationId) throws Exception {
        // Uses the same conversion as the selector's allBts, but without the EUM-enabled
        // selection.
        List<UiSimpleBusinessTransaction> bts = new ArrayList<UiSimpleBusinessTransaction>();
        for (BusinessTransaction bt : getBusinessTransactions(applicationId)) {
            bts.add(toUi(bt));
        }
        return bts;
    }

    private EUMConfiguration getEumConfiguration(long applicationId) throws Exception {
        EUMConfiguration eumConfiguration = getUIServiceLocator().getApplicationManager().getApplicationConfiguration(applicationId)
                .getEumConfiguration();
        return eumConfiguration == null ? new EUMConfiguration() : eumConfiguration;
    }

    /**
     * A null result from the manager becomes an empty array, so callers can loop over it without a
     * null check.
     */
    private BusinessTransaction[] getBusinessTransactions(long applicationId) throws Exception {
        BusinessTransaction[] bts = getUIServiceLocator().getBusinessTransactionManager().getBusinessTransactionsWithConfigForApp(applicationId);
        return bts == null ? new BusinessTransaction[0] : bts;
    }

    /**
     * Unboxes each Long into a primitive long array in list order, as the manager's batch call
     * takes.
     */
    private static long[] toArray(List<Long> ids) {
        long[] array = new long[ids.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = ids.get(i);
        }
        return array;
    }

    private static UiSimpleBusinessTransaction toUi(BusinessTransaction bt) {
        // Copies the id, name and tier name through the constructor, and the background flag,
        // internal name and entry point type after it. The EUM-enabled flag is not copied; it
        // lives only in the selector's selection.
        UiSimpleBusinessTransaction ui = new UiSimpleBusinessTransaction(bt.getId(), bt.getName(), bt.getApplicationComponentName());
        ui.isBackground = bt.isBackground();
        ui.internalName = bt.getInternalName();
        ui.entryPointTypeString = bt.getEntryPointTypeString();
        return ui;
    }

    private static List<UiAutoAgentInjectionHttpRequestMatchRule> toUi(ServletMatchRule[] rules) {
        List<UiAutoAgentInjectionHttpRequestMatchRule> uis = new ArrayList<UiAutoAgentInjectionHttpRequestMatchRule>();
        if (rules != null) {
            for (ServletMatchRule rule : rules) {
                // These rules carry no per-condition enabled flags: method, URI, host and port are
                // copied whatever their value, and the write side sets them all back.
                UiAutoAgentInjectionHttpRequestMatchRule ui = new UiAutoAgentInjectionHttpRequestMatchRule();
                ui.httpMethod = UiConfigDtoUtil.byName(UiHttpMethod.class, rule.getHttpMethod());
                ui.uri = UiConfigDtoUtil.toUiSimpleStringMatch(rule.getUri());
                ui.httpParameters = toUi(rule.getParameters());
                // Headers go through the same converter as HTTP parameters, since both are held as
                // parameter match data with a match type, a name and a value.
                ui.headers = toUi(rule.getHeaders());
                ui.hostName = UiConfigDtoUtil.toUiSimpleStringMatch(rule.getHost());
                ui.port = UiConfigDtoUtil.toUiSimpleStringMatch(rule.getPort());
                // The cookie list is always created, so a rule with no cookies reads back as an
                // empty list rather than null.
                ui.cookies = new ArrayList<UiCookieMatchData>();
                if (rule.getCookies() != null) {
                    for (CookieMatchData cookie : rule.getCookies()) {
                        UiCookieMatchData uiCookie = new UiCookieMatchData();
                        uiCookie.matchType = UiConfigDtoUtil.byName(UiParameterMatchType.class, cookie.getMatchType());
                        uiCookie.name = UiConfigDtoUtil.toUiSimpleStringMatch(cookie.getName());
                        uiCookie.value = UiConfigDtoUtil.toUiSimpleStringMatch(cookie.getValue());
                        ui.cookies.add(uiCookie);
                    }
                }
                uis.add(ui);
            }
        }
        return uis;
    }

    private static List<UiHttpParameterMatchData> toUi(HTTPParameterMatchData[] parameters) {
        List<UiHttpParameterMatchData> uis = new ArrayList<UiHttpParameterMatchData>();
        if (parameters != null) {
            for (HTTPParameterMatchData parameter : parameters) {
                UiHttpParameterMatchData ui = new UiHttpParameterMatchData();
                ui.matchType = UiConfigDtoUtil.byName(UiParameterMatchType.class, parameter.getMatchType());
                ui.name = UiConfigDtoUtil.toUiSimpleStringMatch(parameter.getName());
                ui.value = UiConfigDtoUtil.toUiSimpleStringMatch(parameter.getValue());
                uis.add(ui);
            }
        }
        return uis;
    }

    /**
     * A null list stores an empty array, clearing the rules of that kind.
     */
    private static ServletMatchRule[] toDto(List<UiAutoAgentInjectionHttpRequestMatchRule> uis, boolean excluded) {
        if (uis == null) {
            return new ServletMatchRule[0];
        }
        ServletMatchRule[] rules = new ServletMatchRule[uis.size()];
        for (int i = 0; i < rules.length; i++) {
            UiAutoAgentInjectionHttpRequestMatchRule ui = uis.get(i);
            ServletMatchRule rule = new ServletMatchRule();
            rule.setExcluded(excluded);
            rule.setHttpMethod(UiConfigDtoUtil.byName(HTTPMethod.class, ui.httpMethod));
            rule.setUri(UiConfigDtoUtil.toStringMatch(ui.uri));
            // Parameters and headers use the same list converter, which turns a null list into an
            // empty array.
            rule.setParameters(toDto(ui.httpParameters));
            rule.setHeaders(toDto(ui.headers));
            rule.setHost(UiConfigDtoUtil.toStringMatch(ui.hostName));
            rule.setPort(UiConfigDtoUtil.toStringMatch(ui.port));
            // Cookies are gathered in a list and stored as an array, which is empty when the UI
            // rule has none or has null.
            List<CookieMatchData> cookies = new ArrayList<CookieMatchData>();
            if (ui.cookies != null) {
                for (UiCookieMatchData uiCookie : ui.cookies) {
                    CookieMatchData cookie = new CookieMatchData();
                    cookie.setMatchType(UiConfigDtoUtil.byName(ParameterMatchType.class, uiCookie.matchType));
                    cookie.setName(UiConfigDtoUtil.toStringMatch(uiCookie.name));
                    cookie.setValue(UiConfigDtoUtil.toStringMatch(uiCookie.value));
                    cookies.add(cookie);
                }
            }
            rule.setCookies(cookies.toArray(new CookieMatchData[cookies.size()]));
            rules[i] = rule;
        }
        return rules;
    }

    private static HTTPParameterMatchData[] toDto(List<UiHttpParameterMatchData> uis) {
        if (uis == null) {
            return new HTTPParameterMatchData[0];
        }
        // The output keeps the input order, with one entry per UI entry.
        HTTPParameterMatchData[] parameters = new HTTPParameterMatchData[uis.size()];
        for (int i = 0; i < parameters.length; i++) {
            parameters[i] = new HTTPParameterMatchData();
            parameters[i].setMatchType(UiConfigDtoUtil.byName(ParameterMatchType.class, uis.get(i).matchType));
            parameters[i].setName(UiConfigDtoUtil.toStringMatch(uis.get(i).name));
            parameters[i].setValue(UiConfigDtoUtil.toStringMatch(uis.get(i).value));
        }
        return parameters;
    }

    private static UiEumInjectionRule toUi(EUMInjectionRule rule) {
        UiEumInjectionRule ui = new UiEumInjectionRule();
        // id and version are carried in both directions, so a saved rule reaches the manager with
        // the identity and version it was read with.
        ui.id = rule.getId();
        ui.version = rule.getVersion();
        ui.name = rule.getName();
        ui.isEnabled = rule.isEnabled();
        ui.instrumentationMethod = UiConfigDtoUtil.toUiPojoMethodDefinition(rule.getInstrumentationMethod());
        ui.outputStreamPointer = UiConfigDtoUtil.toUiMethodInvocationDataGathererConfig(rule.getOutputStreamPointer());
        ui.outputStreamMethodName = rule.getOutputStreamMethodName();
        ui.executeOnMethodBegin = rule.isExecuteOnMethodBegin();
        ui.injectHeader = rule.isInjectHeader();
        ui.headerPrefix = rule.getHeaderPrefix();
        // targetsAllBTs and targetBTIDs are copied independently; neither is derived from the
        // other here.
        ui.targetsAllBTs = rule.isTargetsAllBTs();
        ui.targetBTIDs = rule.getTargetBTIDs();
        return ui;
    }

    private static EUMInjectionRule toDto(UiEumInjectionRule ui) {
        // Builds a new rule from the UI fields alone, so any rule field this method does not set
        // takes the EUMInjectionRule default rather than the stored value.
        EUMInjectionRule rule = new EUMInjectionRule();
        rule.setId(ui.id);
        rule.setVersion(ui.version);
        rule.setName(ui.name);
        rule.setEnabled(ui.isEnabled);
        rule.setInstrumentationMethod(UiConfigDtoUtil.toPojoMethodDefinition(ui.instrumentationMethod));
        rule.setOutputStreamPointer(UiConfigDtoUtil.toMethodInvocationDataGathererConfig(ui.outputStreamPointer));
        rule.setOutputStreamMethodName(ui.outputStreamMethodName);
        rule.setExecuteOnMethodBegin(ui.executeOnMethodBegin);
        rule.setInjectHeader(ui.injectHeader);
        rule.setHeaderPrefix(ui.headerPrefix);
        rule.setTargetsAllBTs(ui.targetsAllBTs);
        rule.setTargetBTIDs(ui.targetBTIDs);
        return rule;
    }
}
