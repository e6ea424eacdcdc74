/*
 * Local EJB contract for task definitions: create, update, delete, listing all definitions or
 * their names, lookup by id or name, reading a definition's XML info, replacing its XML by id, and
 * an account-delete hook. Create declares already-exists and illegal-state; update declares
 * not-found and illegal-state; delete declares not-found.
 */
package com.fenvetra.ee.controller.api.services.model;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.fenvetra.ee.controller.api.dto.TaskDefinition;
import com.fenvetra.ee.controller.api.dto.TaskDefinitionXMLInfo;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.ObjectAlreadyExistsException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ejb.Local;

@Local
@AS3CodeGen(exclude = true)
public interface ITaskDefinitionManager
{
    TaskDefinition createTaskDefinition(TaskDefinition task) throws ObjectAlreadyExistsException, IllegalObjectStateException, ServerException;

    void deleteTaskDefinition(long taskId) throws ObjectNotFoundException, ServerException;

    TaskDefinition updateTaskDefinition(TaskDefinition task) throws ObjectNotFoundException, IllegalObjectStateException, ServerException;

    TaskDefinition[] getAllTaskDefinitions() throws ServerException;

    String[] getAllTaskDefinitionNames() throws ServerException;

    TaskDefinition getTaskDefinitionById(long taskId) throws ServerException;

    TaskDefinition getTaskDefinitionByName(String taskName) throws ServerException;

    public TaskDefinitionXMLInfo getTaskDefinitionXMLInfo(long taskId) throws ServerException;

    /**
     * Second update path taking an id and a raw XML string instead of a TaskDefinition object, and
     * declaring only ServerException.
     */
    void updateTaskDefinition2(long taskId, String taskXML) throws ServerException;

    void handleAccountDelete() throws ServerException;
}
