/*
 * Copies the fields of each activity-parameter DTO onto this entity, with one override for each
 * activity kind. The setters are inherited, and those that get an EntityManager resolve ids into
 * related entities. The configure-component-machines, terminate and create overrides each pass
 * setComputeCenter the ActivityType constant that names their own activity. Configure-machine sets
 * only the machine. The others share the compute-center and image steps but differ in which
 * components, counts and timeouts they store.
 */
package com.fenvetra.ee.controller.entity;

import com.fenvetra.ee.controller.api.constants.ActivityType;
import com.fenvetra.ee.controller.api.dto.ConfigureComponentMachinesActivityParameters;
import com.fenvetra.ee.controller.api.dto.ConfigureMachineActivityParameters;
import com.fenvetra.ee.controller.api.dto.CreateComponentMachinesActivityParameters;
import com.fenvetra.ee.controller.api.dto.TerminateComponentMachinesActivityParameters;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import javax.persistence.EntityManager;
import javax.persistence.MappedSuperclass;

@MappedSuperclass
public abstract class ADefaultActivityParametersEntity extends AActivityParametersEntity {
    private static final long serialVersionUID = 1L;

    /**
     * Stores the target components, compute center and image only; no machine count, descriptor or
     * timeout is set on this path.
     */
    @Override
    protected void setConfigureComponentMachinesParameters(
            ConfigureComponentMachinesActivityParameters defaultParams,
            EntityManager em)
            throws IllegalObjectStateException {
        this.setApplicationComponents(defaultParams.getApplicationComponentIds(), em);
        this.setComputeCenter(defaultParams.getComputeCenterId(), ActivityType.CONFIGURE_COMPONENT_MACHINES, em);
        this.setImage(defaultParams.getImageId(), em);
    }

    /**
     * The only value taken for a single-machine configuration is the machine id, resolved through
     * the EntityManager.
     */
    @Override
    protected void setConfigureMachineParameters(ConfigureMachineActivityParameters defaultParams, EntityManager em)
            throws IllegalObjectStateException {
        this.setMachine(defaultParams.getMachineId(), em);
    }

    /**
     * Termination selects components, compute center and image as configuration does, then adds a
     * count and a timeout.
     */
    @Override
    protected void setTerminateMachinesParameters(TerminateComponentMachinesActivityParameters defaultParams,
            EntityManager em)
            throws IllegalObjectStateException {
        this.setApplicationComponents(defaultParams.getApplicationComponentIds(), em);
        this.setComputeCenter(defaultParams.getComputeCenterId(),  ActivityType.TERMINATE_COMPONENT_MACHINES, em);
        this.setImage(defaultParams.getImageId(), em);

        // The all flag is stored first; when it is true the machine count is not touched, so any
        // count already on the entity stays as it was.
        this.setAll(defaultParams.isAll());
        if (!defaultParams.isAll()) {
            this.setNumberOfMachines(defaultParams.getNumberOfMachines());
        }

        // The timeout is stored in both branches, whatever the all flag holds.
        this.setTimeout(defaultParams.getTimeOutMillis());
    }

    /**
     * Creation stores no application components; it takes a count, a compute center, an image, a
     * machine descriptor and a timeout.
     */
    @Override
    protected void setCreateMachinesParameters(CreateComponentMachinesActivityParameters defaultParams,
            EntityManager em)
            throws IllegalObjectStateException {
        // The machine count and descriptor are plain values here and need no EntityManager lookup.
        this.setNumberOfMachines(defaultParams.getNumberOfMachines());
        this.setComputeCenter(defaultParams.getComputeCenterId(),  ActivityType.CREATE_COMPONENT_MACHINES, em);
        this.setImage(defaultParams.getImageId(), em);
        this.setMachineDescriptor(defaultParams.getMachineDescriptor());
        this.setTimeout(defaultParams.getTimeOutMillis());
    }
}
