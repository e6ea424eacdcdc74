/*
 * Checks that createOrUpdateRole stores an MDS GUID mapping for a role only when the mapping row
 * manager has none for it yet. setUp gives each test fresh mocks: a role with id 3, a loader that
 * answers the MDS account "account-1" for it, and a service built from that loader and the mapping
 * mock, with every other collaborator a bare mock. The first test leaves the GUID lookup
 * unstubbed, so the mock returns null and a new mapping is expected. The second stubs an existing
 * GUID and expects no write at all.
 */
package com.appdynamics.controller.mds.rbac.impl;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.appdynamics.controller.mds.base.MdsMappingRowManager;
import com.appdynamics.controller.mds.rbac.RoleEntityLoader;
import com.appdynamics.controller.mds.rbac.UserEntityLoader;
import com.appdynamics.platform.services.auth.UserResource;
import com.appdynamics.platform.services.common.BackgroundRequestContextSessionService;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.AccountRole;

import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

/**
 * A role stays with the controller but gets an MDS GUID, once, by which API keys and API clients
 * are given it.
 */
public class MdsRBACAdminServiceImplTest {

    /**
     * Mapping mock shared by setUp and the tests; it is both the place the lookup is stubbed and
     * the place writes are verified.
     */
    private MdsMappingRowManager mappings;
    private AccountRole role;
    private MdsRBACAdminServiceImpl service;

    @BeforeMethod
    public void setUp() {
        mappings = mock(MdsMappingRowManager.class);
        RoleEntityLoader roleEntityLoader = mock(RoleEntityLoader.class);
        role = new AccountRole();
        role.setId(3L);
        // The account id passed to setMdsGuidForEntity comes from this loader, which is why the
        // first test can expect exactly "account-1".
        when(roleEntityLoader.getMdsAccountIdForEntity(3L)).thenReturn("account-1");
        service = new MdsRBACAdminServiceImpl(mock(RequestContextSessionService.class), mappings, mock(UserResource.class),
                mock(UserEntityLoader.class), roleEntityLoader, mock(BackgroundRequestContextSessionService.class));
    }

    @Test
    public void newRoleIsGivenAGuidInItsAccount() {
        service.createOrUpdateRole(role);

        // anyString() accepts only a non-null string, so the GUID the service generates must be
        // present, though its value is not checked; the last argument is left unchecked.
        verify(mappings).setMdsGuidForEntity(eq(EntityType.ACCOUNT_ROLE), eq(3L), eq("account-1"), anyString(), any());
    }

    @Test
    public void mappedRoleKeepsItsGuid() {
        when(mappings.getMdsGuidForEntity(EntityType.ACCOUNT_ROLE, 3L)).thenReturn("role-3");

        service.createOrUpdateRole(role);

        // never() together with all-any matchers rules out a mapping write of any kind, for any
        // entity type, id or account.
        verify(mappings, never()).setMdsGuidForEntity(any(), anyLong(), any(), any(), any());
    }
}
