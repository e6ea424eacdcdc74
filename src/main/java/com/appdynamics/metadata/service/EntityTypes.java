/*
 * Enumerates the entity kinds offered for selection, pairing each with a string id, a display name
 * and a controller EntityType, and maps each kind to its list of measurement types.
 */
package com.appdynamics.metadata.service;

import com.fenvetra.ee.controller.api.constants.EntityType;

import java.util.List;

public enum EntityTypes {

    /**
     * Constructor arguments are id, display name and controller type, and every id here carries
     * the "a_" prefix.
     */
    APPS("a_apps", "Applications", EntityType.APPLICATION),
    BTS("a_bts", "Business Transactions", EntityType.BUSINESS_TRANSACTION),
    NODES("a_nodes", "Nodes", EntityType.APPLICATION_COMPONENT_NODE),
    TIERS("a_tiers", "Tiers", EntityType.APPLICATION_COMPONENT),
    MACHINES("a_machines", "Machines", EntityType.SIM_MACHINE),
    INFOPOINTS("a_infopoints", "Information Points", EntityType.INFO_POINT),
    SEPS("a_seps", "Service Endpoints", EntityType.SERVICE_END_POINT),
    BACKENDS("a_backends", "Backends", EntityType.BACKEND),
    /**
     * ERRORS has its own measurement list, but the service's static catalog does not include it.
     */
    ERRORS("a_errors", "Errors", EntityType.ERROR)
    ;

    private String id;
    private String name;
    private EntityType type;

    EntityTypes(String id, String name, EntityType type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public EntityType getType() {
        return type;
    }

    public List<MeasurementTypes> getMeasurementTypes() {
        // Every constant has its own case, so the default branch throws only for a constant added
        // without one. The service's static catalog calls this during class initialization, so
        // such a constant placed in the catalog would make that initialization fail.
        switch (this) {
            case APPS:
                return MeasurementTypes.getOverallAppPerfMeasurements();
            case BTS:
                return MeasurementTypes.getBtPerfMeasurements();
            case NODES:
                return MeasurementTypes.getNodePerfMeasurements();
            case TIERS:
                return MeasurementTypes.getTierPerfMeasurements();
            case MACHINES:
                return MeasurementTypes.getMachinesMeasurements();
            case INFOPOINTS:
                return MeasurementTypes.getInfoPointsMeasurements();
            case SEPS:
                return MeasurementTypes.getSepsMeasurements();
            case BACKENDS:
                return MeasurementTypes.getBackendsMeasurements();
            case ERRORS:
                return MeasurementTypes.getErrorsMeasurements();
            default:
                throw new UnsupportedOperationException("Not yet supported for: " + this);
        }
    }
}
