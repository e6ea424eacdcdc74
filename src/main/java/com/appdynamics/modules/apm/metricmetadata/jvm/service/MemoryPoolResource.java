package com.appdynamics.modules.apm.metricmetadata.jvm.service;

import com.appdynamics.modules.apm.metricmetadata.jvm.dto.MemoryPool;
import com.appdynamics.platform.services.common.dto.NameNaturalReference;
import com.appdynamics.platform.services.common.dto.ObjectReference;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

/**
 * Memory pool resource.
 */
@Path("/apm/memorypool")
@Consumes({"application/x-protobuf", "application/json"})
@Produces({"application/x-protobuf", "application/json"})
public interface MemoryPoolResource {

    /**
     * Create memory pool in system
     *
     * @param memoryPool Entity of the memory pool
     * @return Created memory pool
     */
    @POST
    @Path("/create")
    MemoryPool create(MemoryPool memoryPool);

    /**
     * Delete memory pool from system
     *
     * @param memoryPoolRef Reference to the memory pool
     */
    @DELETE
    @Path("/delete")
    void delete(ObjectReference memoryPoolRef);

    /**
     * Get memory pool using its reference
     *
     * @param memoryPoolRef Reference to the memory pool
     * @return memory pool model
     */
    @POST
    @Path("/getByReference")
    MemoryPool get(ObjectReference memoryPoolRef);

    /**
     * Get memory pool using a unique name key
     *
     * @param ref Natural key of the memory pool
     * @return memory pool model
     */
    @POST
    @Path("/getByNameReference")
    MemoryPool get(NameNaturalReference ref);

    /**
     * Get all memory pools for a given application
     *
     * @param applicationRef Reference to the application
     * @return List of memory pools in application
     */
    @POST
    @Path("/getMemoryPoolsForApplication")
    List<MemoryPool> getMemoryPoolsForApplication(ObjectReference applicationRef);

    /**
     * Associate memory pool with application
     *
     * @param memoryPool  Entity of the memory pool
     * @param applicationRef Reference to the application
     *
     */
    @POST
    @Path("/associateWithApplication")
    void associateWithApplication(MemoryPool memoryPool, ObjectReference applicationRef);
}
