/*
 * Drives ApiKeyResourceImpl.update with mocks: the store runs its transaction callback at once,
 * the helper hands out one stored key, and an ArgumentCaptor collects the entity that update
 * writes back so its fields can be compared with the stored ones.
 */
package com.appdynamics.platform.services.auth.impl.resource;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

import com.appdynamics.platform.services.auth.ApiKeyHashingAdmin;
import com.appdynamics.platform.services.auth.AuthMetadata;
import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.auth.impl.persistenceapi.model.ApiKeyEntity;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.entitystore.EntityStore;
import com.appdynamics.platform.services.entitystore.helpers.EntityHelper;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.tx.EntityStoreTransactionCallback;
import com.appdynamics.platform.services.time.SystemTime;

import java.util.UUID;

import org.mockito.ArgumentCaptor;
import org.testng.annotations.Test;

/**
 * An update of an API key changes what the request sets and keeps the rest of the stored key; its answer
 * carries no key.
 */
public class ApiKeyResourceImplTest {

    @Test
    public void updateOfTheDescriptionKeepsTheKeyActiveAndEnabled() {
        String id = UUID.randomUUID().toString();
        String accountId = UUID.randomUUID().toString();
        // Among the constructor arguments, k1 is the name that the assertions below expect to
        // survive the update.
        ApiKeyEntity stored = new ApiKeyEntity(new UuidEntityId(id), "k1", "secret", new UuidEntityId(accountId),
                0L, false, true, "first");
        // Active is set apart from the constructor, so the isActive assertion checks a flag that
        // the request never mentions.
        stored.setActive(true);
        EntityStore entityStore = mock(EntityStore.class);
        // executeTransaction is made to run its callback inline with a null argument, so update's
        // work happens during this call and the helper mocks record it.
        when(entityStore.executeTransaction(any())).thenAnswer(
                invocation -> ((EntityStoreTransactionCallback<?>) invocation.getArgument(0)).doTransaction(null));
        EntityHelper entityHelper = mock(EntityHelper.class);
        // Any reference asked for as ApiKeyEntity resolves to the stored entity, whatever
        // reference update builds from the request.
        when(entityHelper.getEntityByReferenceForWrite(any(), eq(ApiKeyEntity.class))).thenReturn(stored);

        // The request sets only the object reference and the description; name, key and flags are
        // left unset.
        Model.ApiKey answer = new ApiKeyResourceImpl(entityStore, entityHelper, mock(RequestContextSessionService.class),
                mock(SystemTime.class), mock(ApiKeyHashingAdmin.class))
                .update(Model.ApiKey.newBuilder()
                        .setObjectReference(CommonModel.ObjectReference.newBuilder().setId(id).setAccountId(accountId)
                                .setType(AuthMetadata.API_KEY_ENTITY_TYPE_ID.getIdString()))
                        .setDescription("second")
                        .build());

        // verify requires exactly one updateEntity call, and the captured entity is the one update
        // handed over to be written.
        ArgumentCaptor<ApiKeyEntity> updated = ArgumentCaptor.forClass(ApiKeyEntity.class);
        verify(entityHelper).updateEntity(updated.capture());
        assertEquals(updated.getValue().getDescription(), "second");
        assertEquals(updated.getValue().getName(), "k1");
        assertTrue(updated.getValue().isActive());
        assertTrue(updated.getValue().isEnabled());
        // Protobuf string getters return the empty string when unset, so an empty string here
        // means the answer left the key out.
        assertEquals(answer.getKey(), "");
    }
}
