/*
 * Converts the object instance tracker and custom cache configurations of a tier between the
 * controller's DTOs and the UI's objects, and passes reads and writes to the internal memory
 * configuration manager. Each write runs toDto, calls the manager, and converts the returned DTO
 * back with toUi, while reads convert each fetched DTO. Nested POJO class and method definitions,
 * and match conditions, are converted by UiConfigDtoUtil, so their null handling is whatever that
 * helper does. The manager is looked up from the injector on every call, and the class keeps no
 * state between calls.
 */
package com.appdynamics.ui.apm.impl.config.memoryManagement;

import com.appdynamics.ui.api.apm.config.memoryManagement.MemoryConfigurationUiService;
import com.appdynamics.ui.api.apm.config.shared.UiCustomCacheConfiguration;
import com.appdynamics.ui.api.apm.config.shared.UiInstanceTrackerConfiguration;
import com.appdynamics.ui.api.apm.config.shared.UiMethodInvocationDataMatchCondition;
import com.appdynamics.ui.apm.impl.util.UiConfigDtoUtil;
import com.appdynamics.ui.common.impl.injector.AdInjector;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.dto.memory.CustomCacheConfiguration;
import com.fenvetra.ee.controller.api.dto.memory.InstanceTrackerConfiguration;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MethodInvocationDataMatchCondition;
import com.fenvetra.ee.controller.beans.model.IMemoryConfigurationManagerInternal;

import java.util.List;

/**
 * The object instance trackers and custom caches of a tier, as the UI edits them.
 */
public class MemoryConfigurationUiServiceImpl extends AUiService implements MemoryConfigurationUiService {

    @Override
    public UiInstanceTrackerConfiguration[] getAllInstanceTrackerConfigurations(long tierId) throws Exception {
        // The result has the same length and order as the manager's array, with one UI object per
        // DTO.
        InstanceTrackerConfiguration[] configs = getMemoryConfigurationManager().getAllInstanceTrackerConfigurations(tierId);
        UiInstanceTrackerConfiguration[] uis = new UiInstanceTrackerConfiguration[configs.length];
        for (int i = 0; i < configs.length; i++) {
            uis[i] = toUi(configs[i]);
        }
        return uis;
    }

    @Override
    public UiInstanceTrackerConfiguration getInstanceTrackerConfiguration(long configId) throws Exception {
        // Single lookups are by configuration id alone, while listings are by tier id.
        return toUi(getMemoryConfigurationManager().getInstanceTrackerConfigurationById(configId));
    }

    @Override
    public UiInstanceTrackerConfiguration createInstanceTrackerConfiguration(UiInstanceTrackerConfiguration instanceTrackerConfiguration) throws Exception {
        // The returned object is built from the manager's reply, not from the input that was sent.
        return toUi(getMemoryConfigurationManager().createInstanceTrackerConfiguration(toDto(instanceTrackerConfiguration)));
    }

    @Override
    public UiInstanceTrackerConfiguration updateInstanceTrackerConfiguration(UiInstanceTrackerConfiguration instanceTrackerConfiguration) throws Exception {
        // An update sends the full converted configuration, id included, and returns the manager's
        // version of it.
        return toUi(getMemoryConfigurationManager().updateInstanceTrackerConfiguration(toDto(instanceTrackerConfiguration)));
    }

    @Override
    public void deleteInstanceTrackerConfiguration(long configId) throws Exception {
        getMemoryConfigurationManager().deleteInstanceTrackerConfiguration(configId);
    }

    @Override
    public UiCustomCacheConfiguration[] getAllCustomCacheConfigurations(long tierId) throws Exception {
        // Custom caches are listed per tier and converted item by item, exactly as trackers are.
        CustomCacheConfiguration[] configs = getMemoryConfigurationManager().getAllCustomCacheConfigurations(tierId);
        UiCustomCacheConfiguration[] uis = new UiCustomCacheConfiguration[configs.length];
        for (int i = 0; i < configs.length; i++) {
            uis[i] = toUi(configs[i]);
        }
        return uis;
    }

    @Override
    public UiCustomCacheConfiguration getCustomCacheConfiguration(long configId) throws Exception {
        return toUi(getMemoryConfigurationManager().getCustomCacheConfigurationById(configId));
    }

    @Override
    public UiCustomCacheConfiguration createCustomCacheConfiguration(UiCustomCacheConfiguration customCacheConfiguration) throws Exception {
        return toUi(getMemoryConfigurationManager().createCustomCacheConfiguration(toDto(customCacheConfiguration)));
    }

    @Override
    public UiCustomCacheConfiguration updateCustomCacheConfiguration(UiCustomCacheConfiguration customCacheConfiguration) throws Exception {
        return toUi(getMemoryConfigurationManager().updateCustomCacheConfiguration(toDto(customCacheConfiguration)));
    }

    @Override
    public void deleteCustomCacheConfiguration(long configId) throws Exception {
        getMemoryConfigurationManager().deleteCustomCacheConfiguration(configId);
    }

    /**
     * These two methods are thin wrappers over UiConfigDtoUtil, offered as service methods;
     * neither of them touches the manager.
     */
    @Override
    public MethodInvocationDataMatchCondition[] convertUiMidmcsToMidmcs(List<UiMethodInvocationDataMatchCondition> uiMethodInvocationDataMatchConditions)
            throws Exception {
        return UiConfigDtoUtil.toMatchConditions(uiMethodInvocationDataMatchConditions);
    }

    @Override
    public List<UiMethodInvocationDataMatchCondition> convertMidmcsToUiMidmcs(MethodInvocationDataMatchCondition[] methodInvocationDataMatchConditions)
            throws Exception {
        return UiConfigDtoUtil.toUiMatchConditions(methodInvocationDataMatchConditions);
    }

    /**
     * Tracker fields are copied one for one, and the POJO class definition is the only nested
     * value, converted through UiConfigDtoUtil. The UI's isNameUnique, isDumpObjectContents and
     * isTrackObjectCreators fields come from the DTO's matching boolean getters.
     */
    private static UiInstanceTrackerConfiguration toUi(InstanceTrackerConfiguration config) {
        UiInstanceTrackerConfiguration ui = new UiInstanceTrackerConfiguration();
        ui.id = config.getId();
        ui.applicationComponentId = config.getApplicationComponentId();
        ui.name = config.getName();
        ui.isNameUnique = config.isNameUnique();
        ui.enabled = config.isEnabled();
        ui.pojoClass = UiConfigDtoUtil.toUiPojoObjectConfiguration(config.getPojoClass());
        ui.trackingPeriodInMinutes = config.getTrackingPeriodInMinutes();
        ui.isDumpObjectContents = config.isDumpObjectContents();
        ui.isTrackObjectCreators = config.isTrackObjectCreators();
        return ui;
    }

    /**
     * The inverse of the tracker toUi: every field it reads is written back here. A field added to
     * one side must be added to both, or it is lost when a configuration makes the round trip
     * through update.
     */
    private static InstanceTrackerConfiguration toDto(UiInstanceTrackerConfiguration ui) {
        InstanceTrackerConfiguration config = new InstanceTrackerConfiguration();
        config.setId(ui.id);
        config.setApplicationComponentId(ui.applicationComponentId);
        config.setName(ui.name);
        config.setNameUnique(ui.isNameUnique);
        config.setEnabled(ui.enabled);
        config.setPojoClass(UiConfigDtoUtil.toPojoObjectConfiguration(ui.pojoClass));
        config.setTrackingPeriodInMinutes(ui.trackingPeriodInMinutes);
        config.setDumpObjectContents(ui.isDumpObjectContents);
        config.setTrackObjectCreators(ui.isTrackObjectCreators);
        return config;
    }

    /**
     * The cache object, the lists of get and set methods, and the single element count method are
     * each converted by their own UiConfigDtoUtil helper, while the hit/miss flag is copied as a
     * plain boolean.
     */
    private static UiCustomCacheConfiguration toUi(CustomCacheConfiguration config) {
        UiCustomCacheConfiguration ui = new UiCustomCacheConfiguration();
        ui.id = config.getId();
        ui.applicationComponentId = config.getApplicationComponentId();
        ui.name = config.getName();
        ui.enabled = config.isEnabled();
        ui.cacheObject = UiConfigDtoUtil.toUiPojoObjectConfiguration(config.getCacheObject());
        ui.getFromCacheMethods = UiConfigDtoUtil.toUiPojoMethodDefinitions(config.getGetFromCacheMethods());
        ui.setToCacheMethods = UiConfigDtoUtil.toUiPojoMethodDefinitions(config.getSetToCacheMethods());
        ui.useGetMethodResponseForHitMissCalculation = config.isUseGetMethodResponseForHitMissCalculation();
        ui.elementCountMethod = UiConfigDtoUtil.toUiPojoMethodDefinition(config.getElementCountMethod());
        return ui;
    }

    /**
     * Mirrors the cache toUi field for field. As with trackers, a field handled on only one side
     * would be dropped when a configuration is updated.
     */
    private static CustomCacheConfiguration toDto(UiCustomCacheConfiguration ui) {
        CustomCacheConfiguration config = new CustomCacheConfiguration();
        config.setId(ui.id);
        config.setApplicationComponentId(ui.applicationComponentId);
        config.setName(ui.name);
        config.setEnabled(ui.enabled);
        config.setCacheObject(UiConfigDtoUtil.toPojoObjectConfiguration(ui.cacheObject));
        config.setGetFromCacheMethods(UiConfigDtoUtil.toPojoMethodDefinitions(ui.getFromCacheMethods));
        config.setSetToCacheMethods(UiConfigDtoUtil.toPojoMethodDefinitions(ui.setToCacheMethods));
        config.setUseGetMethodResponseForHitMissCalculation(ui.useGetMethodResponseForHitMissCalculation);
        config.setElementCountMethod(UiConfigDtoUtil.toPojoMethodDefinition(ui.elementCountMethod));
        return config;
    }

    private IMemoryConfigurationManagerInternal getMemoryConfigurationManager() {
        // The internal manager interface is requested from the injector rather than through the UI
        // service locator.
        return AdInjector.getBean(IMemoryConfigurationManagerInternal.class);
    }
}
