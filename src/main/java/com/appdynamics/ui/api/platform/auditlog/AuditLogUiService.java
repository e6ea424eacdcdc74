/*
 * Declares the audit-log endpoint, a POST to auditlog/persist taking one AuditMessageItem as JSON
 * body.
 */
package com.appdynamics.ui.api.platform.auditlog;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.auditlog.AuditMessageItem;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@UiCodeGen
@TSCodeGen(exclude = false)
@Path("auditlog")
public interface AuditLogUiService {


    /**
     * Takes a single AuditMessageItem despite the parameter name; being void, a successful call
     * answers with no content, and failures surface only as ServerException.
     */
    @POST
    @Path("persist")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    void save(AuditMessageItem items) throws ServerException;

}
