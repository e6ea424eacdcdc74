/*
 * Renders the account creation page and checks that its create button sets the form action to
 * "?auto=true". A mock controller manager that reports itself active is written into the servlet's
 * private field by reflection, and the page is captured through a StringWriter behind the
 * response's writer.
 */
package com.fenvetra.ee.controller.servlet;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertTrue;

import com.fenvetra.ee.controller.api.services.manage.IControllerManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.testng.annotations.Test;

/**
 * The account creation page of /controller/createAccount.
 */
public class CreateAccountTest {

    @Test
    public void createButtonSendsAutoTrue() throws Exception {
        CreateAccount servlet = new CreateAccount();
        IControllerManager controllerManager = mock(IControllerManager.class);
        when(controllerManager.isActive()).thenReturn(true);
        Field field = CreateAccount.class.getDeclaredField("controllerManager");
        field.setAccessible(true);
        field.set(servlet, controllerManager);
        HttpServletResponse response = mock(HttpServletResponse.class);
        StringWriter page = new StringWriter();
        // The PrintWriter flushes automatically on println, so output written that way reaches the
        // StringWriter without an explicit flush.
        when(response.getWriter()).thenReturn(new PrintWriter(page, true));

        servlet.doGetInternal(mock(HttpServletRequest.class), response);

        // The whole page is the failure message, so a mismatch shows what was rendered.
        assertTrue(page.toString().contains("value='create' onclick='this.form.action=\"?auto=true\"'"), page.toString());
    }
}
