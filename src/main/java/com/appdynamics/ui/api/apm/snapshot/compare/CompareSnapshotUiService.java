/*
 * Declares the JAX-RS endpoint for snapshot comparison: a POST to compareSnapshot/compare takes a
 * CompareSnapshotRequest as JSON and returns a CompareSnapshotResult as JSON, or fails with
 * ServerException.
 */
package com.appdynamics.ui.api.apm.snapshot.compare;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Path("compareSnapshot")
@TSCodeGen(exclude = true)
@UiCodeGen
public interface CompareSnapshotUiService {
    @POST @Path("compare") @Consumes(MediaType.APPLICATION_JSON) @Produces(MediaType.APPLICATION_JSON) CompareSnapshotResult compareSnapshots(CompareSnapshotRequest request) throws ServerException;
}
