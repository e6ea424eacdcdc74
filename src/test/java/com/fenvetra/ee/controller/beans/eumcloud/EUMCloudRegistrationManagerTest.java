/*
 * Drives EUMCloudRegistrationManager.registrationForOneApp for application 7 with a mocked
 * persistor and EUM client. It checks that the app key the client issues ends up on the real
 * ApplicationManagerBean's configuration, read back through EumConfigurationUiServiceImpl. The
 * persistor's key-update callback is forwarded to that bean, which works on one in-memory
 * ApplicationEntity returned by a mocked EntityManager; that entity is the state the registration
 * and the read-back share. The test also checks the credentials and the application name sent to
 * the client.
 */
package com.fenvetra.ee.controller.beans.eumcloud;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;

import com.appdynamics.eum.client.EUMClient;
import com.appdynamics.eum.credentials.BasicAuthCredentials;
import com.appdynamics.eum.dto.registration.EUMApplicationRegistration;
import com.appdynamics.eum.dto.registration.EUMRegisteredApplication;
import com.appdynamics.ui.controllerWeb.services.UiServiceLocator;
import com.appdynamics.ui.controllerWeb.services.eum.EumConfigurationUiServiceImpl;
import com.fenvetra.ee.controller.api.dto.ApplicationConfiguration;
import com.fenvetra.ee.controller.beans.AControllerBean;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.beans.model.ApplicationManagerBean;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.ApplicationConfigurationEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.lang.reflect.Field;
import java.util.Arrays;

import javax.persistence.EntityManager;

import org.mockito.ArgumentCaptor;
import org.testng.annotations.Test;

/**
 * An EUM application registers with the EUM cloud (its client replaced here) once its account
 * holds an unexpired EUM licence key, which the persistor (the test's mock) answers; the key the
 * cloud issues is stored on the application's EUM configuration and read back as its app key.
 */
public class EUMCloudRegistrationManagerTest {

    @Test
    public void keyIssuedByTheCloudIsStoredAndReadAsTheAppKey() throws Exception {
        // The configuration is built from the default DTO, with a mocked EntityManager since
        // nothing is persisted.
        ApplicationConfigurationEntity configuration = new ApplicationConfigurationEntity();
        configuration.fromDTO(ApplicationConfiguration.getDefaultValue(), mock(EntityManager.class));
        // getDeclaredFields covers only fields declared on this class, not inherited ones. Null
        // fields fail the instanceof test and are skipped.
        for (Field child : ApplicationConfigurationEntity.class.getDeclaredFields()) {
            child.setAccessible(true);
            if (child.get(configuration) instanceof AEntity) {
                ((AEntity<?>) child.get(configuration)).setId(1L); // the id the database gives a stored configuration
            }
        }
        // The application is what entityManager.find returns for id 7, so every lookup of that id
        // shares this one entity.
        ApplicationEntity application = new ApplicationEntity();
        application.setApplicationConfiguration(configuration);
        EntityManager entityManager = mock(EntityManager.class);
        when(entityManager.find(ApplicationEntity.class, 7L)).thenReturn(application);
        // This is the real bean. Its entity manager provider and permission manager are private
        // fields of the superclasses that declare them, so they are set there by reflection.
        ApplicationManagerBean applications = new ApplicationManagerBean();
        set(AControllerBean.class, applications, "entityManagerProvider",
                (com.google.inject.Provider<EntityManager>) () -> entityManager);
        set(AControllerSessionBean.class, applications, "permissionManager", mock(IPermissionsManagerInternal.class));
        // The app info for id 7 carries the EUM account name and licence key that the credentials
        // assertion expects.
        EUMCloudRegistrationManager.IPersistor persistor = mock(EUMCloudRegistrationManager.IPersistor.class);
        when(persistor.getAppInfoByAppId(7L)).thenReturn(new EUMCloudRegistrationManager.AppInfo("shop", "shop", 7L, true, 2L, "Customer 1",
                "customer1-eum", "eum-licence-key", false, "customer1-global", true, false, "account-key", "customer1"));
        // The persistor's key update is forwarded to the real bean, so the issued key lands on the
        // shared entity rather than vanishing into the mock.
        doAnswer(call -> {
            applications.synchronousUpdateEumApplicationKey(call.getArgument(0), call.getArgument(1));
            return null;
        }).when(persistor).synchronousUpdateEumApplicationKey(anyLong(), any());
        EUMClient eumClient = mock(EUMClient.class);
        // Any credentials and request get back a registered "shop" with key "AD-AAB-XYZ" and a
        // valid account.
        when(eumClient.registerApplication(any(), any(), any()))
                .thenReturn(new EUMRegisteredApplication().withAppName("shop").withAppKey("AD-AAB-XYZ").withIsValidAccount(true));
        UiServiceLocator locator = mock(UiServiceLocator.class);
        when(locator.getApplicationManager()).thenReturn(applications);
        // A spy lets getUIServiceLocator return the mocked locator, which hands out the same
        // applications bean.
        EumConfigurationUiServiceImpl eumUi = spy(new EumConfigurationUiServiceImpl());
        doReturn(locator).when(eumUi).getUIServiceLocator();

        // The real flags singleton and the system clock are used, and the call must report
        // SUCCESS.
        assertEquals(new EUMCloudRegistrationManager(ControllerFlags.getInstance(), ClockUtils.SYSTEM_CLOCK)
                .registrationForOneApp(persistor, eumClient, 7L), EUMCloudRegistrationManager.RegistrationStatus.SUCCESS);

        // The captors record exactly what was sent to the client, for the checks below.
        ArgumentCaptor<BasicAuthCredentials> credentials = ArgumentCaptor.forClass(BasicAuthCredentials.class);
        ArgumentCaptor<EUMApplicationRegistration> request = ArgumentCaptor.forClass(EUMApplicationRegistration.class);
        verify(eumClient).registerApplication(credentials.capture(), any(), request.capture());
        // Reading the key through the UI service proves it travelled from the client through the
        // persistor and bean onto the entity.
        assertEquals(Arrays.asList(credentials.getValue().getAccountName(), credentials.getValue().getLicenseKey(),
                request.getValue().appName, eumUi.getAppKey(7L).getAppKey()),
                Arrays.asList("customer1-eum", "eum-licence-key", "shop", "AD-AAB-XYZ"));
    }

    /**
     * owner is the class that declares the field, which may be a superclass of target's class.
     */
    private static void set(Class<?> owner, Object target, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
