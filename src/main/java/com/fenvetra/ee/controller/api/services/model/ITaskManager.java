/*
 * Local EJB contract for two kinds of task, application tasks tied to an application id and
 * standalone tasks, with separate create, listing and id lookup methods per kind, plus shared
 * update, delete, copy under a new name, and attaching a property file by id and category. Of the
 * two create methods, only the application one also declares not-found.
 */
package com.fenvetra.ee.controller.api.services.model;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.fenvetra.ee.controller.api.dto.Task;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.ObjectAlreadyExistsException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ejb.Local;

@Local
@AS3CodeGen(exclude = true)
public interface ITaskManager
{
    Task createApplicationTask(Task task) throws ObjectNotFoundException, ObjectAlreadyExistsException, IllegalObjectStateException, ServerException;

    Task createStandaloneTask(Task task) throws ObjectAlreadyExistsException, IllegalObjectStateException, ServerException;

    /**
     * Update can raise already-exists as well as illegal-state, the same pair createStandaloneTask
     * declares.
     */
    Task updateTask(Task task) throws ObjectAlreadyExistsException, IllegalObjectStateException, ServerException;

    void deleteTask(long taskId) throws ObjectNotFoundException, ServerException;

    String[] getAllApplicationTaskNames(long applicationId) throws ServerException;

    String[] getAllStandaloneTaskNames() throws ServerException;

    Task[] getAllApplicationTasks(long applicationId) throws ServerException;

    Task[] getAllStandaloneTasks() throws ServerException;

    Task getApplicationTaskById(long taskId) throws ServerException;

    Task getStandaloneTaskById(long taskId) throws ServerException;

    /**
     * Name lookup is offered only for application tasks, scoped to one application; standalone
     * tasks have none here.
     */
    Task getApplicationTaskByNameForApplication(long applicationId, String taskName) throws ServerException;

    /**
     * Declares only ServerException, unlike the two create methods.
     */
    Task copyTask(long taskId, String newName) throws ServerException;

    void setTaskPropertyFile(long taskId, long propertyFileId, String category) throws ServerException;
}
