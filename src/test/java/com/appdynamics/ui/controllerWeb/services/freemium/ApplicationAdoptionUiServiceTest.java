/*
 * Checks the status ApplicationAdoptionUiService reports when registering new mobile applications
 * with the EUM cloud fails. The cloud manager mock throws on registration, while the EUM
 * applications service mock already reports mobile application 7 for server application 2. Both
 * mocks are reached through an overridden locator.
 */
package com.appdynamics.ui.controllerWeb.services.freemium;

import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;

import com.appdynamics.ui.controllerWeb.dto.adoption.ApplicationAdoptionIndex;
import com.appdynamics.ui.controllerWeb.dto.adoption.ApplicationAdoptionStatus;
import com.appdynamics.ui.controllerWeb.services.UiServiceLocator;
import com.appdynamics.ui.controllerWeb.services.eum.common.EUMApplicationsUiService;
import com.fenvetra.ee.controller.api.dto.MobileApplication;
import com.fenvetra.ee.controller.beans.eumcloud.IEUMCloudManagerInternal;
import com.fenvetra.ee.controller.beans.eumcloud.UserFriendlyServerException;

import org.testng.annotations.Test;

/**
 * The adoption status of a server application's mobile applications.
 */
public class ApplicationAdoptionUiServiceTest {

    /**
     * A failed registration is answered as such, even when the application already has a mobile
     * application the caller does not know.
     */
    @Test
    public void aFailedRegistrationIsReported() throws Exception {
        IEUMCloudManagerInternal cloudManager = mock(IEUMCloudManagerInternal.class);
        // Every registration attempt throws UserFriendlyServerException.
        doThrow(new UserFriendlyServerException("unavailable")).when(cloudManager).registerNewMobileApplications();
        MobileApplication added = new MobileApplication();
        added.setId(7L);
        EUMApplicationsUiService eumApplications = mock(EUMApplicationsUiService.class);
        // Server application 2 already has mobile app 7, while the caller passes an empty array
        // below. The service could therefore see an app it was not told about, but the failed
        // registration must still be reported.
        when(eumApplications.getMobileAppsForApp(2L)).thenReturn(new MobileApplication[] {added});
        UiServiceLocator locator = mock(UiServiceLocator.class);
        when(locator.getEUMCloudManager()).thenReturn(cloudManager);
        when(locator.getEumApplicationsUiService()).thenReturn(eumApplications);
        ApplicationAdoptionUiService service = new ApplicationAdoptionUiService() {
            @Override
            public UiServiceLocator getUIServiceLocator() {
                return locator;
            }
        };

        // The empty array is the set of mobile applications the caller knows.
        ApplicationAdoptionIndex index = service.getApplicationAdoptionIndexForEUMApplication(new MobileApplication[0], 2L);

        assertEquals(index.getApplicationAdoptionStatus(), ApplicationAdoptionStatus.APPLICATION_REGISTRATION_FAILED);
        // No application id is reported (-1), rather than 7.
        assertEquals(index.getApplicationId(), -1L);
    }
}
