/*
 * Builds one row of a service endpoint list from a diagnostic data record. It copies the record's
 * id, name and component id, and takes the type from the record's metadata pairs. A second
 * constructor also attaches a performance summary. No constructor fills in the component name, so
 * it stays null until its setter is called.
 */
package com.appdynamics.ui.api.apm.serviceEndpoint;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticData;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.serviceendpoint.ServiceEndpointPerformanceSummary;

@UiCodeGen
@TSCodeGen(exclude = true)
public class ServiceEndpointListEntry {

    private long id;
    private String name;
    private String type;
    private long applicationComponentId;
    private String applicationComponentName;


    /**
     * Protected, unlike the other fields, and null when the entry is built with the one-argument
     * constructor.
     */
    protected ServiceEndpointPerformanceSummary performanceSummary;

    /**
     * Scans the metadata pairs in order and uses the value of the first pair named SUB_TYPE as the
     * type; the break means any later SUB_TYPE pairs are ignored. If the metadata is null or has
     * no such pair, type stays null. The name match is exact and case-sensitive.
     */
    public ServiceEndpointListEntry(ApplicationDiagnosticData serviceEndpointData) {
        this.setId(serviceEndpointData.getId());
        this.setName(serviceEndpointData.getName());
        this.setApplicationComponentId(serviceEndpointData.getApplicationComponentId());
        NameValuePair[] metaInfo = serviceEndpointData.getMetaInfo();
        if (metaInfo != null) {
            for(NameValuePair nameValuePair : metaInfo) {
                if (nameValuePair.getName().equals("SUB_TYPE")) {
                    this.setType(nameValuePair.getValue());
                    break;
                }
            }
        }
    }

    public ServiceEndpointListEntry(ApplicationDiagnosticData serviceEndpointData, ServiceEndpointPerformanceSummary performanceSummary) {
        // Runs the one-argument constructor first, so id, name, component id and type are set
        // before the summary is attached.
        this(serviceEndpointData);
        this.setPerformanceSummary(performanceSummary);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ServiceEndpointPerformanceSummary getPerformanceSummary() {
        return performanceSummary;
    }

    public void setPerformanceSummary(ServiceEndpointPerformanceSummary performanceSummary) {
        this.performanceSummary = performanceSummary;
    }

    public long getApplicationComponentId() {
        return applicationComponentId;
    }

    public void setApplicationComponentId(long applicationComponentId) {
        this.applicationComponentId = applicationComponentId;
    }

    public String getApplicationComponentName() {
        return applicationComponentName;
    }

    public void setApplicationComponentName(String applicationComponentName) {
        this.applicationComponentName = applicationComponentName;
    }
}
