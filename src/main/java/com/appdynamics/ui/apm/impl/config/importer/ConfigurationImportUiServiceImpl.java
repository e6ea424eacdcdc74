/*
 * Starts a configuration import from an uploaded file and reports its progress.
 * startConfigurationImport turns the selected import types into their enum names and hands them,
 * with the file token, to the batch import manager. It then immediately queries progress by that
 * same token, so the token serves as the import's session id. getConfigurationImportProgress
 * converts the manager's progress details and maps its status strings back to UI enums by name.
 * The manager is fetched from the injector on each call, and the class keeps no state.
 */
package com.appdynamics.ui.apm.impl.config.importer;

import com.appdynamics.ui.api.apm.config.importer.ConfigurationImportItem;
import com.appdynamics.ui.api.apm.config.importer.ConfigurationImportItemStatus;
import com.appdynamics.ui.api.apm.config.importer.ConfigurationImportProgress;
import com.appdynamics.ui.api.apm.config.importer.ConfigurationImportStatus;
import com.appdynamics.ui.api.apm.config.importer.ConfigurationImportType;
import com.appdynamics.ui.api.apm.config.importer.ConfigurationImportUiService;
import com.appdynamics.ui.api.apm.config.importer.StartConfigurationImportOperation;
import com.appdynamics.ui.apm.impl.util.UiConfigDtoUtil;
import com.appdynamics.ui.common.impl.injector.AdInjector;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IApplicationBatchImportManager;
import com.fenvetra.ee.controller.batchimport.ApplicationProgressDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Imports an exported application configuration from an uploaded file, into an existing
 * application or a new one, through the batch import manager. The import runs in the background;
 * it is known by the token of its file.
 */
public class ConfigurationImportUiServiceImpl extends AUiService implements ConfigurationImportUiService {

    @Override
    public String[] getConfigurationTypesInFile(String fileID) throws Exception {
        return getBatchImportManager().getApplicationConfigElements(fileID);
    }

    @Override
    public ConfigurationImportProgress startConfigurationImport(StartConfigurationImportOperation importOperation) throws ServerException {
        // A null importTypes is treated as empty, so the manager then receives a zero-length name
        // array rather than null.
        ConfigurationImportType[] types = importOperation.importTypes == null ? new ConfigurationImportType[0] : importOperation.importTypes;
        String[] typeNames = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            typeNames[i] = types[i].name();
        }
        // Importing into an existing application passes a null new name, the flag true and the
        // target id. Importing into a new application passes the new name, the flag false and a
        // null id.
        if (importOperation.importIntoExistingApplication) {
            getBatchImportManager().batchImportUploadedApplication(null, importOperation.fileToken, true, typeNames,
                    importOperation.targetApplicationId);
        } else {
            getBatchImportManager().batchImportUploadedApplication(importOperation.newApplicationName, importOperation.fileToken,
                    false, typeNames, null);
        }
        // The result is null when the manager returns no details for the token.
        return getConfigurationImportProgress(importOperation.fileToken);
    }

    /**
     * Null when no import of that token is known; the progress of a finished import is answered
     * once.
     */
    @Override
    public ConfigurationImportProgress getConfigurationImportProgress(String importGUID) {
        ApplicationProgressDetails details = (ApplicationProgressDetails) getBatchImportManager().getApplicationProgressDetails(importGUID);
        if (details == null) {
            return null;
        }
        ConfigurationImportProgress progress = new ConfigurationImportProgress();
        progress.sessionGUID = importGUID;
        // Each element of the status map becomes one item, in the map's iteration order. The map's
        // key becomes the import type and its value becomes the item status, both matched to enum
        // constants by name through UiConfigDtoUtil.byName.
        progress.status = UiConfigDtoUtil.byName(ConfigurationImportStatus.class, details.getImportStatus());
        progress.detailLog = details.getDetailLog();
        List<ConfigurationImportItem> items = new ArrayList<ConfigurationImportItem>();
        for (Map.Entry<String, String> element : details.getElementStatusMap().entrySet()) {
            items.add(new ConfigurationImportItem(UiConfigDtoUtil.byName(ConfigurationImportType.class, element.getKey()),
                    UiConfigDtoUtil.byName(ConfigurationImportItemStatus.class, element.getValue())));
        }
        progress.items = items.toArray(new ConfigurationImportItem[items.size()]);
        return progress;
    }

    private IApplicationBatchImportManager getBatchImportManager() {
        return AdInjector.getBean(IApplicationBatchImportManager.class);
    }
}
