/*
 * Tests the transaction threshold service against mocked application and business transaction
 * managers. Saving passes thresholds to the business transaction manager, either for an
 * application with two flags or for a single business transaction. Reading picks one of the two
 * default transaction configurations from the application's configuration. The service is a spy
 * with its locator replaced so that its own code runs.
 */
package com.appdynamics.ui.apm.impl.config.transactionThreshold;

import com.appdynamics.ui.controllerWeb.services.UiServiceLocator;
import com.fenvetra.ee.controller.api.dto.ApplicationConfiguration;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTRequestThresholds;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransactionConfiguration;
import com.fenvetra.ee.controller.api.services.manage.IBusinessTransactionManager;
import com.fenvetra.ee.controller.api.services.model.IApplicationManager;

import org.testng.annotations.Test;

import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertSame;

/**
 * Thresholds saved for an application go to its default business transaction configuration, of
 * its background transactions when asked, which the service reads back; those of one business
 * transaction go to that transaction only.
 */
public class TransactionThresholdUiServiceImplTest {

    @Test
    public void savedThresholdsReadBackFromTheDefaultOrBackgroundConfiguration() throws Exception {
        IApplicationManager applicationManager = mock(IApplicationManager.class);
        IBusinessTransactionManager btManager = mock(IBusinessTransactionManager.class);
        UiServiceLocator locator = mock(UiServiceLocator.class);
        when(locator.getApplicationManager()).thenReturn(applicationManager);
        when(locator.getBusinessTransactionManager()).thenReturn(btManager);
        TransactionThresholdUiServiceImpl service = spy(new TransactionThresholdUiServiceImpl());
        // doReturn keeps the real locator getter from running while the spy is stubbed.
        doReturn(locator).when(service).getUIServiceLocator();

        BTRequestThresholds thresholds = new BTRequestThresholds();
        service.setRequestThresholdConfiguration(5L, thresholds, true, true);
        // The application id, the thresholds and both flags reach the manager unchanged and in the
        // same order.
        verify(btManager).setApplicationBTRequestThresholds(5L, thresholds, true, true);
        service.setBusinessTransactionObjectsRequestThresholds(9L, thresholds);
        // The single transaction id 9 is passed as a one-element array, after the thresholds.
        verify(btManager).setBusinessTransactionObjectsRequestThresholds(thresholds, new long[]{9L});

        ApplicationConfiguration configuration = new ApplicationConfiguration();
        BusinessTransactionConfiguration foreground = new BusinessTransactionConfiguration();
        BusinessTransactionConfiguration background = new BusinessTransactionConfiguration();
        configuration.setDefaultTransactionConfiguration(foreground);
        configuration.setDefaultBackgroundTransactionConfiguration(background);
        // The two defaults are distinct objects, so assertSame below shows which one the flag
        // selects.
        when(applicationManager.getApplicationConfiguration(5L)).thenReturn(configuration);
        // true picks the background default and false the foreground one, both from application
        // 5's configuration.
        assertSame(service.getTransactionThresholdConfiguration(5L, true), background);
        assertSame(service.getTransactionThresholdConfiguration(5L, false), foreground);
    }
}
