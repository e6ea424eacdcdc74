/*
 * Holds a service endpoint list view in the context of one application: the row array and the
 * application component the rows belong to, on top of the application view data it extends. It has
 * only plain accessors.
 */
package com.appdynamics.ui.api.apm.serviceEndpoint;

import com.appdynamics.ui.api.apm.app.AApplicationViewData;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;

@UiCodeGen
@TSCodeGen(exclude = true)
public class ServiceEndpointListViewData extends AApplicationViewData {

    private ServiceEndpointListEntry[] serviceEndpointListEntries;
    private ApplicationComponent applicationComponent;

    /**
     * Sets nothing, so both fields stay null until their setters are called.
     */
    public ServiceEndpointListViewData() {

    }

    public ServiceEndpointListEntry[] getServiceEndpointListEntries() {
        return this.serviceEndpointListEntries;
    }

    public void setServiceEndpointListEntries(ServiceEndpointListEntry[] serviceEndpointListEntries) {
        this.serviceEndpointListEntries = serviceEndpointListEntries;
    }

    public ApplicationComponent getApplicationComponent() {
        return applicationComponent;
    }

    public void setApplicationComponent(ApplicationComponent applicationComponent) {
        this.applicationComponent = applicationComponent;
    }
}
