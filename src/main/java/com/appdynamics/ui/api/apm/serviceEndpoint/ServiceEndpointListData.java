/*
 * Carries the data for a service endpoint list view: the entry rows plus the application entity,
 * component and component info they belong to, on top of the entity list view data it extends. It
 * only stores values through plain accessors and adds no logic of its own.
 */
package com.appdynamics.ui.api.apm.serviceEndpoint;

import com.appdynamics.ui.api.apm.app.ApplicationComponentInfo;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.common.api.entity.EntityBasedListViewData;
import com.appdynamics.ui.common.api.entity.UiEntity;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;

@UiCodeGen
@TSCodeGen(exclude = true)
public class ServiceEndpointListData extends EntityBasedListViewData {

    /**
     * The setter stores the caller's array reference, so later changes made to that array show up
     * here.
     */
    private ServiceEndpointListEntry[] serviceEndpointListEntries;
    /**
     * Public, and also behind a getter and setter, so direct field access and the accessors have
     * the same effect.
     */
    public UiEntity applicationEntity;
    private ApplicationComponent applicationComponent;
    /**
     * Reached through getApplicationComponentInfo and setApplicationComponentInfo, whose names
     * lack the s that this field name has.
     */
    private ApplicationComponentInfo applicationComponentsInfo;

    public ApplicationComponent getApplicationComponent() {
        return applicationComponent;
    }

    public void setApplicationComponent(ApplicationComponent applicationComponent) {
        this.applicationComponent = applicationComponent;
    }

    public ServiceEndpointListEntry[] getServiceEndpointListEntries() {
        return this.serviceEndpointListEntries;
    }

    public void setServiceEndpointListEntries(ServiceEndpointListEntry[] serviceEndpointListEntries) {
        this.serviceEndpointListEntries = serviceEndpointListEntries;
    }

    public ApplicationComponentInfo getApplicationComponentInfo() {
        return applicationComponentsInfo;
    }

    public void setApplicationComponentInfo(ApplicationComponentInfo applicationComponentsInfo) {
        this.applicationComponentsInfo = applicationComponentsInfo;
    }

    public UiEntity getApplicationEntity() {
        return this.applicationEntity;
    }

    public void setApplicationEntity(UiEntity applicationEntity) {
        this.applicationEntity = applicationEntity;
    }
}
