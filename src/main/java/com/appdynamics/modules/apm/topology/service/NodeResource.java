/*
 * Declares the node operations of the topology service: create, update and delete, lookup by
 * object reference or by name, and listings of all nodes, by tag, by tier and by application.
 */
package com.appdynamics.modules.apm.topology.service;

import com.appdynamics.modules.apm.topology.dto.Model;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.entitystore.model.entity.Tag;
import java.util.Collection;
import java.util.List;

public interface NodeResource {

    Model.Node create(Model.Node node);

    Model.Node update(Model.Node node);

    void delete(CommonModel.ObjectReference nodeRef);

    List<Model.Node> getAll();

    Collection<Model.Node> getAllForTag(CommonModel.Tag tag);

    Model.Node get(CommonModel.ObjectReference nodeReference);

    Model.Node get(CommonModel.NameNaturalReference reference);

    /**
     * Lists nodes by tier reference here and by application reference below, both as ordered
     * lists.
     */
    List<Model.Node> getAllForTier(CommonModel.ObjectReference tierReference);

    List<Model.Node> getAllForApplication(CommonModel.ObjectReference applicationRef);
}
