package com.fenvetra.ee.controller.api.services.model;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.fenvetra.ee.controller.api.dto.Workflow;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ejb.Local;

/**
 * Local EJB interface. The mutating calls declare separate checked exceptions:
 * ObjectNotFoundException for an unknown id, IllegalObjectStateException for invalid input, and
 * IllegalOperationException when a delete hits a workflow still used by templates.
 */
@Local
@AS3CodeGen(exclude=true)
public interface IWorkflowManager {

    /**
     * Creates a new WorkFlow
     *
     * @throws IllegalObjectStateException if input arguments are invalid
     */
    Workflow createWorkflow(
            Workflow workflow)
            throws IllegalObjectStateException, ServerException;

    /**
     * Update a workflow
     *
     * @throws ObjectNotFoundException      if the workflow with the given id is not found
     * @throws IllegalObjectStateException  if some invalid information was passed in the input argument
     * @throws ServerException
     */
    Workflow updateWorkflow(Workflow features) throws ObjectNotFoundException, IllegalObjectStateException, ServerException;

    /**
     * Deletes the workflow with the specified id.
     *
     * @throws ObjectNotFoundException    when the workflow with the given id is not found
     * @throws IllegalOperationException  when the workflow is associated with templates. The use of templates must be removed from the workflow.
     * @throws ServerException
     */
    void deleteWorkflow(long id) throws ObjectNotFoundException, IllegalOperationException, ServerException;

    /**
     * Declares only ServerException, unlike updateWorkflow and deleteWorkflow, which also declare
     * ObjectNotFoundException for an unknown id.
     */
    Workflow getWorkflowById(
            long workflowId
    )
            throws ServerException;

    /**
     * Name lookup is scoped to one application, so the same workflowName under another appId is a
     * different lookup.
     */
    Workflow getWorkflowByNameForApplication(long appId, String workflowName) throws ServerException;

    Workflow[] getAllWorkflowsForApplication(long appId) throws ServerException;

    /**
     * Same application scope as getAllWorkflowsForApplication, returning names only, not Workflow
     * objects.
     */
    String[] getAllWorkflowNamesForApplication(long appId) throws ServerException;

    /**
     * Takes the source workflow id and a name, and declares only ServerException.
     */
    Workflow copyWorkflow(long id,
                             String name)
            throws ServerException;

}
