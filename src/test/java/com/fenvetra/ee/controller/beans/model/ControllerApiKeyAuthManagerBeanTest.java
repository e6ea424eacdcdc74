/*
 * Checks a full round trip with real hashing: ApiKeyResourceImpl creates a key through a real
 * ApiKeyHashingAdminImpl, and the entity it persists is captured from the mocked EntityHelper.
 * That entity, converted to a DTO, is served by a mocked key manager to
 * ControllerApiKeyAuthManagerBean. The bean checks keys through a pass-through admin that wraps
 * the same hashing instance, so creation and check agree on the encoding. The made key, its id, a
 * wrong-secret key and a non-key value are then checked.
 */
package com.fenvetra.ee.controller.beans.model;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertTrue;

import com.appdynamics.controller.mds.auth.ApiKeyHashingAdminPassThroughImpl;
import com.appdynamics.platform.hashing.HashingService;
import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.auth.impl.persistenceapi.model.ApiKeyEntity;
import com.appdynamics.platform.services.auth.impl.persistenceapi.model.AuthEntityToDtoMapper;
import com.appdynamics.platform.services.auth.impl.resource.ApiKeyHashingAdminImpl;
import com.appdynamics.platform.services.auth.impl.resource.ApiKeyResourceImpl;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.entitystore.EntityStore;
import com.appdynamics.platform.services.entitystore.helpers.EntityHelper;
import com.appdynamics.platform.services.entitystore.tx.EntityStoreTransactionCallback;
import com.appdynamics.platform.services.time.SystemTime;

import java.lang.reflect.Field;
import java.util.UUID;

import org.mockito.ArgumentCaptor;
import org.testng.annotations.Test;

/**
 * The key handed out when an API key is made (as /rest/federation/apikeyforfederation answers it) is
 * what the API key check accepts, as a friend controller of a federation sends it (X-Appd-Api-Key); a
 * key with another secret, or a value that is no key, is refused.
 */
public class ControllerApiKeyAuthManagerBeanTest {

    @Test
    public void theKeyHandedOutWhenTheKeyIsMadeIsAcceptedAndNoOtherIs() throws Exception {
        EntityStore entityStore = mock(EntityStore.class);
        // Each transaction callback runs at once with a null argument, so the resource's work
        // happens inline.
        when(entityStore.executeTransaction(any())).thenAnswer(
                invocation -> ((EntityStoreTransactionCallback<?>) invocation.getArgument(0)).doTransaction(null));
        EntityHelper entityHelper = mock(EntityHelper.class);
        // One hashing instance is shared by the creating side and the checking side.
        ApiKeyHashingAdminImpl hashing = new ApiKeyHashingAdminImpl(new HashingService());
        // The id is fixed up front so the lookup stub below can match it.
        UUID id = UUID.randomUUID();
        Model.ApiKey made = new ApiKeyResourceImpl(entityStore, entityHelper, mock(RequestContextSessionService.class),
                mock(SystemTime.class), hashing).createWithNoExpiryDate(id, "fedkey", "Federation Key", UUID.randomUUID().toString());
        ArgumentCaptor<ApiKeyEntity> stored = ArgumentCaptor.forClass(ApiKeyEntity.class);
        // Besides capturing the persisted entity, verify asserts createEntity ran exactly once.
        verify(entityHelper).createEntity(stored.capture());
        IControllerApiKeyManager apiKeyManager = mock(IControllerApiKeyManager.class);
        // Only this id resolves, to the DTO converted from the captured record.
        when(apiKeyManager.getById(id)).thenReturn(AuthEntityToDtoMapper.convert(stored.getValue()));
        ControllerApiKeyAuthManagerBean bean = new ControllerApiKeyAuthManagerBean();
        set(bean, "apiKeyManager", apiKeyManager);
        set(bean, "apiKeyHashingAdmin", new ApiKeyHashingAdminPassThroughImpl(hashing));

        assertTrue(bean.isValidApiKey(made.getKey()));
        // The id recovered from the key is the id string the key was made with.
        assertEquals(bean.extractApiKeyId(made.getKey()), id.toString());
        // Built by the same encoder for the same id, so only the secret differs from the made key.
        assertFalse(bean.isValidApiKey(hashing.encode(id.toString(), "another secret")));
        // A value not in the encoded key form is refused outright.
        assertFalse(bean.isValidApiKey("garbage"));
    }

    /**
     * Uses the bean's runtime class, so only fields declared on ControllerApiKeyAuthManagerBean
     * itself can be set.
     */
    private static void set(Object bean, String name, Object value) throws Exception {
        Field field = bean.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(bean, value);
    }
}
