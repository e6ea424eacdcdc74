/*
 * Tests ContainerBean.getPrincipalContext for a caller that is an API client principal. The API
 * client is read by its id, and its object reference carries an account id in the metadata
 * service. That id is mapped to an account entity, whose name comes from the metadata cache. The
 * bean is built with its no-argument constructor, and its private collaborators are injected by
 * reflection. An in-order check proves the root login wraps the API client read.
 */
package com.appdynamics.platform;

import static org.mockito.Mockito.inOrder;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;

import com.appdynamics.controller.mds.auth.ApiClientResourcePassThrough;
import com.appdynamics.controller.mds.base.MdsMappingRowManager;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.common.RequestContextLoginService;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.auth.ApiClientPrincipal;

import java.lang.reflect.Field;
import java.util.Optional;

import javax.ejb.SessionContext;

import org.mockito.InOrder;
import org.testng.annotations.Test;

/**
 * An API client that calls (the bearer of its access token) is read before the request has a context
 * of its own: read through the metadata service's interceptor, it would ask this bean for that context
 * again, so it is read as root while no one is logged in there.
 */
public class ContainerBeanTest {

    @Test
    public void theCallingApiClientIsReadAsRootBeforeTheRequestHasAContext() throws Exception {
        SessionContext sessionContext = mock(SessionContext.class);
        // The caller principal carries the client id "client-id-1", which is the key the API
        // client lookup is stubbed with.
        when(sessionContext.getCallerPrincipal()).thenReturn(new ApiClientPrincipal("client-id-1", "client1"));
        ApiClientResourcePassThrough apiClients = mock(ApiClientResourcePassThrough.class);
        // The returned API client's object reference carries the account id "mds-account-2", which
        // the mapping stub below answers for.
        when(apiClients.getById("client-id-1")).thenReturn(Model.ApiClient.newBuilder()
                .setObjectReference(CommonModel.ObjectReference.newBuilder().setId("client-id-1").setAccountId("mds-account-2"))
                .build());
        MdsMappingRowManager mappings = mock(MdsMappingRowManager.class);
        // The mapping turns that account id into the controller's ACCOUNT entity 2, and the cache
        // is stubbed for account 2.
        when(mappings.getControllerEntityDefinitionByMdsGuid("mds-account-2"))
                .thenReturn(Optional.of(new EntityDefinition(EntityType.ACCOUNT, 2)));
        IMetadataCache metadataCache = mock(IMetadataCache.class);
        // Account 2 is named "customer1", the name expected in the principal context.
        when(metadataCache.getAccountById(2)).thenReturn(AccountProto.Account.newBuilder().setId(2).setName("customer1").build());
        RequestContextSessionService mdsSessions = mock(RequestContextSessionService.class);
        RequestContextLoginService mdsLogins = mock(RequestContextLoginService.class);
        // Each set call below fails with NoSuchFieldException if the named field is renamed or
        // moved out of ContainerBean.
        ContainerBean bean = new ContainerBean();
        set(bean, "context", sessionContext);
        set(bean, "apiClientAdmin", apiClients);
        set(bean, "mdsMappingRowManager", mappings);
        set(bean, "metadataCache", metadataCache);
        set(bean, "mdsRequestContextSessionService", mdsSessions);
        set(bean, "mdsRequestContextLoginService", mdsLogins);

        PrincipalContext principalContext = bean.getPrincipalContext();
        // The API key id comes from the caller principal, and the account name comes through the
        // chain of client, mapping, account id and cache.
        assertEquals(principalContext.getApiKeyId(), "client-id-1");
        assertEquals(principalContext.getAccountName(), "customer1");
        // InOrder checks that the root login happens before the client read and the logout after
        // it; a call out of that order fails verification.
        InOrder order = inOrder(mdsLogins, apiClients);
        order.verify(mdsLogins).loginAsRoot();
        order.verify(apiClients).getById("client-id-1");
        order.verify(mdsLogins).logout();
    }

    /**
     * getDeclaredField only sees fields declared on ContainerBean itself, not inherited ones, and
     * setAccessible lets the test write private fields.
     */
    private static void set(ContainerBean bean, String name, Object value) throws Exception {
        Field field = ContainerBean.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(bean, value);
    }
}
