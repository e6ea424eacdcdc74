/*
 * Wires a real DevModeManagerBean by reflection with a mocked EntityManager provider, permission
 * manager and DevModeRequestSegmentDataMonitor. It installs a mocked Context as the global
 * ContextImpl instance, which hands out that bean as IDevModeManager, then calls
 * ApplicationUiServiceImpl.setdevModeConfig. Business transaction 7, found through the entity
 * manager, belongs to application 5 and tier 3. The tests verify the query parameters for the
 * posted ids, the nodes set on the business transaction and the cache invalidation for application
 * 5. The previous global context is restored after each test.
 */
package com.appdynamics.ui.apm.impl.app;

import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.RETURNS_SELF;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.fenvetra.ee.controller.beans.AControllerBean;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.beans.Context;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.manage.devmode.DevModeManagerBean;
import com.fenvetra.ee.controller.beans.manage.devmode.DevModeRequestSegmentDataMonitor;
import com.fenvetra.ee.controller.beans.manage.devmode.IDevModeManager;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.entity.ApplicationComponentEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentNodeEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.BusinessTransactionEntity;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.testng.annotations.AfterMethod;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

/**
 * Developer mode set from the UI: the nodes posted for a business transaction of the application
 * become that business transaction's dev-mode nodes, and posting none turns dev mode off for it.
 */
public class ApplicationUiServiceImplTest {

    /**
     * The global context is saved here so tearDown can put it back; without that, the mock would
     * stay installed for later tests in the same JVM.
     */
    private Context previousContext;
    private EntityManager entityManager;
    private DevModeRequestSegmentDataMonitor monitor;
    private BusinessTransactionEntity businessTransaction;

    @BeforeMethod
    public void setUp() throws Exception {
        // The manager bean is real, not mocked, so its own logic runs between the UI service and
        // the mocks.
        DevModeManagerBean devModeManager = new DevModeManagerBean();
        entityManager = mock(EntityManager.class);
        monitor = mock(DevModeRequestSegmentDataMonitor.class);
        set(AControllerBean.class, devModeManager, "entityManagerProvider", (com.google.inject.Provider<EntityManager>) () -> entityManager);
        set(AControllerSessionBean.class, devModeManager, "permissionManager", mock(IPermissionsManagerInternal.class));
        set(DevModeManagerBean.class, devModeManager, "monitor", monitor);
        // Application 5 is the id passed to setdevModeConfig and to the expected cache
        // invalidation.
        ApplicationEntity application = new ApplicationEntity();
        application.setId(5L);
        ApplicationComponentEntity tier = new ApplicationComponentEntity();
        // Tier id 3 must appear as the componentId parameter of the node query.
        tier.setId(3L);
        // The business transaction is a mock so that the nodes set on it can be verified.
        businessTransaction = mock(BusinessTransactionEntity.class);
        when(businessTransaction.getApplication()).thenReturn(application);
        when(businessTransaction.getComponent()).thenReturn(tier);
        // Only id 7 is stubbed; any other find on the mock returns null.
        when(entityManager.find(BusinessTransactionEntity.class, 7L)).thenReturn(businessTransaction);
        Context context = mock(Context.class);
        when(context.getGlobalBeanInstance(IDevModeManager.class)).thenReturn(devModeManager);
        previousContext = ContextImpl.getInstance();
        ContextImpl.setInstance(context);
    }

    @AfterMethod
    public void tearDown() {
        // Runs after every test, including failed ones, restoring the context saved in setUp.
        ContextImpl.setInstance(previousContext);
    }

    @Test
    public void thePostedNodesBecomeTheBusinessTransactionsDevModeNodes() throws Exception {
        List<ApplicationComponentNodeEntity> nodes = Arrays.asList(new ApplicationComponentNodeEntity(), new ApplicationComponentNodeEntity());
        // RETURNS_SELF makes each chained setParameter return this same query, whose result list
        // is the two stubbed nodes.
        Query nodesOfTheTier = mock(Query.class, RETURNS_SELF);
        when(nodesOfTheTier.getResultList()).thenReturn(nodes);
        // Any query text returns the same mock, so the test does not pin the query string.
        when(entityManager.createQuery(anyString())).thenReturn(nodesOfTheTier);

        // Trace: the node ids {11, 12} must reach the query as the list [11, 12], with the tier's
        // id 3 as componentId.
        new ApplicationUiServiceImpl().setdevModeConfig(new long[] {11L, 12L}, 5L, 7L);

        verify(nodesOfTheTier).setParameter("componentId", 3L);
        verify(nodesOfTheTier).setParameter("ids", Arrays.asList(11L, 12L));
        // The exact list the query returned must be set on the business transaction.
        verify(businessTransaction).setOriginatingNodesInDevMode(nodes);
        verify(monitor).invalidateDevModeConfigCache(5L);
    }

    @Test
    public void noNodesTurnDevModeOffWithoutAQueryOfNoIds() throws Exception {
        // An empty id array must create no query, set an empty node list and still invalidate
        // application 5's cache.
        new ApplicationUiServiceImpl().setdevModeConfig(new long[0], 5L, 7L);

        verify(entityManager, never()).createQuery(anyString());
        verify(businessTransaction).setOriginatingNodesInDevMode(Collections.emptyList());
        verify(monitor).invalidateDevModeConfigCache(5L);
    }

    private static void set(Class<?> owner, Object target, String name, Object value) throws Exception {
        // getDeclaredField does not see inherited fields, so the caller names the class that
        // declares each field.
        Field field = owner.getDeclaredField(name);
        // The fields are not public, so access checks must be lifted before they can be set.
        field.setAccessible(true);
        field.set(target, value);
    }
}
