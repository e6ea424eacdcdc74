/*
 * Checks that createMdsEntity sends a controller application to the application resource and
 * records a mapping from the controller id to the id in the resource's reply. The loader gives the
 * MDS account for application 5. The resource mock answers with an application whose object
 * reference carries "service-guid", and the test then verifies the mapping mock.
 */
package com.appdynamics.controller.mds.topology.impl;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.appdynamics.controller.mds.base.MdsMappingRowManager;
import com.appdynamics.controller.mds.topology.ApplicationEntityLoader;
import com.appdynamics.modules.apm.topology.dto.Model;
import com.appdynamics.modules.apm.topology.service.ApplicationResource;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.Application;

import org.testng.annotations.Test;

/**
 * A controller application written to the metadata service is mapped to the application the
 * service made, whose id the service chose.
 */
public class MdsApplicationDualWriteResourceImplTest {

    @Test
    public void newApplicationIsMappedToTheIdTheMetadataServiceGaveIt() {
        ApplicationResource applicationResource = mock(ApplicationResource.class);
        MdsMappingRowManager mappings = mock(MdsMappingRowManager.class);
        ApplicationEntityLoader loader = mock(ApplicationEntityLoader.class);
        // The loader is keyed by the controller application id, 5, the same id the mapping is
        // expected under.
        when(loader.getMdsAccountIdForEntity(5L)).thenReturn("account-guid");
        // any() accepts whatever request the implementation builds; only the reply matters here,
        // since its reference id is the GUID the mapping must record.
        when(applicationResource.create(any())).thenReturn(Model.Application.newBuilder()
                .setObjectReference(CommonModel.ObjectReference.newBuilder().setId("service-guid").setAccountId("account-guid"))
                .setName("app1").build());
        Application application = new Application();
        application.setId(5L);
        application.setName("app1");

        new MdsApplicationDualWriteResourceImpl(mock(RequestContextSessionService.class), mappings, applicationResource, loader)
                .createMdsEntity(application);

        // eq("service-guid") makes the test fail if the mapping used a locally made id instead of
        // the reply's; the final argument is left unchecked.
        verify(mappings).setMdsGuidForEntity(eq(EntityType.APPLICATION), eq(5L), eq("account-guid"), eq("service-guid"), any());
    }
}
