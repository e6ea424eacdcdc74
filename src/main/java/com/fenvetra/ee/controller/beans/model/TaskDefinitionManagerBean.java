/*
 * A stateless EJB that stores task definitions per account through the inherited config persistor.
 * Each public create, update and delete method first checks permission, which system-role callers
 * skip, and then calls a package-private Internal method that delegates to the base class. Lookups
 * by file id use a JPQL query scoped to the current account. A definition's zip file can be
 * searched for its task.xml, or replaced from an upload: the new property definitions are read and
 * paired with the stored ones, then the definition is updated and the file content stored. Account
 * deletion removes the task definition entities fetched for the current account.
 */
package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.entity.api.DeleteEntitiesHelper;
import com.appdynamics.platform.GuiceInterceptor;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.TaskDefinition;
import com.fenvetra.ee.controller.api.dto.TaskDefinitionXMLInfo;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.ITaskDefinitionManager;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.config.xml.JULWrapper;
import com.fenvetra.ee.controller.config.xml.TaskDefinitionMetaData;
import com.fenvetra.ee.controller.config.xml.TaskDefinitionReader;
import com.fenvetra.ee.controller.entity.FileEntity;
import com.fenvetra.ee.controller.entity.TaskDefinitionEntity;
import com.fenvetra.ee.util.compress.CompressionUtility;
import com.fenvetra.ee.util.io.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.Query;

@Stateless
@Interceptors(GuiceInterceptor.class)
@Local(value = {ITaskDefinitionManager.class, ITaskDefinitionManagerInternal.class})
public class TaskDefinitionManagerBean
        extends AConfigObjectPersistorBean<TaskDefinition, TaskDefinitionEntity>
        implements ITaskDefinitionManagerInternal {

    // Both parameters must be bound. The account filter means a file id is matched only among the
    // caller's own definitions.
    private static final String FIND_TASK_DEFINITION_BY_FILE_ID = "select e from TaskDefinitionEntity e"
            + " where e.file.id = :fileId "
            + " and e.account = :currentAccount";

    private final Logger logger = Logger.getLogger(TaskDefinitionManagerBean.class.getName());

    // The entry name that getTaskDefinitionXMLInfo searches for inside a task definition zip.
    public static final String TASK_XML_FILE_NAME = "task.xml";

    // Used only by updateTaskDefinition2, to store the uploaded file against its file id.
    @EJB
    private IFileManagerInternal fileManagerInternal;

    /**
     * Helper class for deleting entities and their childs *
     */
    @Inject
    private DeleteEntitiesHelper deleteEntitiesHelper;

    // The no-argument constructor lets the container create the bean and fill the injected fields.
    public TaskDefinitionManagerBean() {
    }

    // Sets only the inherited permission manager, so the permission checks can run without the
    // container. The injected fields stay unset.
    public TaskDefinitionManagerBean(IPermissionsManagerInternal permissionManager) {
        this.permissionManager = permissionManager;
    }

    /** {@inheritDoc} */
    @Override
    public TaskDefinition createTaskDefinition(final TaskDefinition taskDef) throws ServerException {
        // Callers without the system role need account-level CONFIG_TASK_DEFINITION. Otherwise a
        // PermissionException is thrown before anything is written.
        if (!UserLoginContext.isSystemRole() && !permissionManager.checkPermission(new EntityDefinition(EntityType.ACCOUNT),
                PermissionAction.CONFIG_TASK_DEFINITION, false)) {
            throw new PermissionException("Current user does not permission to execute this method.");
        }

        // This is a call through this, not the container proxy, so the container does not apply
        // the REQUIRED attribute on the internal method. It runs in this call's transaction
        // context.
        return this.createTaskDefinitionInternal(taskDef);
    }

    // There is no permission check on this path, so a direct caller must handle authorization
    // itself.
    @VisibleForTesting
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    TaskDefinition createTaskDefinitionInternal(final TaskDefinition taskDef) throws ServerException {
        return this._create(taskDef);
    }

    /** {@inheritDoc} */
    @Override
    public void deleteTaskDefinition(long id) throws ServerException {
        // Deletion uses the same guard as creation.
        if (!UserLoginContext.isSystemRole() && !permissionManager.checkPermission(new EntityDefinition(EntityType.ACCOUNT),
                    PermissionAction.CONFIG_TASK_DEFINITION, false)) {
            throw new PermissionException("Current user does not permission to execute this method.");
        }

        this.deleteTaskDefinitionInternal(id);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    void deleteTaskDefinitionInternal(long id) throws ServerException {
        this._delete(id);
    }

    /** {@inheritDoc} */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String[] getAllTaskDefinitionNames() throws ServerException {
        // With SUPPORTS, these reads join the caller's transaction when one exists and otherwise
        // run without one. The null argument is passed unchanged to the inherited helper.
        return this._getAllNames(null);
    }

    /** {@inheritDoc} */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public TaskDefinition[] getAllTaskDefinitions() throws ServerException {
        return this._getAll(null, false);
    }

    /** {@inheritDoc} */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public TaskDefinition getTaskDefinitionById(long id) throws ServerException {
        return this._getById(id, null);
    }

    /** {@inheritDoc} */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public TaskDefinition getTaskDefinitionByName(String name) throws ServerException {
        return this._getByName(name, null);
    }

    /**
     * Update a task definition
     *
     * @param taskDef The task definition to update
     */
    @Override
    public TaskDefinition updateTaskDefinition(TaskDefinition taskDef) throws ServerException {
        // updateTaskDefinition2 also goes through this method, so replacing an upload is guarded
        // by the same check.
        if (!UserLoginContext.isSystemRole() && !permissionManager.checkPermission(new EntityDefinition(EntityType.ACCOUNT),
                    PermissionAction.CONFIG_TASK_DEFINITION, false)) {
            throw new PermissionException("Current user does not permission to execute this method.");
        }

        return this.updateTaskDefinitionInternal(taskDef);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    TaskDefinition updateTaskDefinitionInternal(TaskDefinition taskDef) throws ServerException {
        return this._update(taskDef);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public TaskDefinition getTaskDefinitionByFileId(long fileId) throws ServerException {
        Query query = this.getEntityManager().createQuery(FIND_TASK_DEFINITION_BY_FILE_ID);
        query.setParameter("fileId", fileId);
        query.setParameter("currentAccount", _getCurrentAccount());

        List<TaskDefinitionEntity> taskDefs = query.getResultList();
        // Zero matches give null rather than an error, and updateTaskDefinition2 turns that into
        // its own exception.
        if (taskDefs.isEmpty()) {
            return null;
        } else if (taskDefs.size() > 1) {
            // Several matches inside one account are treated as an internal error. For example,
            // two definitions pointing at file 7 fail with "...file id:7".
            throw new InternalServerException("More than one task definitions refering to the same file id:" + fileId);
        } else {
            TaskDefinitionEntity taskDef = taskDefs.get(0);
            return taskDef.toDTO();
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public TaskDefinitionXMLInfo getTaskDefinitionXMLInfo(long taskDefinitionId) throws ServerException {
        // A missing entity becomes ObjectNotFoundException, so this method never returns null.
        TaskDefinitionEntity taskDef = this.getConfigEntity(taskDefinitionId, null);
        if (taskDef == null) {
            throw new ObjectNotFoundException("Invalid task definition id : " + taskDefinitionId);
        }
        FileEntity taskDefZipFile = taskDef.getFile();
        // A pending upload, or content that is null, yields an invalid result with a reason
        // instead of an exception.
        if (taskDefZipFile.isUploadPending()) {
            return new TaskDefinitionXMLInfo(false, "Task Zip file is still to be uploaded");
        }

        byte[] content = taskDefZipFile.getContent();
        try {
            if (content == null) {
                return new TaskDefinitionXMLInfo(false, "Task Zip file content is empty. Upload the task zip file");
            }

            InputStream binaryStream = new ByteArrayInputStream(content);
            try {
                ZipInputStream taskDefinitionZipIS = new ZipInputStream(binaryStream);
                // The content below is read from this same stream right after the lookup, so it
                // relies on the lookup leaving the stream at the found entry's data.
                ZipEntry taskXMLEntry = CompressionUtility.getEntryOfName(taskDefinitionZipIS, TASK_XML_FILE_NAME);

                TaskDefinitionXMLInfo xmlInfo = new TaskDefinitionXMLInfo();

                if (taskXMLEntry != null) {
                    xmlInfo.setValid(true);
                    // Because no charset is given, new String decodes the bytes with the platform
                    // default charset.
                    xmlInfo.setContent(new String(FileUtil.inputStreamToByteArray(taskDefinitionZipIS)));
                    taskDefinitionZipIS.closeEntry();
                } else {
                    xmlInfo.setValid(false);
                    xmlInfo.setReason("task.xml file is not present");
                }
                taskDefinitionZipIS.close();
                return xmlInfo;
            } finally {
                binaryStream.close();
            }
        } catch (IOException e) {
            // Any IOException while reading the zip is logged with its stack trace and replaced by
            // a generic InternalServerException.
            logger.log(Level.SEVERE, "", e);
            throw new InternalServerException("Failed to read the task zip file");
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void updateTaskDefinition2(long fileId, String token) throws ServerException {
        // The method runs under REQUIRED, so the lookup, update and file upload share one
        // transaction. A file id with no definition in the current account is rejected before the
        // upload is fetched.
        TaskDefinition taskDef = this.getTaskDefinitionByFileId(fileId);
        if (taskDef == null) {
            throw new IllegalOperationException("No task definition is present for file if : " + fileId);
        }

        // The token selects the uploaded file. Once inside the try, the finally block deletes the
        // file whether the work succeeds or fails.
        File file = FileManagerBean.getFileUploadContents(token);

        try {
            // Parse messages from the reader go to this bean's logger through the JUL wrapper.
            TaskDefinitionReader reader = new TaskDefinitionReader(null, new JULWrapper(logger));
            TaskDefinitionMetaData definitions = null;
            InputStream inputStream = new FileInputStream(file);
            try {
                definitions = reader.readTaskDefinitionMetaData(inputStream);
            } finally {
                inputStream.close();
            }

            // These calls must come before the setters below. They read the stored definitions
            // from taskDef, and replacing those first would pass the new lists in as the old ones.
            setStateOnNewDefinitionsSameAsOldDefinitions(definitions.getInputPropertyDefinitions(), taskDef.getInputPropertyDefinitions());
            setStateOnNewDefinitionsSameAsOldDefinitions(definitions.getOutputPropertyDefinitions(), taskDef.getOutputPropertyDefinitions());

            taskDef.setInputPropertyDefinitions(definitions.getInputPropertyDefinitions());
            taskDef.setOutputPropertyDefinitions(definitions.getOutputPropertyDefinitions());

            // The custom task handler is also taken from the uploaded metadata, replacing the
            // stored one.
            taskDef.setCustomTaskHandler(definitions.getMetaData().getCustomTaskHandler());

            // Update the task definition
            this.updateTaskDefinition(taskDef);
            // Upload the file
            fileManagerInternal.uploadFile(fileId, file);

        } catch (Exception e) {
            // Any failure in the try surfaces as "Upload error" with the cause attached. This
            // includes a parse error, a permission refusal from updateTaskDefinition, and a failed
            // upload.
            throw new InternalServerException("Upload error", e);
        } finally {
            file.delete();
        }
    }

    @Override
    public void handleAccountDelete() throws ServerException {
        // No permission check is made here. Entity ids are collected into a set, which drops
        // duplicates, and removed in one helper call with this bean's entity manager.
        this.deleteEntitiesHelper.deleteEntities(
            TaskDefinitionEntity.class,
            this._getAllEntities(this._getCurrentAccount(), null, false)
                .stream()
                .map(TaskDefinitionEntity::getId)
                .collect(Collectors.toSet()),
            this.getEntityManager()
        );
    }

}
