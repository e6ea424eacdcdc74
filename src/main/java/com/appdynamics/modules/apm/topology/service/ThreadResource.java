/*
 * Mirrors the Backend contract for Thread objects: PUT creates, POST serves lookup by reference,
 * update and tag queries with the parameter sent as the entity body, and DELETE removes by
 * reference.
 */
package com.appdynamics.modules.apm.topology.service;

import com.appdynamics.modules.apm.topology.dto.Model;
import com.appdynamics.platform.services.common.dto.CommonModel;

import java.util.Collection;

import javax.ws.rs.DELETE;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;

public interface ThreadResource {

    @PUT
    Model.Thread create(Model.Thread anObject);

    @POST
    Model.Thread get(CommonModel.ObjectReference ref);

    @POST
    Model.Thread update(Model.Thread request);

    @POST
    Collection<Model.Thread> getAllForTag(CommonModel.Tag tag);

    @DELETE
    void delete(CommonModel.ObjectReference ref);

}
