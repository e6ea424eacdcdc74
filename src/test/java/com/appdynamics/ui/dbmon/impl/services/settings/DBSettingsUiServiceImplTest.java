/*
 * Checks that saving the remove-literals flag writes it as an account property string and, only
 * when the flag is true, asks the query store to strip literals. Reading the settings back goes
 * through the property store's getAll map. Both stores are mocks reached through the locator's
 * DBMon service.
 */
package com.appdynamics.ui.dbmon.impl.services.settings;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertTrue;

import com.appdynamics.dbmon.api.DBMonPropertyStore;
import com.appdynamics.dbmon.api.SQLQueryStore;
import com.appdynamics.ui.dbmon.impl.DbMonUiServiceLocator;
import com.fenvetra.ee.controller.api.services.model.IDBMonService;

import java.util.Collections;

import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

/**
 * The remove-literals setting is kept as an account property of the collectors.
 */
public class DBSettingsUiServiceImplTest {

    private DBMonPropertyStore properties;
    private SQLQueryStore queries;
    private DBSettingsUiServiceImpl settings;

    /**
     * Runs before each test, so every test gets fresh mocks and a fresh service, and never() and
     * the single-call verify count only that test's calls.
     */
    @BeforeMethod
    public void setUp() throws Exception {
        DbMonUiServiceLocator locator = mock(DbMonUiServiceLocator.class);
        IDBMonService dbMonService = mock(IDBMonService.class);
        properties = mock(DBMonPropertyStore.class);
        queries = mock(SQLQueryStore.class);
        when(dbMonService.dbMonPropertyStore()).thenReturn(properties);
        when(dbMonService.sqlQueryStore()).thenReturn(queries);
        when(locator.getDBMonService()).thenReturn(dbMonService);
        settings = new DBSettingsUiServiceImpl(locator);
    }

    /**
     * Turning the setting on stores it and strips the literals of the stored query texts; it is
     * read back from the property.
     */
    @Test
    public void removeLiteralsIsSavedAndReadBack() throws Exception {
        settings.saveRemoveLiterals(true);
        // The flag is stored as the text "true", not as a boolean.
        verify(properties).updateAccountProperty(DBSettingsUiServiceImpl.REMOVE_LITERALS_PROPERTY, "true");
        verify(queries).removeLiteral();

        // getAll is stubbed after the save because the mock does not remember
        // updateAccountProperty; the value read back comes only from this map.
        when(properties.getAll()).thenReturn(Collections.singletonMap(DBSettingsUiServiceImpl.REMOVE_LITERALS_PROPERTY, "true"));
        assertTrue(settings.get().removeLiterals);
    }

    @Test
    public void turningRemoveLiteralsOffKeepsTheQueryTexts() throws Exception {
        settings.saveRemoveLiterals(false);
        verify(properties).updateAccountProperty(DBSettingsUiServiceImpl.REMOVE_LITERALS_PROPERTY, "false");
        // Turning the flag off must not touch the stored query texts.
        verify(queries, never()).removeLiteral();
    }
}
