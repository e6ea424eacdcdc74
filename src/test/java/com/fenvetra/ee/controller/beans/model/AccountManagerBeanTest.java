/*
 * Exercises AccountManagerBean outside a container. setUp builds a deep-stubbed EntityManager,
 * shares it through the thread-local holder and the bean, and makes persist assign increasing ids
 * while recording each entity in order. It also installs a Guice injector in the static holder and
 * fills every still-null field of the bean and its superclasses with a mock by reflection. The
 * tests stub those mocks through the field helpers and inspect what was persisted. tearDown clears
 * both the thread-local entity manager and the injector so later tests do not inherit them.
 */
package com.fenvetra.ee.controller.beans.model;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertNotNull;
import static org.testng.Assert.assertTrue;
import static org.testng.Assert.expectThrows;

import com.appdynamics.apm.controller.api.TransactionSyncRegistry;
import com.appdynamics.controller.mds.auth.MdsAccountDualWriteResource;
import com.appdynamics.audit.api.AuditLogService;
import com.appdynamics.entity.ThreadLocalEntityManager;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.platform.IControllerRequestContextService;
import com.appdynamics.platform.ITransactionListener;
import com.appdynamics.platform.apm.db.AccountDao;
import com.appdynamics.platform.auth.hash.PasswordHashingUtil;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.dto.AccountRole;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.SecurityProviderType;
import com.fenvetra.ee.controller.api.dto.User;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.entity.AccountRoleEntity;
import com.fenvetra.ee.controller.entity.IdentityEntity;
import com.fenvetra.ee.controller.entity.RoleEntity;
import com.fenvetra.ee.controller.entity.UserEntity;
import com.google.inject.Guice;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import javax.ejb.ApplicationException;
import javax.persistence.EntityManager;

import org.mockito.ArgumentCaptor;
import org.testng.annotations.AfterMethod;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

/**
 * An account is created with its owner (given the account's default roles), its agent user (with the
 * account's access key as password), its support user (whose password is not the access key) and its
 * read-only Physical compute center; a creation that fails throws what rolls its transaction back.
 */
public class AccountManagerBeanTest {

    /**
     * Entities in persist order. The helpers treat index 0 as the account, which holds as long as
     * the account is persisted first.
     */
    private final List<Object> persisted = new ArrayList<>();
    private EntityManager entityManager;
    private AccountManagerBean bean;

    @BeforeMethod
    public void setUp() throws Exception {
        persisted.clear();
        // The counter starts at 10, so the first entity gets id 11 and the account's notification
        // config the next one.
        AtomicLong ids = new AtomicLong(10);
        // Deep stubs let the createQuery(...).getResultList() chain be stubbed in one line; every
        // query's result list is empty unless a test stubs it further.
        entityManager = mock(EntityManager.class, RETURNS_DEEP_STUBS);
        when(entityManager.createQuery(anyString()).getResultList()).thenReturn(Collections.emptyList());
        doAnswer(invocation -> {
            Object entity = invocation.getArgument(0);
            // setId(Long) is called by reflection on any entity type. Persisting an entity without
            // that method throws NoSuchMethodException and fails the test.
            entity.getClass().getMethod("setId", Long.class).invoke(entity, ids.incrementAndGet());
            if (entity instanceof AccountEntity) {
                // persisted with it (cascade)
                ((AccountEntity) entity).getNotificationConfig().setId(ids.incrementAndGet());
            }
            persisted.add(entity);
            return null;
        }).when(entityManager).persist(any());
        // Code that reaches the entity manager through the thread-local holder rather than
        // getEntityManager gets the same mock.
        ThreadLocalEntityManager.setEntityManager(entityManager);
        // the caller is root@system
        GuiceEJBInjectorHolder.initializeInjector(Guice.createInjector(binder -> {
            binder.bind(AuditLogService.class).toInstance(mock(AuditLogService.class));
            binder.bind(IControllerRequestContextService.class).toInstance(mock(IControllerRequestContextService.class));
        }));

        // The overrides return the mocked entity manager and ignore transaction listeners, so no
        // transaction callback ever runs.
        bean = new AccountManagerBean(mock(IPermissionsManagerInternal.class), mock(AccountDao.class),
                mock(TransactionSyncRegistry.class)) {
            @Override
            protected EntityManager getEntityManager() {
                return entityManager;
            }

            @Override
            public void registerTransactionListener(ITransactionListener listener) {
            }
        };
        // every collaborator the container would inject is a mock
        for (Class<?> type = AccountManagerBean.class; type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                // Statics, primitives and fields whose type is a final class are left as they are.
                if (Modifier.isStatic(field.getModifiers()) || field.getType().isPrimitive() || Modifier.isFinal(field.getType().getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                // Only null fields are filled, so the three collaborators given to the
                // constructor, and anything else the bean set itself, are kept.
                if (field.get(bean) == null) {
                    field.set(bean, mock(field.getType()));
                }
            }
        }
    }

    @AfterMethod
    public void tearDown() {
        ThreadLocalEntityManager.clearEntityManager();
        GuiceEJBInjectorHolder.resetInjector();
    }

    @Test
    public void accountIsCreatedWithItsUsersAndComputeCenter() throws Exception {
        // The default role whose getAccount reports the created account.
        AccountRoleEntity accountAdministrator = accountRole();
        // anyLong keeps the stub independent of the id the account gets from the counter.
        when(accountRoleManager().getAllDefaultAccountRolesInternal(anyLong()))
                .thenReturn(Collections.singletonList(accountAdministrator));
        AccountRoleEntity supportRole = accountRole();
        // The support role is looked up by the account name "customer1" and the role name.
        when(accountRoleManager().getAccountRoleByAccountName("customer1", "Support User")).thenReturn(supportRole);
        when(accountRoleManager().getAllAccountRoles(anyLong())).thenReturn(new AccountRole[0]);
        IdentityEntity root = new IdentityEntity();
        root.setId(2L);
        root.setName("root");
        // identityManager was filled with a mock by the setUp loop, so it can be stubbed here; the
        // caller is root with id 2.
        when(((IIdentityManager) field("identityManager")).getCurrentIdentityEntity()).thenReturn(root);
        when(((IApplicationManagerInternal) field("appMgr")).createDBMonitoringApplication()).thenReturn(new Application());
        RoleEntity agentRole = new RoleEntity();
        agentRole.setName("agent");
        when(userManager().getAgentRole()).thenReturn(agentRole);

        Account created = bean.createAccountInternal(account(), owner());

        assertEquals(created.getName(), "customer1");
        // The first persisted entity is the account; its access key is generated during creation.
        AccountEntity accountEntity = (AccountEntity) persisted.get(0);
        assertNotNull(accountEntity.getAccessKey());
        UserEntity owner = user("user1");
        // The owner holds exactly the default roles, here the single administrator role.
        assertEquals(owner.getAccountRoles(), Collections.singleton(accountAdministrator));
        // The owner's stored hash matches the password "welcome" from owner().
        assertTrue(PasswordHashingUtil.validatePassword("welcome", owner.getHashedPassword()));
        UserEntity agent = user("singularity-agent");
        // The agent user's password is the account's access key.
        assertTrue(PasswordHashingUtil.validatePassword(accountEntity.getAccessKey(), agent.getHashedPassword()));
        assertTrue(agent.getDirectMappedRoles().contains(agentRole));
        UserEntity support = user("support-user");
        assertTrue(support.getAccountRoles().contains(supportRole));
        // The support user shares the account but not the access key as its password.
        assertFalse(PasswordHashingUtil.validatePassword(accountEntity.getAccessKey(), support.getHashedPassword()));
        assertEquals(owner.getAccount(), accountEntity);
        verify(accountRoleManager()).createDefaultAccountRoles(accountEntity);
        verify((IComputeCenterManagerInternal) field("computeCenterManager")).createDefaultPhysicalComputeCenter(accountEntity);
    }

    @Test
    public void creationWithoutDefaultRolesFailsWithARollback() throws Exception {
        // With no default roles the creation has to fail.
        when(accountRoleManager().getAllDefaultAccountRolesInternal(anyLong())).thenReturn(Collections.emptyList());

        InternalServerException failure = expectThrows(InternalServerException.class,
                () -> bean.createAccountInternal(account(), owner()));

        // the container rolls the transaction back for a ServerException (and its subclasses)
        ApplicationException applicationException = null;
        // The walk stops at the nearest class carrying the annotation. For example, if
        // InternalServerException declares none, ServerException's is found.
        for (Class<?> type = failure.getClass(); applicationException == null && type != null; type = type.getSuperclass()) {
            applicationException = type.getAnnotation(ApplicationException.class);
        }
        assertNotNull(applicationException);
        // rollback() makes the container roll the transaction back, and inherited() extends that
        // to subclasses.
        assertTrue(applicationException.rollback() && applicationException.inherited());
        // Annotation equality compares type and member values, so the found annotation must match
        // ServerException's.
        assertEquals(ServerException.class.getAnnotation(ApplicationException.class), applicationException);
    }

    @Test
    public void disablingConfigValidationTagsTheAccountWithTheNameTheConfigServiceReads() throws Exception {
        AccountEntity customer1 = new AccountEntity();
        customer1.setId(2L);
        customer1.setKey("customer1-key");
        // Any single-result query returns account 2 with key "customer1-key".
        when(entityManager.createQuery(anyString()).getSingleResult()).thenReturn(customer1);
        // permissionManager is declared on AControllerSessionBean, which the field helper below
        // cannot see, so it is read here directly.
        Field permissionManager = AControllerSessionBean.class.getDeclaredField("permissionManager");
        permissionManager.setAccessible(true);
        // Every permission check passes, so disabling is allowed.
        when(((IPermissionsManagerInternal) permissionManager.get(bean)).isAnyPermissionAvailable(any(), anyLong())).thenReturn(true);

        bean.disableMdsConfigValidationForAccount(2L);

        // ValidationManagerImpl.isValidationEnabledForApp reads the account tag config.validation.enabled
        ArgumentCaptor<CommonModel.Tag> tag = ArgumentCaptor.forClass(CommonModel.Tag.class);
        // The tag must be written for the account's key, "customer1-key", not its id 2.
        verify((MdsAccountDualWriteResource) field("mdsAccountDualWriteResource")).addOrUpdateTag(tag.capture(), eq("customer1-key"));
        assertEquals(tag.getValue().getName(), "config.validation.enabled");
        // The value is the string "false", not a boolean.
        assertEquals(tag.getValue().getValue(), "false");
    }

    /**
     * A new account on every call, so no test sees changes another test made.
     */
    private static Account account() {
        Account account = new Account();
        account.setName("customer1");
        account.setDisplayName("customer1");
        return account;
    }

    /**
     * The password "welcome" is what the owner check validates against the stored hash; the
     * security provider is INTERNAL.
     */
    private static User owner() {
        User owner = new User();
        owner.setName("user1");
        owner.setDisplayName("user1");
        owner.setEmail("u@x.com");
        owner.setPassword("welcome");
        owner.setSecurityProviderType(SecurityProviderType.INTERNAL);
        return owner;
    }

    /** A role of the account being created (the first entity persisted). */
    private AccountRoleEntity accountRole() {
        AccountRoleEntity role = mock(AccountRoleEntity.class);
        // thenAnswer reads persisted when getAccount is called, after creation, not while
        // stubbing, when the list is empty and get(0) would throw.
        when(role.getAccount()).thenAnswer(invocation -> persisted.get(0));
        return role;
    }

    /**
     * Finds a persisted user by exact name; the AssertionError lists every persisted entity to
     * show what was created instead.
     */
    private UserEntity user(String name) {
        for (Object entity : persisted) {
            if (entity instanceof UserEntity && name.equals(((UserEntity) entity).getName())) {
                return (UserEntity) entity;
            }
        }
        throw new AssertionError("no user " + name + " in " + persisted);
    }

    private IAccountRoleManagerInternal accountRoleManager() throws Exception {
        return (IAccountRoleManagerInternal) field("accountRoleManager");
    }

    private IUserManagerInternal userManager() throws Exception {
        return (IUserManagerInternal) field("userManager");
    }

    /**
     * Looks only at fields declared on AccountManagerBean itself; a superclass field needs its own
     * class, as done for permissionManager.
     */
    private Object field(String name) throws Exception {
        Field field = AccountManagerBean.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(bean);
    }
}
