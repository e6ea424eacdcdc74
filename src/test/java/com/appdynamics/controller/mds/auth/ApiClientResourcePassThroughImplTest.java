/*
 * Checks the pass-through for API clients over the metadata service. setUp wires roles 3 and 17 in
 * accounts account-1 and account-2, each mapped to MDS GUID role-<id> in both directions, and an
 * identity for client-1. Role grants go through IdentityAccountRoles. Reads of a client go to the
 * mocked ApiClientResource through session and login services whose answers each test scripts.
 */
package com.appdynamics.controller.mds.auth;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;

import com.appdynamics.controller.mds.base.MdsMappingRowManager;
import com.appdynamics.platform.services.auth.ApiClientResource;
import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.common.RequestContextLoginService;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.rbac.dto.AccessManagement;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.beans.model.IIdentityManager;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.entity.AccountRoleEntity;
import com.fenvetra.ee.controller.entity.IdentityEntity;

import javax.persistence.EntityManager;

import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

/**
 * The roles of an API client are the controller's account roles of the client's account, named by
 * the MDS GUIDs of their mapping rows. A client is read by its id whatever the caller's context.
 */
public class ApiClientResourcePassThroughImplTest {

    /**
     * The mocks are rebuilt by setUp before every test, so stubbing from one test does not carry
     * over to the next.
     */
    private MdsMappingRowManager mappings;
    private EntityManager entityManager;
    private ApiClientResource apiClientResource;
    private RequestContextSessionService session;
    private RequestContextLoginService loginService;
    private ApiClientResourcePassThroughImpl passThrough;

    @BeforeMethod
    public void setUp() {
        mappings = mock(MdsMappingRowManager.class);
        entityManager = mock(EntityManager.class);
        IdentityEntity identity = new IdentityEntity();
        IIdentityManager identityManager = mock(IIdentityManager.class);
        // client-1 resolves to a real IdentityEntity, not a mock.
        when(identityManager.getIdentityEntityByMappedEntityId("client-1")).thenReturn(Optional.of(identity));
        role(3L, "account-1");
        role(17L, "account-2");
        apiClientResource = mock(ApiClientResource.class);
        session = mock(RequestContextSessionService.class);
        loginService = mock(RequestContextLoginService.class);
        // The same mappings mock backs both the pass-through and IdentityAccountRoles, so both
        // translate the role GUIDs the same way.
        passThrough = new ApiClientResourcePassThroughImpl(session, mappings,
                apiClientResource, new IdentityAccountRoles(() -> identityManager, mappings, () -> entityManager), loginService);
    }

    /**
     * The bearer's client is read before the request has a context: as the bearer, the metadata service
     * would ask that context, and so the client, again.
     */
    @Test
    public void aClientIsReadAsRootWhileNoOneIsLoggedIn() {
        Model.ApiClient client = Model.ApiClient.newBuilder().setName("client1").build();
        when(apiClientResource.getById("client-1")).thenReturn(client);
        // isLoggedIn answers false on the first call and true on later ones, so the first check
        // finds no context and later checks see the root login.
        when(session.isLoggedIn()).thenReturn(false, true);
        when(session.isRootUserContext()).thenReturn(true);

        assertEquals(passThrough.getById("client-1"), client);
        // The read must happen inside a root login that is ended with a logout.
        verify(loginService).loginAsRoot();
        verify(loginService).logout();
    }

    @Test
    public void rolesGivenToAClientAreReadBack() {
        // Grants role-3, which maps back to controller role 3 of account-1, the same account the
        // call names.
        passThrough.addToRolesById("account-1", "client-1", new String[] {"role-3"});

        AccessManagement.Roles roles = passThrough.getRoles("account-1", "client-1");

        // Roles are read back with the MDS GUID as the reference id and the account role entity's
        // name, here "role 3".
        assertEquals(roles.getRolesCount(), 1);
        assertEquals(roles.getRoles(0).getObjectReference().getId(), "role-3");
        assertEquals(roles.getRoles(0).getName(), "role 3");
    }

    @Test(expectedExceptions = IllegalArgumentException.class)
    public void roleOfAnotherAccountIsNotGiven() {
        // role-17 resolves to role 17 of account-2, so granting it under account-1 must throw
        // IllegalArgumentException.
        passThrough.addToRolesById("account-1", "client-1", new String[] {"role-17"});
    }

    /**
     * Registers a role under an account key: entityManager finds it by id, and the mapping rows
     * translate role-<id> to the id and back.
     */
    private void role(long id, String accountKey) {
        AccountEntity account = new AccountEntity();
        account.setName("customer-" + accountKey);
        account.setKey(accountKey);
        AccountRoleEntity role = new AccountRoleEntity();
        role.setId(id);
        role.setName("role " + id);
        role.setAccount(account);
        when(entityManager.find(AccountRoleEntity.class, id)).thenReturn(role);
        when(mappings.getControllerIdByMdsGuid("role-" + id)).thenReturn(id);
        when(mappings.getMdsGuidForEntity(EntityType.ACCOUNT_ROLE, id)).thenReturn("role-" + id);
    }
}
