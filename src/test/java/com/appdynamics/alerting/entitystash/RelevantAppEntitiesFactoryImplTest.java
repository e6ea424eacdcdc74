/*
 * Checks that RelevantAppEntitiesFactoryImpl reads an application's tiers inside
 * executeAsSystemRole, with the account id taken from the metadata cache. The context helper mock
 * raises a flag only while it runs its callable, and the tier manager mock throws
 * ObjectNotFoundException whenever that flag is down. The stash therefore holds tier 4 only if the
 * tier read happens inside that call, made for account 2.
 */
package com.appdynamics.alerting.entitystash;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;

import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.ApplicationProto;
import com.appdynamics.sim.controller.biz.authentication.ISimSystemContextHelper;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;

import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.testng.annotations.Test;

/**
 * The tiers of an application's stash (an ALL_TIERS health rule's entities) are read as the
 * application's account: the health rule cache builds the stash on threads with no caller account.
 */
public class RelevantAppEntitiesFactoryImplTest {

    @Test
    public void theTiersAreReadAsTheApplicationsAccount() throws Exception {
        IMetadataCache metadataCache = mock(IMetadataCache.class);
        // Application 5 belongs to account 2 in the metadata cache, the only place the account can
        // come from here.
        when(metadataCache.getApplicationById(5L)).thenReturn(ApplicationProto.Application.newBuilder().setId(5).setAccount(2).build());
        AtomicBoolean asAccount = new AtomicBoolean();
        ISimSystemContextHelper contextHelper = mock(ISimSystemContextHelper.class);
        // Matches only the Guava Optional of 2 imported here; a call for any other account stays
        // unmatched and the mock returns null.
        when(contextHelper.executeAsSystemRole(eq(Optional.of(2L)), any())).thenAnswer(call -> {
            asAccount.set(true);
            try {
                return ((Callable<?>) call.getArgument(1)).call();
            } finally {
                asAccount.set(false);
            }
        });
        ApplicationComponent tier = new ApplicationComponent();
        tier.setId(4L);
        IApplicationComponentManagerInternal tiers = mock(IApplicationComponentManagerInternal.class);
        when(tiers.getAllApplicationComponents(5L)).thenAnswer(call -> {
            if (!asAccount.get()) {
                throw new ObjectNotFoundException("Application with id:5 does not exist");
            }
            return new ApplicationComponent[] {tier};
        });
        RelevantAppEntitiesFactoryImpl factory = new RelevantAppEntitiesFactoryImpl(metadataCache, tiers, null, null, null, null,
                null, null, contextHelper);

        // The stash's component ids are exactly the one tier the manager returned.
        assertEquals(factory.createStash(5L).getComponentIds(), Collections.singleton(4L));
    }
}
