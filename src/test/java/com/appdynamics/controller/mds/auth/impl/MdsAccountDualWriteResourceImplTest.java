/*
 * Checks that reading an account by its controller id from a timer runs the metadata call as that
 * account. Guice builds the resource with the MDS request-context interceptor bound to annotated
 * methods of MdsIntercepted subclasses. One RequestContextServiceImpl serves as the session
 * service and fills both context arguments of the interceptor. The mocked AccountResource answers
 * with an account named after the context's current account id, so the returned name shows which
 * account the call ran as.
 */
package com.appdynamics.controller.mds.auth.impl;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;

import com.appdynamics.controller.mds.auth.AccountEntityLoader;
import com.appdynamics.controller.mds.auth.ApiClientResourcePassThrough;
import com.appdynamics.controller.mds.auth.ApiKeyResourcePassThrough;
import com.appdynamics.controller.mds.auth.MdsAccountDualWriteResource;
import com.appdynamics.controller.mds.base.MdsMappingRowManager;
import com.appdynamics.controller.mds.rbac.MdsRBACAdminServiceInternal;
import com.appdynamics.platform.NonSyntheticMethodMatcher;
import com.appdynamics.platform.RequestContextProvider;
import com.appdynamics.platform.RequestOrigin;
import com.appdynamics.platform.mds.MdsRequestContextInterceptor;
import com.appdynamics.platform.services.auth.AccountResource;
import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.common.MdsIntercepted;
import com.appdynamics.platform.services.common.RequestContextServiceImpl;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.common.annotation.MdsRequestContext;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.matcher.Matchers;
import com.fenvetra.ee.controller.api.constants.EntityType;

import org.testng.annotations.Test;

/**
 * The account a controller entity belongs to is read from the metadata service by a timer too (the
 * LDAP sync deleting a group): the read runs as that account, which the service lets read itself.
 */
public class MdsAccountDualWriteResourceImplTest {

    @Test
    @SuppressWarnings("unchecked")
    public void aTimerReadsAnAccountAsThatAccount() {
        // A single context instance is shared by the interceptor, the binding and the answer, so
        // whatever account the interceptor sets is what the answer reads.
        RequestContextServiceImpl mdsContext = new RequestContextServiceImpl();
        MdsMappingRowManager mappings = mock(MdsMappingRowManager.class);
        // Controller account 3 maps to MDS GUID customer2-guid.
        when(mappings.getMdsGuidForEntity(EntityType.ACCOUNT, 3L)).thenReturn("customer2-guid");
        AccountResource accountResource = mock(AccountResource.class);
        // the metadata service answers with the account the read runs as
        when(accountResource.getAccount(any())).thenAnswer(call -> Model.Account.newBuilder()
                .setName(mdsContext.getCurrentAccountId()).build());
        // The interceptor's other collaborators are bare mocks.
        MdsRequestContextInterceptor interceptor = new MdsRequestContextInterceptor(
                mock(MdsRBACAdminServiceInternal.class), mock(ApiKeyResourcePassThrough.class),
                mock(ApiClientResourcePassThrough.class), mock(RequestContextProvider.class), mdsContext, mdsContext);
        // The resource is built by Guice rather than with new, because Guice applies method
        // interceptors only to instances its injector creates.
        MdsAccountDualWriteResource resource = Guice.createInjector(new AbstractModule() {
            @Override
            protected void configure() {
                bind(RequestContextSessionService.class).toInstance(mdsContext);
                bind(MdsMappingRowManager.class).toInstance(mappings);
                bind(AccountResource.class).toInstance(accountResource);
                bind(AccountEntityLoader.class).toInstance(mock(AccountEntityLoader.class));
                bind(MdsAccountDualWriteResource.class).to(MdsAccountDualWriteResourceImpl.class);
                // Intercepts methods annotated with MdsRequestContext on MdsIntercepted
                // subclasses, narrowed further by NonSyntheticMethodMatcher.INSTANCE.
                bindInterceptor(Matchers.subclassesOf(MdsIntercepted.class),
                        NonSyntheticMethodMatcher.INSTANCE.and(Matchers.annotatedWith(MdsRequestContext.class)),
                        interceptor);
            }
        }).getInstance(MdsAccountDualWriteResource.class);

        // runAsTimer runs the read with a timer origin and returns its result. The name
        // customer2-guid shows that the call ran as account 3's GUID.
        assertEquals(RequestOrigin.runAsTimer(() -> resource.getByLegacyId(3L)).getName(), "customer2-guid");
    }
}
