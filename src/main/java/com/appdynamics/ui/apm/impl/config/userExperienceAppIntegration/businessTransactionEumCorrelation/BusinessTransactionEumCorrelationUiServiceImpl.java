/*
 * Maps an application's business transaction header correlation settings between the UI model and
 * the stored EUM configuration. Reads take the EUM configuration, or a fresh one when the
 * application has none, and turn its include and exclude servlet rules into UI rules. Updates load
 * that same configuration, overwrite only the enabled flag and the two rule lists, and save it
 * back through the application manager, so the rest of the EUM configuration is written back as it
 * was.
 */
package com.appdynamics.ui.apm.impl.config.userExperienceAppIntegration.businessTransactionEumCorrelation;

import com.appdynamics.ui.api.apm.config.shared.UiHttpMethod;
import com.appdynamics.ui.api.apm.config.userExperienceAppIntegration.businessTransactionEumCorrelation.BusinessTransactionEumCorrelationUiService;
import com.appdynamics.ui.api.apm.config.userExperienceAppIntegration.businessTransactionEumCorrelation.UiBtEumCorrelationConfiguration;
import com.appdynamics.ui.api.apm.config.userExperienceAppIntegration.businessTransactionEumCorrelation.UiMatchRule;
import com.appdynamics.ui.apm.impl.util.UiConfigDtoUtil;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.dto.EUMConfiguration;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.http.HTTPMethod;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.http.servlet.ServletMatchRule;

import java.util.ArrayList;
import java.util.List;

/**
 * The correlation of an application's business transactions with end user monitoring: whether
 * the business transaction header is injected into responses, and the requests it is injected
 * into or kept out of. The application's EUM configuration keeps it.
 */
public class BusinessTransactionEumCorrelationUiServiceImpl extends AUiService implements BusinessTransactionEumCorrelationUiService {

    @Override
    public UiBtEumCorrelationConfiguration getConfiguration(long applicationId) throws Exception {
        EUMConfiguration eumConfiguration = getEumConfiguration(applicationId);
        UiBtEumCorrelationConfiguration ui = new UiBtEumCorrelationConfiguration();
        ui.isEnabled = eumConfiguration.isBtHeaderInjectionEnabled();
        ui.includeRules = toUi(eumConfiguration.getBtIncludeRules());
        ui.excludeRules = toUi(eumConfiguration.getBtExcludeRules());
        return ui;
    }

    @Override
    public void updateConfiguration(UiBtEumCorrelationConfiguration uiBtEumCorrelationConfiguration, long applicationId) throws Exception {
        EUMConfiguration eumConfiguration = getEumConfiguration(applicationId);
        eumConfiguration.setBtHeaderInjectionEnabled(uiBtEumCorrelationConfiguration.isEnabled);
        // Include rules are built with excluded false and exclude rules with true, so the flag on
        // each stored rule follows the list it was sent in.
        eumConfiguration.setBtIncludeRules(toDto(uiBtEumCorrelationConfiguration.includeRules, false));
        eumConfiguration.setBtExcludeRules(toDto(uiBtEumCorrelationConfiguration.excludeRules, true));
        getUIServiceLocator().getApplicationManager().updateEUMConfiguration(applicationId, eumConfiguration);
    }

    private EUMConfiguration getEumConfiguration(long applicationId) throws Exception {
        EUMConfiguration eumConfiguration = getUIServiceLocator().getApplicationManager().getApplicationConfiguration(applicationId)
                .getEumConfiguration();
        // A missing EUM configuration is replaced by an empty one, so reads see defaults and an
        // update creates the configuration instead of failing on null.
        return eumConfiguration == null ? new EUMConfiguration() : eumConfiguration;
    }

    private static List<UiMatchRule> toUi(ServletMatchRule[] rules) {
        List<UiMatchRule> uis = new ArrayList<UiMatchRule>();
        // Null rules give an empty list, never null.
        if (rules != null) {
            for (ServletMatchRule rule : rules) {
                UiMatchRule ui = new UiMatchRule();
                // The enabled flags come from whether the stored field is set. A rule with a URI
                // but no method reads back as URI enabled and method disabled, and toDto then
                // leaves the method unset again, so the pair survives a read and a save unchanged.
                ui.isHttpMethodEnabled = rule.getHttpMethod() != null;
                ui.httpMethod = UiConfigDtoUtil.byName(UiHttpMethod.class, rule.getHttpMethod());
                ui.isUriEnabled = rule.getUri() != null;
                ui.uri = UiConfigDtoUtil.toUiSimpleStringMatch(rule.getUri());
                uis.add(ui);
            }
        }
        return uis;
    }

    /**
     * A condition that is not enabled is not kept.
     */
    private static ServletMatchRule[] toDto(List<UiMatchRule> uis, boolean excluded) {
        if (uis == null) {
            // A null list stores an empty rule array, clearing all rules of that kind rather than
            // keeping the old ones.
            return new ServletMatchRule[0];
        }
        ServletMatchRule[] rules = new ServletMatchRule[uis.size()];
        for (int i = 0; i < rules.length; i++) {
            UiMatchRule ui = uis.get(i);
            rules[i] = new ServletMatchRule();
            rules[i].setExcluded(excluded);
            if (ui.isHttpMethodEnabled) {
                rules[i].setHttpMethod(UiConfigDtoUtil.byName(HTTPMethod.class, ui.httpMethod));
            }
            if (ui.isUriEnabled) {
                rules[i].setUri(UiConfigDtoUtil.toStringMatch(ui.uri));
            }
        }
        return rules;
    }
}
