/*
 * Builds a minimal concrete subclass of the abstract persistor through its long constructor, with
 * every collaborator mocked except the application service. It then checks that checkAccount for
 * application 7 returns true and that it asked that same service to check permissions for
 * application 7 in account 3, the account the service reported. This shows the bean uses the
 * service handed to its constructor, not one found elsewhere.
 */
package com.fenvetra.ee.controller.beans.model;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.appdynamics.audit.api.AuditLogService;
import com.appdynamics.controller.mds.base.MdsFlags;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.platform.RequestContextOptionalProvider;
import com.appdynamics.platform.apm.IApplicationService;
import com.appdynamics.util.EntityDefinitionHelper;
import com.google.inject.Provider;
import com.fenvetra.ee.controller.api.dto.Task;
import com.fenvetra.ee.controller.beans.events.IEventProcessorBus;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.entity.TaskEntity;

import java.util.Optional;

import javax.ejb.SessionContext;
import javax.transaction.TransactionSynchronizationRegistry;

import org.testng.Assert;
import org.testng.annotations.Test;

/**
 * A bean built through the test constructor checks access to an application through the application service
 * it was given.
 */
public class AAppConfigObjectPersistorBeanTest {

    /**
     * Task and TaskEntity only fill the type parameters; the class adds nothing but the
     * constructor.
     */
    private static class TaskPersistor extends AAppConfigObjectPersistorBean<Task, TaskEntity> {
        TaskPersistor(IApplicationService applicationService) {
            // Argument order follows the superclass constructor; the service under test is the
            // last argument.
            super(mock(Provider.class), mock(RequestContextOptionalProvider.class),
                  mock(TransactionSynchronizationRegistry.class), mock(IConfigurationManagerInternal.class),
                  mock(IEventProcessorBus.class), mock(IPermissionsManagerInternal.class), mock(IIdentityManager.class),
                  mock(IMetadataCache.class), mock(SessionContext.class), mock(IApplicationManagerInternal.class),
                  mock(AuditLogService.class), mock(MdsFlags.class), mock(EntityDefinitionHelper.class),
                  applicationService);
        }
    }

    @Test
    public void theAccessCheckAsksTheGivenApplicationService() throws Exception {
        IApplicationService applicationService = mock(IApplicationService.class);
        // An account is found for application 7, so checkAccount goes on to the permission check
        // with account 3.
        when(applicationService.getAccountIdForApplication(7L)).thenReturn(Optional.of(3L));

        Assert.assertTrue(new TaskPersistor(applicationService).checkAccount(7L));
        // The permission check is made with both the application id and the account id that was
        // found.
        verify(applicationService).checkPermissionsForApplication(7L, 3L);
    }
}
