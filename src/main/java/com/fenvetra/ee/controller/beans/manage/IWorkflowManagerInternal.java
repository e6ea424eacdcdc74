/*
 * Local-only EJB view of the workflow manager that extends the public IWorkflowManager contract
 * with workflow snapshot creation, updates to a snapshot's set of task snapshots and a lookup of
 * workflow names by machine ids, and also makes the manager an IConfigObjectListener.
 */
package com.fenvetra.ee.controller.beans.manage;

import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IWorkflowManager;
import com.fenvetra.ee.controller.beans.IConfigObjectListener;
import com.fenvetra.ee.controller.entity.TaskSnapshotEntity;
import com.fenvetra.ee.controller.entity.WorkflowEntity;
import com.fenvetra.ee.controller.entity.WorkflowSnapshotEntity;

import java.util.List;
import java.util.Set;

import javax.ejb.Local;

@Local
public interface IWorkflowManagerInternal extends IWorkflowManager, IConfigObjectListener {

    WorkflowSnapshotEntity createWorkflowSnapshot(WorkflowEntity workflow) throws ServerException;

    void updateWorkflowSnapshotTasks(WorkflowSnapshotEntity workflowSnapshot, Set<TaskSnapshotEntity> taskSnapshots)
            throws ServerException;

    List<String> getWorkflowNamesUsingMachines(Set<Long> machineIds);
}
