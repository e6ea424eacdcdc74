/*
 * Each test drives a HealthRulesUiServiceImpl whose service locator is swapped for a Mockito mock,
 * so every call the service makes to its policy manager reaches a stubbed IPolicyManager. setUp
 * builds fresh mocks before every test method, so stubbing in one test cannot leak into the other.
 * The first test checks that the service returns the manager's objects and passes ids through for
 * deletion. The second feeds runtime states and checks how their affected entity states become
 * statuses.
 */
package com.appdynamics.ui.common.impl.health;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertSame;

import com.appdynamics.ui.common.api.health.CurrentEvaluationStatus;
import com.appdynamics.ui.controllerWeb.services.UiServiceLocator;
import com.fenvetra.ee.controller.api.constants.PerformanceState;
import com.fenvetra.ee.controller.api.dto.policies.AffectedEntityState;
import com.fenvetra.ee.controller.api.dto.policies.PolicyRuntimeState;
import com.fenvetra.ee.controller.api.dto.policies.PolicyTemplate;
import com.fenvetra.ee.controller.api.services.model.IPolicyManager;

import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

/**
 * Health rules created, listed, changed and deleted through the policy manager, the store the
 * REST API lists too, and the current health of the entities a rule evaluates.
 */
public class HealthRulesUiServiceImplTest {

    private IPolicyManager policyManager;
    private HealthRulesUiServiceImpl service;

    @BeforeMethod
    public void setUp() {
        policyManager = mock(IPolicyManager.class);
        UiServiceLocator locator = mock(UiServiceLocator.class);
        when(locator.getPolicyManager()).thenReturn(policyManager);
        // Overriding getUIServiceLocator is the only seam the tests use to reach the mocks; the
        // captured local locator is effectively final, which the anonymous class requires.
        service = new HealthRulesUiServiceImpl() {
            @Override
            public UiServiceLocator getUIServiceLocator() {
                return locator;
            }
        };
    }

    @Test
    public void aRuleIsCreatedListedChangedAndDeleted() throws Exception {
        PolicyTemplate rule = new PolicyTemplate();
        PolicyTemplate created = new PolicyTemplate();
        // created is a distinct object from rule, so assertSame below can show that the service
        // returns the manager's result and does not build its own.
        when(policyManager.createPolicy(rule)).thenReturn(created);
        when(policyManager.getAllPoliciesForApplication(3L)).thenReturn(new PolicyTemplate[] {created});
        when(policyManager.updateRule(created)).thenReturn(created);

        assertSame(service.createHealthRule(rule), created);
        // TestNG's assertEquals on arrays compares element by element, so a new array holding the
        // same created object passes.
        assertEquals(service.getAllHealthRulesForApplication(3L), new PolicyTemplate[] {created});
        assertSame(service.updateHealthRule(created), created);
        service.deleteHealthRule(new long[] {8L, 9L});
        // The long array reaches the manager as varargs, so verify checks both ids, 8 then 9, in
        // that order.
        verify(policyManager).deletePolicies(8L, 9L);
    }

    /**
     * One status per evaluated entity with the health the runtime state holds; a rule without
     * evaluated entities has none.
     */
    @Test
    public void theCurrentStatusIsTheHealthOfEachEvaluatedEntity() throws Exception {
        AffectedEntityState state = new AffectedEntityState();
        state.setHealth(PerformanceState.WARNING);
        PolicyRuntimeState evaluated = new PolicyRuntimeState();
        evaluated.setAffectedEntityStates(new AffectedEntityState[] {state});
        // The second runtime state has no affected entity states set, so the expected length of 1
        // shows that it adds no status and causes no exception.
        when(policyManager.getPolicyRuntimeStateForPolicies(5L)).thenReturn(new PolicyRuntimeState[] {evaluated, new PolicyRuntimeState()});

        // Only the rule id 5 is stubbed on the manager; the application id 3 plays no part in the
        // stubbing.
        CurrentEvaluationStatus[] statuses = service.getHealthRuleCurrentEvaluationStatus(3L, 5L);

        assertEquals(statuses.length, 1);
        assertEquals(statuses[0].getPerformanceState(), PerformanceState.WARNING);
    }
}
