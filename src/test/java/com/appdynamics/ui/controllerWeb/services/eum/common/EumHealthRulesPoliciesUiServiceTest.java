/*
 * Checks that EumHealthRulesPoliciesUiService builds the web EUM violations of application 5 only
 * from incidents whose health rule matches pages. Mocked policy and incident services supply two
 * incidents: one whose rule matches base pages and one whose rule is a business transaction
 * criteria. The service is reached through an overridden locator that returns these mocks.
 */
package com.appdynamics.ui.controllerWeb.services.eum.common;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;

import com.appdynamics.alerting.incidents.api.IncidentQueryService;
import com.appdynamics.ui.controllerWeb.dto.eum.common.HealthRuleViolation;
import com.appdynamics.ui.controllerWeb.services.UiServiceLocator;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.constants.Severity;
import com.fenvetra.ee.controller.api.dto.Incident;
import com.fenvetra.ee.controller.api.dto.policies.APolicyAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.ApplicationDiagnosticDataMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.BTAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.PolicyTemplate;
import com.fenvetra.ee.controller.api.services.model.IPolicyManager;

import org.testng.annotations.Test;

/**
 * The web EUM health rule violations of an application.
 */
public class EumHealthRulesPoliciesUiServiceTest {

    /**
     * An open incident of a transaction health rule is not counted and does not fail the request.
     */
    @Test
    public void incidentsOfOtherRuleTypesAreSkipped() throws Exception {
        ApplicationDiagnosticDataMatchCriteria pages = new ApplicationDiagnosticDataMatchCriteria();
        // Policy 1 matches application diagnostic data of type BASE_PAGE, the kind the violations
        // list keeps.
        pages.setApplicationDiagnosticDataTypes(new String[] {ApplicationDiagnosticDataType.BASE_PAGE.toString()});
        IPolicyManager policies = mock(IPolicyManager.class);
        when(policies.getPolicyById(1L)).thenReturn(policy(pages));
        // Policy 2's rule is an empty business transaction criteria. Its incident must be left out
        // without failing the call.
        when(policies.getPolicyById(2L)).thenReturn(policy(new BTAffectedEntityMatchCriteria()));
        IncidentQueryService incidents = mock(IncidentQueryService.class);
        // Both incidents come back for application 5 whatever the second argument is, so the
        // filtering has to come from the policies.
        when(incidents.getIncidents(eq(5L), any())).thenReturn(new Incident[] {incident(1L, "Slow pages"), incident(2L, "Slow orders")});
        UiServiceLocator locator = mock(UiServiceLocator.class);
        when(locator.getPolicyManager()).thenReturn(policies);
        when(locator.getIncidentQueryService()).thenReturn(incidents);
        EumHealthRulesPoliciesUiService service = new EumHealthRulesPoliciesUiService() {
            @Override
            public UiServiceLocator getUIServiceLocator() {
                return locator;
            }
        };

        // Only the Slow pages incident, of policy 1, should remain.
        HealthRuleViolation[] violations = service.getEUMWebViolations(5L, "last_1_hour|BEFORE_NOW|-1|-1|60");

        assertEquals(violations.length, 1);
        assertEquals(violations[0].getName(), "Slow pages");
    }

    /**
     * Wraps a match criteria into a policy template as its affected entity rule.
     */
    private static PolicyTemplate policy(APolicyAffectedEntityMatchCriteria rule) {
        PolicyTemplate policy = new PolicyTemplate();
        policy.setAffectedEntityDefinitionRule(rule);
        return policy;
    }

    /**
     * Each incident has WARNING severity and carries the health rule id that the policy mocks are
     * keyed by.
     */
    private static Incident incident(long healthRuleId, String name) {
        Incident incident = new Incident();
        incident.setHealthRuleId(healthRuleId);
        incident.setName(name);
        incident.setSeverity(Severity.WARNING);
        return incident;
    }
}
