/*
 * Deletes one dashboard, id 1, through the bean's before-delete hook and checks how the hook binds
 * the entity type in its queries. Every query the hook creates is the same mock, which returns no
 * rows, so only the bound parameters are checked.
 */
package com.fenvetra.ee.controller.beans.model;

import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.fenvetra.ee.controller.api.dto.dashboard.Dashboard;
import com.fenvetra.ee.controller.beans.AControllerBean;
import com.google.inject.Provider;

import java.lang.reflect.Field;
import java.util.Collections;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.testng.annotations.Test;

/**
 * The permissions on a deleted dashboard are looked up by the entity type as the permission stores
 * it, as text (an enum bound there fails the query).
 */
public class AccountRoleManagerBeanTest {

    @Test
    public void permissionsOnDeletedDashboardsAreFoundByTheirStoredEntityType() throws Exception {
        Query query = mock(Query.class);
        // No rows come back, so the hook finds no permissions to act on; only its query parameters
        // matter.
        when(query.getResultList()).thenReturn(Collections.emptyList());
        EntityManager entityManager = mock(EntityManager.class);
        // Any JPQL text yields this one mock, so setParameter calls from every query the hook
        // creates add up on it.
        when(entityManager.createQuery(anyString())).thenReturn(query);
        AccountRoleManagerBean bean = new AccountRoleManagerBean();
        // The field is declared on AControllerBean, and getDeclaredField does not search
        // superclasses, so it must be looked up on that class.
        Field provider = AControllerBean.class.getDeclaredField("entityManagerProvider");
        provider.setAccessible(true);
        provider.set(bean, (Provider<EntityManager>) () -> entityManager);

        bean.onBeforeDelete(Dashboard.class, Collections.singleton(1L));

        // Exactly two binds of the text value across all queries; a bind of an enum constant would
        // not match this string.
        verify(query, times(2)).setParameter("entityType", "DASHBOARD");
    }
}
