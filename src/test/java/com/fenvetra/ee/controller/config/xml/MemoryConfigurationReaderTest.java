/*
 * Imports a tier's cache-configuration XML with MemoryConfigurationReader and checks what it sends
 * to the memory configuration manager: the stored configuration's id, the component's id and both
 * flags from the XML. The manager is a mock reached through a mocked Context set in ContextImpl,
 * next to a Guice injector of mocks. Both are process-wide and are restored after each test.
 */
package com.fenvetra.ee.controller.config.xml;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;

import com.appdynamics.apm.bt.api.BtService;
import com.appdynamics.baselines.metadata.api.MetricBaselineService;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.platform.apm.service.backend.BackendService;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.memory.CacheConfiguration;
import com.fenvetra.ee.controller.api.services.manage.IMachineInstanceManager;
import com.fenvetra.ee.controller.beans.Context;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.model.IMemoryConfigurationManagerInternal;
import com.fenvetra.ee.util.xml.XMLParseUtility;
import com.google.inject.Guice;

import java.util.Arrays;
import java.util.HashMap;

import org.mockito.ArgumentCaptor;
import org.testng.annotations.AfterMethod;
import org.testng.annotations.Test;

/**
 * Importing a component stores the cache settings its file holds.
 */
public class MemoryConfigurationReaderTest {

    /**
     * Keeps the real Context so cleanUp can restore it.
     */
    private Context context;

    @AfterMethod
    public void cleanUp() {
        GuiceEJBInjectorHolder.resetInjector();
        ContextImpl.setInstance(context);
    }

    @Test
    public void importedCacheConfigurationIsStored() throws Exception {
        GuiceEJBInjectorHolder.initializeInjector(Guice.createInjector(binder -> {
            binder.bind(IMachineInstanceManager.class).toInstance(mock(IMachineInstanceManager.class));
            binder.bind(BtService.class).toInstance(mock(BtService.class));
            binder.bind(MetricBaselineService.class).toInstance(mock(MetricBaselineService.class));
            binder.bind(IMetadataCache.class).toInstance(mock(IMetadataCache.class));
            binder.bind(BackendService.class).toInstance(mock(BackendService.class));
        }));
        context = ContextImpl.getInstance();
        Context mockContext = mock(Context.class);
        IMemoryConfigurationManagerInternal memoryManager = mock(IMemoryConfigurationManagerInternal.class);
        when(mockContext.getGlobalBeanInstance(IMemoryConfigurationManagerInternal.class)).thenReturn(memoryManager);
        ContextImpl.setInstance(mockContext);
        MemoryConfigurationReader reader = new MemoryConfigurationReader(null, null, new HashMap<>(), null, null);
        // The stored configuration starts from the defaults with id 3, so an update that carries
        // any other id fails the assertion below.
        CacheConfiguration stored = CacheConfiguration.getDefaultConfiguration();
        stored.setId(3L);
        // Returned only for component id 7, the id the component is given below.
        when(memoryManager.getCacheConfiguration(7L)).thenReturn(stored);
        ApplicationComponent component = new ApplicationComponent();
        component.setId(7L);

        // Both flags in the XML are true, so the expected values in the assertion come from the
        // XML.
        reader.onConfigObjectImport(XMLParseUtility.getXmlDocumentFromString("<application-component><cache-configuration>"
                + "<disable-cache-monitoring>true</disable-cache-monitoring>"
                + "<disable-standard-cache-frameworks>true</disable-standard-cache-frameworks>"
                + "</cache-configuration></application-component>").getDocumentElement(), component, null);

        ArgumentCaptor<CacheConfiguration> updated = ArgumentCaptor.forClass(CacheConfiguration.class);
        // Requires exactly one updateCacheConfiguration call and captures its argument.
        verify(memoryManager).updateCacheConfiguration(updated.capture());
        // Comparing lists reports all four values at once when any of them differs: id 3,
        // component 7 and both flags true.
        assertEquals(Arrays.asList(updated.getValue().getId(), updated.getValue().getApplicationComponentId(),
                updated.getValue().isDisableCacheMonitoring(), updated.getValue().isDisableStandardCacheFrameworks()),
                Arrays.asList(3L, 7L, true, true));
    }
}
