/*
 * Drives BusinessTransactionReader.createBTEntitiesForBatchImport over a parsed tier element that
 * holds one servlet business transaction, and checks that the BT entity handed out by the
 * batch-import manager gets the custom match rule the XML names. The reader resolves names through
 * a registry map keyed by DTO class, finds the tier entity by id in MySQLBatchImportData, and gets
 * its entities from a mocked IApplicationBatchImportManagerInternal reached through a mocked
 * Context. The Guice injector and the Context are process-wide, so cleanUp resets and restores
 * them after each test.
 */
package com.fenvetra.ee.controller.config.xml;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.appdynamics.apm.bt.api.BtService;
import com.appdynamics.baselines.metadata.api.MetricBaselineService;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.platform.apm.service.backend.BackendService;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.CustomMatchPointDefinition;
import com.fenvetra.ee.controller.api.services.manage.IMachineInstanceManager;
import com.fenvetra.ee.controller.beans.Context;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.batchimport.MySQLBatchImportData;
import com.fenvetra.ee.controller.beans.batchimport.batchutil.BatchImportUtil;
import com.fenvetra.ee.controller.beans.model.IApplicationBatchImportManagerInternal;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentEntity;
import com.fenvetra.ee.controller.entity.BusinessTransactionEntity;
import com.fenvetra.ee.controller.entity.CustomMatchPointDefinitionEntity;
import com.fenvetra.ee.util.xml.XMLParseUtility;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.google.inject.Guice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.testng.annotations.AfterMethod;
import org.testng.annotations.Test;
import org.w3c.dom.Element;

/**
 * A BT imported in a batch keeps the custom match rule its file names.
 */
public class BusinessTransactionReaderTest {

    /**
     * Saved before the mock Context is installed and put back in cleanUp.
     */
    private Context context;

    @AfterMethod
    public void cleanUp() {
        GuiceEJBInjectorHolder.resetInjector();
        ContextImpl.setInstance(context);
    }

    @Test
    public void batchImportedBtKeepsItsMatchRule() throws Exception {
        GuiceEJBInjectorHolder.initializeInjector(Guice.createInjector(binder -> {
            binder.bind(IMachineInstanceManager.class).toInstance(mock(IMachineInstanceManager.class));
            binder.bind(BtService.class).toInstance(mock(BtService.class));
            binder.bind(MetricBaselineService.class).toInstance(mock(MetricBaselineService.class));
            binder.bind(IMetadataCache.class).toInstance(mock(IMetadataCache.class));
            binder.bind(BackendService.class).toInstance(mock(BackendService.class));
        }));
        context = ContextImpl.getInstance();
        Context mockContext = mock(Context.class);
        IApplicationBatchImportManagerInternal batchManager = mock(IApplicationBatchImportManagerInternal.class);
        when(mockContext.getGlobalBeanInstance(IApplicationBatchImportManagerInternal.class)).thenReturn(batchManager);
        ContextImpl.setInstance(mockContext);
        BatchImportUtil batchUtil = mock(BatchImportUtil.class);
        // With a Guava Optional.absent here, no MySQL batch wrapper is produced for the entity
        // data.
        when(batchUtil.generateMySqlBatchWrapperForEntityData(any(), any())).thenReturn(Optional.absent());
        // Deep stubs allow the chain getComponentType().getAgentType() to be stubbed in one line;
        // id 9 ties this tier to the registry and import data below.
        ApplicationComponentEntity tier = mock(ApplicationComponentEntity.class, RETURNS_DEEP_STUBS);
        when(tier.getId()).thenReturn(9L);
        when(tier.getComponentType().getAgentType()).thenReturn(AgentType.APP_AGENT);
        CustomMatchPointDefinitionEntity rule = mock(CustomMatchPointDefinitionEntity.class);
        BusinessTransactionEntity bt = mock(BusinessTransactionEntity.class);
        // Whatever the XML holds, the batch manager returns this one mocked BT entity, so the test
        // can verify what is set on it.
        when(batchManager.generateEntitiesForBatchImport(any(), eq(BusinessTransactionEntity.class), any()))
                .thenReturn(Collections.singletonList(bt));
        // A raw Map, because it holds maps with different value types: tier names to ids and rule
        // keys to entities.
        Map registry = new HashMap<>();
        registry.put(ApplicationComponent.class, ImmutableMap.of("Tier", 9L));
        // The rule's key joins the rule name, entry point type, entity type, tier id and agent
        // type, Rule + SERVLET + APPLICATION_COMPONENT + 9 + APP_AGENT, which matches the XML
        // below and the tier stubs above.
        registry.put(CustomMatchPointDefinition.class, ImmutableMap.of("RuleSERVLETAPPLICATION_COMPONENT9APP_AGENT", rule));
        MySQLBatchImportData importData = new MySQLBatchImportData();
        // Lets the tier entity be found by id 9 in the import data.
        importData.getClassToEntityDataMap().put(ApplicationComponentEntity.class, ImmutableMap.<Long, AEntity>of(9L, tier));
        // Only the registry, the batch util and the batch manager are supplied; every other
        // collaborator is null.
        BusinessTransactionReader reader = new BusinessTransactionReader(null, null, registry, null, batchUtil, null,
                batchManager, null, null, null, null);
        // The root is the application-component element, and the business transaction sits two
        // levels below it, inside business-transactions.
        Element tierEle = XMLParseUtility.getXmlDocumentFromString("<application-component><business-transactions>"
                + "<business-transaction transaction-entry-point-type=\"SERVLET\"><name>Checkout</name>"
                + "<application-component>Tier</application-component>"
                + "<custom-match-point-definition>Rule</custom-match-point-definition>"
                + "<entity-type>APPLICATION_COMPONENT</entity-type></business-transaction>"
                + "</business-transactions></application-component>").getDocumentElement();

        reader.createBTEntitiesForBatchImport(ImmutableMap.of(tierEle, tier), new ArrayList<>(), importData);

        // Passes only if setMatchPoint was called exactly once, with the registered rule.
        verify(bt).setMatchPoint(rule);
    }
}
