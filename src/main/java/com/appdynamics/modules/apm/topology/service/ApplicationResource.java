/*
 * Declares the application operations of the topology service: create and update, delete by object
 * reference, lookup by object reference or by name, and listings of all applications, of the
 * active APM applications only, and of those carrying a tag.
 */
package com.appdynamics.modules.apm.topology.service;

import com.appdynamics.modules.apm.topology.dto.Model;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.entitystore.model.entity.Tag;
import java.util.Collection;

public interface ApplicationResource {

    Model.Application create(Model.Application application);

    Model.Application get(CommonModel.ObjectReference applicationObjectRef);

    Model.Application get(CommonModel.NameNaturalReference nameRef);

    Model.Application update(Model.Application application);

    void delete(CommonModel.ObjectReference applicationRef);

    Collection<Model.Application> getAll();

    Collection<Model.Application> getAllActiveApmApplications();

    Collection<Model.Application> getAllForTag(CommonModel.Tag tag);
}
