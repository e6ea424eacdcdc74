/*
 * Tests CustomDashboardTemplateImporter.createNewEntity for a template that references a tier its
 * application does not have. Application "app" exists with id 1, but the component manager mock
 * holds no tiers, so the tier lookup finds nothing. The importer records the template's tier as a
 * missing associated entity on the new dashboard instead of failing.
 */
package com.appdynamics.platform.dashboard;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;

import com.appdynamics.platform.dashboard.entity.CustomDashboardEntity;
import com.appdynamics.platform.dashboard.template.CustomDashboardTemplate;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.beans.model.IAccountManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.config.xml.CustomDashboardImportExportResult;
import com.fenvetra.ee.controller.config.xml.ILoggerWrapper;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.importexport.model.shared.EntityUniqueIdentifierTemplate;

import java.util.Collections;

import org.testng.annotations.Test;

public class CustomDashboardTemplateImporterTest {

    /**
     * An associated tier that its application does not have is kept as a missing associated entity.
     */
    @Test
    public void associatedEntityNotFoundInItsApplicationIsRecordedAsMissing() throws Exception {
        IApplicationManagerInternal appMgr = mock(IApplicationManagerInternal.class);
        ApplicationEntity app = new ApplicationEntity();
        app.setId(1L);
        // Application "app" resolves to id 1, so the tier lookup gets as far as searching inside
        // that application.
        when(appMgr.getApplicationEntityByName("app")).thenReturn(app);
        CustomDashboardServiceInternal dashboardMgr = mock(CustomDashboardServiceInternal.class);
        // The unique name is "dashboard" itself, so the template's name needs no suffix.
        when(dashboardMgr.getUniqueDashboardName("dashboard")).thenReturn("dashboard");
        // Only the dashboard service, application manager, component manager, account manager,
        // logger and result are supplied; the many nulls are collaborators this path is expected
        // not to touch.
        CustomDashboardTemplateImporter importer = new CustomDashboardTemplateImporter(true, false,
                EntityType.APPLICATION_COMPONENT, dashboardMgr, appMgr,
                mock(IApplicationComponentManagerInternal.class), null, null, null, null, null, null,
                mock(IAccountManagerInternal.class), null, null, null, null, null, mock(ILoggerWrapper.class),
                new CustomDashboardImportExportResult(), null, null, null, null, null, null, null, null);
        EntityUniqueIdentifierTemplate tier = new EntityUniqueIdentifierTemplate();
        tier.setApplicationName("app");
        tier.setEntityType(EntityType.APPLICATION_COMPONENT);
        tier.setEntityName("tier");
        CustomDashboardTemplate template = new CustomDashboardTemplate();
        template.setName("dashboard");
        template.setTemplateEntityType(EntityType.APPLICATION_COMPONENT);
        template.setAssociatedEntityTemplates(Collections.singletonList(tier));

        // The component manager mock returns Mockito defaults, so tier "tier" is not found in
        // application 1.
        CustomDashboardEntity dashboard = importer.createNewEntity(template);

        // Exactly one missing entity, and it is the template's tier.
        assertEquals(dashboard.getMissingAssociatedEntities().size(), 1);
        assertEquals(dashboard.getMissingAssociatedEntities().get(0).getEntityName(), "tier");
    }
}
