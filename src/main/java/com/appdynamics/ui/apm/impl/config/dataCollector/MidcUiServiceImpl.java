/*
 * Serves method invocation data collectors in two shapes: the controller's POJODataGathererConfig,
 * passed through as is, and UiPojoDataGathererConfig, whose public fields toUi and toDto copy to
 * and from the controller form, with UiConfigDtoUtil converting the method definition and the
 * per-value gatherers. Every call to the data gatherer config manager goes through a manager
 * fetched from the injector at that moment. Business transaction ids arrive either as arrays,
 * where null means none, or as a comma-separated string read by parseIds. Those two helpers are
 * package-private and static, and the HTTP collector service in this package calls them too.
 * Whether analytics is enabled is read from the UI manager.
 */
package com.appdynamics.ui.apm.impl.config.dataCollector;

import com.appdynamics.ui.api.apm.config.dataCollector.CreatePojoDataGathererConfigRequest;
import com.appdynamics.ui.api.apm.config.dataCollector.CreatePojoDataGathererConfigRequestUi;
import com.appdynamics.ui.api.apm.config.dataCollector.MidcUiService;
import com.appdynamics.ui.api.apm.config.dataCollector.UiPojoDataGathererConfig;
import com.appdynamics.ui.apm.impl.util.UiConfigDtoUtil;
import com.appdynamics.ui.common.impl.injector.AdInjector;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ADataGathererConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.POJODataGathererConfig;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.ObjectAlreadyExistsException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IDataGathererConfigManager;

/**
 * The method invocation data collectors of an application, in the controller's form and in the
 * UI's, and the business transactions they apply to.
 */
public class MidcUiServiceImpl extends AUiService implements MidcUiService {

    @Override
    public POJODataGathererConfig getPOJODataGathererConfigById(long configId) throws ServerException {
        return getDataGathererConfigManager().getPOJODataGathererConfigById(configId);
    }

    @Override
    public UiPojoDataGathererConfig getUiPojoDataGathererConfigById(long configId) throws ServerException {
        // Same lookup as the method above, converted to the UI shape; if the manager returns null,
        // toUi returns null too.
        return toUi(getDataGathererConfigManager().getPOJODataGathererConfigById(configId));
    }

    @Override
    public POJODataGathererConfig createPojoDataGathererConfig(CreatePojoDataGathererConfigRequest request)
            throws ObjectAlreadyExistsException, IllegalObjectStateException, ServerException {
        // Null transaction ids become an empty array before the manager sees them.
        return getDataGathererConfigManager().createPOJODataGathererConfig(request.getPojoDataGathererConfig(),
                orEmpty(request.getBusinessTransactionIds()));
    }

    @Override
    public POJODataGathererConfig createPojoDataGathererConfigUi(CreatePojoDataGathererConfigRequestUi request) throws ServerException {
        // The UI config is converted first; a null id or application id is sent as 0.
        return getDataGathererConfigManager().createPOJODataGathererConfig(toDto(request.getUiPojoDataGathererConfig()),
                orEmpty(request.getBusinessTransactionIds()));
    }

    @Override
    public POJODataGathererConfig updatePojoDataGathererConfig(POJODataGathererConfig dataGathererConfig)
            throws ObjectAlreadyExistsException, IllegalObjectStateException, ServerException {
        return getDataGathererConfigManager().updatePOJODataGathererConfig(dataGathererConfig);
    }

    @Override
    public POJODataGathererConfig updatePojoDataGathererConfigUi(UiPojoDataGathererConfig request) throws ServerException {
        // Fields that toDto does not copy keep the values a freshly constructed
        // POJODataGathererConfig has, since nothing is read from the stored config here.
        return getDataGathererConfigManager().updatePOJODataGathererConfig(toDto(request));
    }

    @Override
    public void applyDataGathererConfigToBusinessTransactions(long configId, String btIds) throws ObjectNotFoundException, ServerException {
        // The ids come as a comma-separated string and are parsed by parseIds.
        getDataGathererConfigManager().applyDataGathererConfigToBusinessTransactions(configId, parseIds(btIds));
    }

    @Override
    public void removeDataGathererConfigFromBusinessTransactions(long configId, String btIds) throws ObjectNotFoundException, ServerException {
        getDataGathererConfigManager().removeDataGathererConfigFromBusinessTransactions(configId, parseIds(btIds));
    }

    @Override
    public ADataGathererConfig[] getAllDataGathererConfigs(long appId) throws ServerException {
        return getDataGathererConfigManager().getAllDataGathererConfigs(appId);
    }

    @Override
    public void deleteDataGathererConfig(long configId) throws ObjectNotFoundException, ServerException {
        getDataGathererConfigManager().deleteDataGathererConfig(configId);
    }

    @Override
    public void deleteDataGathererConfigs(long[] configIds) throws ObjectNotFoundException, ServerException {
        // A null array deletes nothing; otherwise ids are deleted in order, one call each, and an
        // exception stops the remaining ones.
        for (long configId : orEmpty(configIds)) {
            getDataGathererConfigManager().deleteDataGathererConfig(configId);
        }
    }

    @Override
    public boolean isAnalyticsEnabled() throws ServerException {
        return getUIServiceLocator().getUIManager().isAnalyticsEnabled();
    }

    /**
     * The business transaction ids of a path segment, separated by commas.
     */
    static long[] parseIds(String ids) {
        // Null, empty or blank input means no ids, so "  " gives an empty array.
        if (ids == null || ids.trim().isEmpty()) {
            return new long[0];
        }
        // split drops trailing empty parts, so "4,9," gives [4, 9], but an empty part at the start
        // or in the middle, as in "4,,9", reaches parseLong as "" and throws
        // NumberFormatException.
        String[] parts = ids.split(",");
        long[] result = new long[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // Spaces around each id are trimmed, so "4, 9" parses to 4 and 9; any other
            // non-numeric text throws.
            result[i] = Long.parseLong(parts[i].trim());
        }
        return result;
    }

    static long[] orEmpty(long[] ids) {
        // A non-null array is returned itself, not copied.
        return ids == null ? new long[0] : ids;
    }

    private static UiPojoDataGathererConfig toUi(POJODataGathererConfig config) {
        // A null from the manager stays null.
        if (config == null) {
            return null;
        }
        UiPojoDataGathererConfig ui = new UiPojoDataGathererConfig();
        ui.id = config.getId();
        ui.name = config.getName();
        ui.applicationId = config.getApplicationId();
        ui.enabledForApm = config.isEnabledForApm();
        ui.enabledForAnalytics = config.isEnabledForAnalytics();
        ui.attachToNewDiscoveredBTs = config.isAttachToNewDiscoveredBTs();
        ui.pojoMethodDefinition = UiConfigDtoUtil.toUiPojoMethodDefinition(config.getDefinition());
        ui.methodInvocationDataGathererConfigs = UiConfigDtoUtil.toUiMethodInvocationDataGathererConfigs(config.getMethodDataGathererConfigs());
        return ui;
    }

    private static POJODataGathererConfig toDto(UiPojoDataGathererConfig ui) {
        POJODataGathererConfig config = new POJODataGathererConfig();
        // A null id or application id on the UI side is sent as 0.
        config.setId(ui.id == null ? 0 : ui.id);
        config.setName(ui.name);
        config.setApplicationId(ui.applicationId == null ? 0 : ui.applicationId);
        config.setEnabledForApm(ui.enabledForApm);
        config.setEnabledForAnalytics(ui.enabledForAnalytics);
        config.setAttachToNewDiscoveredBTs(ui.attachToNewDiscoveredBTs);
        // UiConfigDtoUtil converts the method definition and the per-value gatherers back, the
        // reverse of the conversions in toUi.
        config.setDefinition(UiConfigDtoUtil.toPojoMethodDefinition(ui.pojoMethodDefinition));
        config.setMethodDataGathererConfigs(UiConfigDtoUtil.toMethodInvocationDataGathererConfigs(ui.methodInvocationDataGathererConfigs));
        return config;
    }

    private IDataGathererConfigManager getDataGathererConfigManager() {
        // Looked up on each call rather than cached.
        return AdInjector.getBean(IDataGathererConfigManager.class);
    }
}
