/*
 * Tests DashboardManagerBean.updateDashboard through an anonymous subclass. The subclass grants
 * every permission, returns one mocked entity as the loaded dashboard and another as the result of
 * the update. The final check proves the dto's XML content is written onto the entity the update
 * returns.
 */
package com.appdynamics.platform.dashboard;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import com.appdynamics.platform.dashboard.entity.DashboardEntity;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.dashboard.Dashboard;

import org.testng.annotations.Test;

public class DashboardManagerBeanTest {

    /**
     * Updating a stored dashboard writes the dto onto the stored entity, not only onto a loaded copy.
     */
    @Test
    public void updateOfStoredDashboardUpdatesTheEntityFromTheDto() throws Exception {
        DashboardEntity loaded = mock(DashboardEntity.class);
        DashboardEntity updated = mock(DashboardEntity.class);
        // Overriding these protected hooks skips permission checks and persistence, so only
        // updateDashboard's own steps run.
        DashboardManagerBean bean = new DashboardManagerBean() {
            @Override
            protected boolean checkPermission(EntityDefinition affectedEntity, PermissionAction action,
                    boolean throwExceptionOnPermissionDenied) {
                return true;
            }

            @Override
            protected DashboardEntity getConfigEntity(long id, EntityType permissionChecksEntityType) {
                return loaded;
            }

            @Override
            protected DashboardEntity updateConfigEntity(Dashboard object) {
                return updated;
            }
        };
        Dashboard dto = new Dashboard();
        dto.setId(5L);

        bean.updateDashboard(dto);

        // Checked on the entity updateConfigEntity returns, not on the loaded one; writing only
        // onto the loaded entity fails this verification.
        verify(updated).updateXMLContent(dto);
    }
}
