/*
 * Registers a mobile app through a spied MobileApplicationManagerBean whose lookups report no
 * existing app, then checks the id, name and internal name of the app it creates when the display
 * name is empty.
 */
package com.fenvetra.ee.controller.beans.model;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.spy;
import static org.testng.Assert.assertEquals;

import com.fenvetra.ee.controller.api.dto.MobileApplication;

import org.testng.annotations.Test;

/**
 * A mobile app registers through the bean that PUT /rest/v1/eum/{appId}/mobileapp calls.
 */
public class MobileApplicationManagerBeanTest {

    /**
     * A registration without a display name is named after its internal name.
     */
    @Test
    public void mobileAppRegisteredWithoutDisplayNameIsNamedAfterItsInternalName() throws Exception {
        // A spy runs the bean's real registration logic while the stubs below replace its lookups
        // and its create call; doReturn keeps stubbing from invoking the real methods.
        MobileApplicationManagerBean bean = spy(new MobileApplicationManagerBean());
        doReturn(null).when(bean).getMobileApplicationByInternals(5L, "ANDROID", "com.example.Shop");
        doReturn(null).when(bean).getMobileApplicationByName(anyLong(), anyString());
        // A one-element array lets the lambda below hand the created app back to the test.
        MobileApplication[] created = new MobileApplication[1];
        doAnswer(invocation -> {
            created[0] = invocation.getArgument(0);
            created[0].setId(3L);
            return created[0];
        }).when(bean).createMobileApplicationInternal(any());

        // The arguments here are id 5, internal name, platform, then an empty display name, while
        // the lookup stub above takes the platform before the internal name; the expected name
        // Shop is the part of com.example.Shop after its last dot.
        assertEquals(bean.helpRegisterMobileApplication(5L, "com.example.Shop", "ANDROID", ""), 3L);
        assertEquals(created[0].getName(), "Shop");
        assertEquals(created[0].getInternalName(), "com.example.Shop");
    }
}
