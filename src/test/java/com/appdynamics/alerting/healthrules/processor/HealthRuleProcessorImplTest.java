/*
 * Runs one health rule evaluation end to end over a real HealthRuleMetricDataCacheImpl. Rule 31,
 * "Slow G3App", goes critical when Average Response Time (ms) is above 500; it is loaded through
 * HealthRuleCacheManagerImpl into the static PolicyCache and into the same metric cache the
 * processor reads. An agent minute with value 900 is then added, the clock is pinned just after
 * that minute, and the processor is started, evaluated once and shut down. Captors read the
 * incident handed to the incident manager and the event handed to the event manager spy, and a
 * single list comparison checks the description, event type, summary and affected policy.
 */
package com.appdynamics.alerting.healthrules.processor;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;

import com.appdynamics.alerting.entitystash.RelevantAppEntities;
import com.appdynamics.alerting.entitystash.RelevantAppEntitiesFactory;
import com.appdynamics.alerting.healthrules.metadata.HealthRuleCacheManagerImpl;
import com.appdynamics.alerting.healthrules.metadata.PolicyCache;
import com.appdynamics.alerting.healthrules.metriccache.HealthRuleMetricDataCacheImpl;
import com.appdynamics.alerting.incidents.api.IncidentManager;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.ApplicationProto;
import com.appdynamics.platform.alerting.healthrules.db.PolicyDao;
import com.appdynamics.platform.persistence.IPersistenceCallable;
import com.appdynamics.platform.persistence.IPersistenceManager;
import com.appdynamics.util.EntityDefinitionHelper;
import com.fenvetra.ee.controller.api.constants.ConditionOperator;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.FunctionType;
import com.fenvetra.ee.controller.api.dto.EventOwner;
import com.fenvetra.ee.controller.api.dto.Incident;
import com.fenvetra.ee.controller.api.dto.MetricCollection;
import com.fenvetra.ee.controller.api.dto.MetricItem;
import com.fenvetra.ee.controller.api.dto.RawMetricValue;
import com.fenvetra.ee.controller.api.dto.policies.AbstractMetricDefinition;
import com.fenvetra.ee.controller.api.dto.policies.LeafMetricExpression;
import com.fenvetra.ee.controller.api.dto.policies.PolicyExecutionCriteria;
import com.fenvetra.ee.controller.api.dto.policies.PolicyLeafCondition;
import com.fenvetra.ee.controller.api.dto.policies.PolicyTemplate;
import com.fenvetra.ee.controller.beans.agent.event.EventManagerBean;
import com.fenvetra.ee.controller.beans.alerting.healthrules.PolicyAggregationScopeStateCache;
import com.fenvetra.ee.controller.beans.events.EventInternal;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.entity.PolicyEntity;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import javax.persistence.EntityManager;

import org.mockito.ArgumentCaptor;
import org.testng.annotations.AfterMethod;
import org.testng.annotations.Test;

/**
 * A health rule on a metric value, evaluated on the minutes an agent reported into the health rule
 * metric cache: a value over the critical threshold opens an incident and records its event.
 */
public class HealthRuleProcessorImplTest {

    @AfterMethod
    public void tearDown() {
        // Both are static: rule 31 is removed and the fixed time cleared so later tests see an
        // empty cache and the real clock.
        PolicyCache.removeFromCache(31L);
        ClockUtils.clearCurrentTime();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void valueOverTheCriticalThresholdOpensAnIncidentWithItsEvent() throws Exception {
        HealthRuleMetricDataCacheImpl metricCache = new HealthRuleMetricDataCacheImpl();
        IMetadataCache metadataCache = mock(IMetadataCache.class);
        when(metadataCache.getApplicationById(7L))
                .thenReturn(ApplicationProto.Application.newBuilder().setId(7).setName("G3App").build());
        // The rule's metric name resolves to id 55 in application 7, the id the uploaded item
        // carries.
        when(metadataCache.getMetricIdByName(7L, "Average Response Time (ms)")).thenReturn(55L);
        IPersistenceManager persistence = mock(IPersistenceManager.class);
        // Argument 1 is the callable; running it directly lets the reload work without a
        // transaction.
        when(persistence.runWithinTransactionAttributeBlock(any(), any()))
                .thenAnswer(call -> ((IPersistenceCallable<Object, Exception>) call.getArgument(1)).call());
        PolicyEntity entity = mock(PolicyEntity.class);
        when(entity.isEnabled()).thenReturn(true);
        when(entity.toDTO()).thenReturn(healthRule());
        PolicyDao policies = mock(PolicyDao.class);
        when(policies.findById(31L)).thenReturn(entity);
        // The stash for application 7 is a mock that only reports its application id.
        RelevantAppEntities stash = mock(RelevantAppEntities.class);
        when(stash.getApplicationId()).thenReturn(7L);
        RelevantAppEntitiesFactory stashes = mock(RelevantAppEntitiesFactory.class);
        when(stashes.createStash(7L)).thenReturn(stash);
        // The cache manager gets the same metricCache instance as the processor, so rule 31 loaded
        // here is the one evaluated below.
        new HealthRuleCacheManagerImpl(persistence, policies, metadataCache, mock(IApplicationManagerInternal.class), stashes, metricCache,
                new EntityDefinitionHelper(() -> mock(EntityManager.class), metadataCache)).reloadHealthRuleIntoCache(7L, 31L);
        IncidentManager incidents = mock(IncidentManager.class);
        when(incidents.createIncident(any())).thenReturn(new Incident());
        // The spy keeps EventManagerBean's own code except createEventInternal, stubbed with
        // doReturn so the real method is not called while stubbing; it answers event id 1.
        EventManagerBean events = spy(new EventManagerBean());
        doReturn(1L).when(events).createEventInternal(any(), any());
        HealthRuleProcessorImpl processor = new HealthRuleProcessorImpl(incidents, metricCache, mock(PolicyCache.class),
                mock(IConfigurationManagerInternal.class), metadataCache, events, mock(PolicyAggregationScopeStateCache.class));
        long minute = TimeUnit.MINUTES.toMillis(1);
        // The time is 100 minutes plus 5 seconds in milliseconds, so minute 99 is the last whole
        // minute before now.
        ClockUtils.setCurrentTime(100 * minute + 5000);
        // The collection is stamped with the start of minute 99, and the same minute index 99 keys
        // it in the cache below.
        MetricCollection upload = new MetricCollection(31L, 4L, 7L, 2L, 99 * minute, null);
        // Every value given for metric 55 is 900, so whichever of them the VALUE function reads
        // lies above the 500 threshold.
        upload.addItem(new MetricItem(55, new RawMetricValue(900, 1, 900, 900, 900), null, null, null));
        metricCache.addAgentMetricMinute(99, upload);

        // The evaluation is run once, directly, between init and shutdown.
        processor.init();
        processor.evaluateHealthRules();
        processor.shutdown();

        ArgumentCaptor<Incident> incident = ArgumentCaptor.forClass(Incident.class);
        // verify without a count means exactly one incident was created; the captor keeps it.
        verify(incidents).createIncident(incident.capture());
        ArgumentCaptor<EventInternal> event = ArgumentCaptor.forClass(EventInternal.class);
        // Likewise exactly one event, whose EventInternal the captor keeps.
        verify(events).createEventInternal(any(EventOwner.class), event.capture());
        // One list comparison shows all four values at once when it fails; the POLICY entry of the
        // affected entities holds only rule 31.
        assertEquals(Arrays.asList(incident.getValue().getDescription(), event.getValue().getEventType(),
                        event.getValue().getEventSummary(), event.getValue().getAffectedEntities().get(EntityType.POLICY)),
                Arrays.asList("Health rule Slow G3App violated on G3App Application", EventType.POLICY_OPEN_CRITICAL,
                        "Health Rule Slow G3App has violated", Collections.singleton(31L)));
    }

    /**
     * Builds rule 31 for application 7: critical when the value of Average Response Time (ms) is
     * above 500, enabled at all times, over a five minute duration, with no warning criteria.
     */
    private static PolicyTemplate healthRule() {
        AbstractMetricDefinition metric = new AbstractMetricDefinition();
        metric.setLogicalMetricName("Average Response Time (ms)");
        LeafMetricExpression expression = new LeafMetricExpression();
        expression.setMetricDefinition(metric);
        expression.setFunctionType(FunctionType.VALUE);
        PolicyLeafCondition condition = new PolicyLeafCondition();
        condition.setMetricExpression(expression);
        condition.setOperator(ConditionOperator.GREATER_THAN);
        condition.setValue(500);
        PolicyExecutionCriteria critical = new PolicyExecutionCriteria();
        critical.setCondition(condition);
        PolicyTemplate healthRule = new PolicyTemplate();
        healthRule.setId(31L);
        healthRule.setApplicationId(7L);
        healthRule.setName("Slow G3App");
        healthRule.setEnabled(true);
        healthRule.setAlwaysEnabled(true);
        // Five minutes of duration, yet the assertions expect a single reported minute above 500
        // to open the incident.
        healthRule.setDurationInMinutes(5);
        healthRule.setCritical(critical);
        return healthRule;
    }
}
