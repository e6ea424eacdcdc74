package com.appdynamics.ui.dbmon.impl.services.settings;

import com.appdynamics.ui.api.dbmon.services.settings.DBSettings;
import com.appdynamics.ui.api.dbmon.services.settings.DBSettingsUiService;
import com.appdynamics.ui.dbmon.impl.DbMonUiServiceLocator;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.google.inject.Inject;

/**
 * The database monitoring settings of the account, kept as account properties of the database
 * monitoring property store (which the collectors receive): whether literals are removed from the
 * query texts.
 */
public class DBSettingsUiServiceImpl implements DBSettingsUiService {

    /**
     * The account property that says whether literals are removed from the query texts.
     */
    static final String REMOVE_LITERALS_PROPERTY = "removeLiterals";

    private final DbMonUiServiceLocator serviceLocator;

    @Inject
    public DBSettingsUiServiceImpl(DbMonUiServiceLocator serviceLocator) {
        this.serviceLocator = serviceLocator;
    }

    @Override
    public DBSettings get() throws ServerException {
        DBSettings settings = new DBSettings();
        settings.removeLiterals = Boolean.parseBoolean(serviceLocator.getDBMonService().dbMonPropertyStore().getAll()
                .get(REMOVE_LITERALS_PROPERTY));
        return settings;
    }

    /**
     * Saves the setting; turning it on also removes the literals of the query texts stored so far.
     */
    @Override
    public void saveRemoveLiterals(boolean removeLiterals) throws ServerException {
        serviceLocator.getDBMonService().dbMonPropertyStore().updateAccountProperty(REMOVE_LITERALS_PROPERTY,
                String.valueOf(removeLiterals));
        if (removeLiterals) {
            serviceLocator.getDBMonService().sqlQueryStore().removeLiteral();
        }
    }
}
