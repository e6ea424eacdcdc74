/*
 * Declares the machine operations of the topology service: create, update and delete, lookup by
 * object reference or by name, and listings of all machines, of the active ones only, and of those
 * carrying a tag.
 */
package com.appdynamics.modules.apm.topology.service;

import com.appdynamics.modules.apm.topology.dto.Model;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.entitystore.model.entity.Tag;
import java.util.Collection;

public interface MachineResource {

    Model.Machine create(Model.Machine dto);

    Model.Machine update(Model.Machine dto);

    void delete(CommonModel.ObjectReference reference);

    Model.Machine get(CommonModel.ObjectReference reference);

    Model.Machine get(CommonModel.NameNaturalReference reference);

    Collection<Model.Machine> getAll();

    Collection<Model.Machine> getAllActiveMachines();

    Collection<Model.Machine> getAllForTag(CommonModel.Tag tag);
}
