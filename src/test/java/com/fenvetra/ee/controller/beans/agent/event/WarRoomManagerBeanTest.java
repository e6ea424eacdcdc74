/*
 * Builds a WarRoomManagerBean without a container. An anonymous subclass returns a mocked request
 * context whose current account is 1. Reflection fills the permission manager, declared in
 * AControllerSessionBean, and the template DAO. For id 5 the DAO returns a template that belongs
 * to account 2. Deleting id 5 must throw PermissionException, and the DAO's delete must never be
 * called.
 */
package com.fenvetra.ee.controller.beans.agent.event;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.testng.Assert.expectThrows;

import com.appdynamics.platform.IControllerRequestContextService;
import com.appdynamics.platform.apm.db.WarRoomTemplateDao;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.entity.WarRoomTemplateEntity;

import java.lang.reflect.Field;

import org.testng.annotations.Test;

/**
 * A war room template is deleted only by its own account: the id of another account's template is
 * refused and that template stays.
 */
public class WarRoomManagerBeanTest {

    @Test
    public void aTemplateOfAnotherAccountIsNotDeleted() throws Exception {
        AccountEntity otherAccount = new AccountEntity();
        // Account 2 differs from the current account 1 returned by the request context below.
        otherAccount.setId(2L);
        WarRoomTemplateEntity template = new WarRoomTemplateEntity();
        template.setAccount(otherAccount);
        WarRoomTemplateDao templateDao = mock(WarRoomTemplateDao.class);
        when(templateDao.findById(5L)).thenReturn(template);
        IControllerRequestContextService requestContext = mock(IControllerRequestContextService.class);
        when(requestContext.getCurrentAccountId()).thenReturn(1L);
        WarRoomManagerBean bean = new WarRoomManagerBean() {
            @Override
            public IControllerRequestContextService getRequestContextService() {
                return requestContext;
            }
        };
        set(bean, AControllerSessionBean.class, "permissionManager", mock(IPermissionsManagerInternal.class));
        set(bean, WarRoomManagerBean.class, "warRoomTemplateDao", templateDao);

        expectThrows(PermissionException.class, () -> bean.deleteWarRoomTemplate(5L));
        // never() with any() fails on a delete call with any argument, not just this template.
        verify(templateDao, never()).delete(any());
    }

    /**
     * The declaring class is passed in because getDeclaredField only searches the class it is
     * called on.
     */
    private static void set(Object bean, Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(bean, value);
    }
}
