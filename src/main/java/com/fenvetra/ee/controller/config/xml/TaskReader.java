/*
 * Exports an application's tasks into a tasks element of configuration XML and recreates them from
 * it. Export writes each task's name, its definition's name, its input properties and its output
 * property bindings, and stores a task-id-to-name map in the shared registry under Task.class.
 * Import stores a name-to-task map under the same key, resolves each task's definition by name,
 * rebuilds its output bindings against that definition's output property definitions, creates the
 * task and uploads any property files. Batch import runs the plain import and, on failure, calls
 * the task manager's before-delete hook for the application before rethrowing.
 */
package com.fenvetra.ee.controller.config.xml;

import org.w3c.dom.Element;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ConfigurationBatchImportType;
import com.fenvetra.ee.controller.api.dto.PropertyBinding;
import com.fenvetra.ee.controller.api.dto.PropertyDefinition;
import com.fenvetra.ee.controller.api.dto.Task;
import com.fenvetra.ee.controller.api.dto.TaskDefinition;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ConfigObjectListenerHelper;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.batchimport.MySQLBatchImportData;
import com.fenvetra.ee.controller.beans.batchimport.datawrapper.MySQLBatchWrapper;
import com.fenvetra.ee.controller.beans.model.ITaskDefinitionManagerInternal;
import com.fenvetra.ee.controller.beans.model.ITaskManagerInternal;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.util.xml.XMLParseUtility;
import com.fenvetra.ee.util.xml.XMLWriter;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.NamingException;
import javax.servlet.ServletContext;

/**
 * Class to export the tasks of an application to the configuration xml and to create them again from it.
 */
public class TaskReader extends AConfigObjectXMLReader implements IApplicationBatchReader {
    private static final String AVAILABLE_AT_WORKFLOW_LEVEL_ATTR = "available-at-workflow-level";
    private static final String AVAILABLE_AT_ACTIVITY_LEVEL_ATTR = "available-at-activity-level";
    private static final String TO_PROPERTY_NAME_TAG = "to-property-name";
    private static final String FROM_PROPERTY_DEFINITION_TAG = "from-property-definition";
    private static final String OUTPUT_PROPERTY_BINDING_TAG = "output-property-binding";
    private static final String OUTPUT_PROPERTY_BINDINGS_TAG = "output-property-bindings";

    private static final String TASK_DEFINITION_TAG = "task-definition";
    /**
     * Both managers are fetched once from the global bean context in the constructor and reused
     * for every export and import call.
     */
    private final ITaskManagerInternal taskManager;
    private final ITaskDefinitionManagerInternal taskDefinitionMgr;

	public TaskReader(ServletContext context, XMLWriter xmlWriter, Map<Class<? extends APersistentObject>, Map> registry, ILoggerWrapper logger)
			throws NamingException {
		super(context, xmlWriter, registry, logger);
        this.taskManager = ContextImpl.getInstance().getGlobalBeanInstance(ITaskManagerInternal.class);
        this.taskDefinitionMgr = ContextImpl.getInstance().getGlobalBeanInstance(ITaskDefinitionManagerInternal.class);
	}

    @Override
    protected void onConfigObjectExport(Element parentEle, APersistentObject object) throws Exception {
        ConfigObjectListenerHelper.assertAConfigObjectType(object, Application.class);
        Element tasksEle = xmlWriter.createElement("tasks", parentEle);
        Map<Long, String> taskIdVsName = new HashMap<Long, String>();
        // The map is registered before it is filled, replacing any earlier Task entry, so readers
        // sharing the registry see entries as they are added.
        registry.put(Task.class, taskIdVsName);
        for (Task task : taskManager.getAllApplicationTasks(object.getId())) {
            appendTask(task, tasksEle);
            // The id is recorded only after appendTask succeeds, so a task whose export throws
            // never enters the map.
            taskIdVsName.put(task.getId(), task.getName());
        }
    }

    private void appendTask(Task task, Element tasksEle) throws ServerException  {
        Element taskEle = xmlWriter.createElement("task", tasksEle);
        TaskDefinition taskDef = taskDefinitionMgr.getTaskDefinitionById(task.getDefinitionId());
        xmlWriter.addTextNode(taskEle, "name", task.getName());
        // The definition is written by name rather than id, and createTask resolves it by name
        // again on import.
        xmlWriter.addTextNode(taskEle, TASK_DEFINITION_TAG, taskDef.getName());
        appendProperties(taskEle, "properties", task.getInputProperties());
        Element outputPropBindsEle = xmlWriter.createElement(OUTPUT_PROPERTY_BINDINGS_TAG, taskEle);
        for (PropertyBinding outputPropBinding : task.getOutputPropertyBindings()) {
            Element outputPropBindEle = xmlWriter.createElement(OUTPUT_PROPERTY_BINDING_TAG, outputPropBindsEle);
            // The binding's source is written as the output property definition's name, which
            // import looks up among the definition's output properties.
            xmlWriter.addTextNode(outputPropBindEle, FROM_PROPERTY_DEFINITION_TAG, outputPropBinding.getFromPropertyDefinition().getName());
            xmlWriter.addTextNode(outputPropBindEle, TO_PROPERTY_NAME_TAG, outputPropBinding.getToPropertyName());
            // Both flags are written as the strings "true" or "false" and read back with
            // Boolean.parseBoolean.
            outputPropBindEle.setAttribute(AVAILABLE_AT_ACTIVITY_LEVEL_ATTR, Boolean.toString(outputPropBinding.isAvailableAtActivityLevel()));
            outputPropBindEle.setAttribute(AVAILABLE_AT_WORKFLOW_LEVEL_ATTR, Boolean.toString(outputPropBinding.isAvailableAtWorkflowLevel()));
        }
    }


    @Override
    public <T extends AEntity> List<MySQLBatchWrapper> onConfigObjectBatchImport(Element rootElement, MySQLBatchImportData batchImportData) throws Exception {
        APersistentObject application = applicationManager.getApplicationById(batchImportData.getApplicationId());
        try{
            // Batch import reuses the per-object import with no message builder and returns no
            // batch wrappers.
            onConfigObjectImport(rootElement, application, null);
            return null;
        }catch (Exception e) {
            Set<Long> ids = new HashSet<Long>();
            ids.add(application.getId());
            // Before failing, the task manager's before-delete hook is called for this
            // application's id.
            taskManager.onBeforeDelete(Application.class, ids);
            // The new exception carries the stack trace text in its message but does not chain the
            // original exception as its cause.
            throw new Exception("Failed while importing Tasks. " + Arrays.toString(e.getStackTrace()));
        }
    }

	@Override
	public void onConfigObjectImport(Element rootElement, APersistentObject object, StringBuilder stringBuilder) throws Exception {
		ConfigObjectListenerHelper.assertAConfigObjectType(object, Application.class);
		Element tasksEle = XMLParseUtility.getFirstDirectChildUnderWithName(rootElement, "tasks");
        long applicationId = object.getId();
		// Despite the name, values are the created Task objects keyed by task name.
		Map<String, Task> taskNameVsId = new HashMap<String, Task>();
		// The map is registered before the tasks check, so an application without a tasks element
		// still leaves an empty map in the registry.
		registry.put(Task.class, taskNameVsId);
		if(tasksEle == null){
			return;
		}
		for(Element taskEle : XMLParseUtility.getListOfDirectSiblingsUnderWithName(tasksEle, "task")){
            Task task = createTask(applicationId, taskEle);
            // Tasks with duplicate names are each created, but only the last one stays in the map.
            taskNameVsId.put(task.getName(), task);
		}
	}


    private Task createTask(long applicationId, Element taskEle) throws Exception {
        Task task = new Task();
        task.setApplicationId(applicationId);
        task.setName(XMLParseUtility.getTextForTagForElement(taskEle, "name"));
        // Any failure below, including an unknown definition name, is rethrown as
        // InternalServerException naming the task.
        try {
            String taskDefName = XMLParseUtility.getTextForTagForElement(taskEle, TASK_DEFINITION_TAG);
            TaskDefinition taskDefinition = taskDefinitionMgr.getTaskDefinitionByName(taskDefName);
            if (taskDefinition == null) {
                throw new IllegalArgumentException("Task definition " + taskDefName + " is not present");
            }
            task.setDefinitionId(taskDefinition.getId());

            // The properties are read against the definition's input property definitions; the
            // result also carries the file paths uploaded after creation.
            AConfigObjectXMLReader.Properties properties = readProperties(XMLParseUtility.getFirstDirectChildUnderWithName(taskEle, "properties"), taskDefinition.getInputPropertyDefinitions());
            task.setInputProperties(properties.properties);

            Element outputPropBindsEle = XMLParseUtility.getFirstDirectChildUnderWithName(taskEle, OUTPUT_PROPERTY_BINDINGS_TAG);
            // Without an output-property-bindings element the setter is skipped, leaving the
            // task's bindings unset.
            if (outputPropBindsEle != null) {
                PropertyDefinition[] outputPropertyDefinitions = taskDefinition.getOutputPropertyDefinitions();
                Collection<PropertyBinding> propBindings = new LinkedList<PropertyBinding>();
                for (Element outputPropBindEle : XMLParseUtility.getListOfDirectSiblingsUnderWithName(outputPropBindsEle, OUTPUT_PROPERTY_BINDING_TAG)) {
                    PropertyBinding propBinding = new PropertyBinding();
                    propBinding.setFromPropertyDefinition(PropertyDefinition.getDefinition(outputPropertyDefinitions, XMLParseUtility.getTextForTagForElement(outputPropBindEle, FROM_PROPERTY_DEFINITION_TAG)));
                    // A missing availability attribute parses as false.
                    propBinding.setAvailableAtActivityLevel(Boolean.parseBoolean(outputPropBindEle.getAttribute(AVAILABLE_AT_ACTIVITY_LEVEL_ATTR)));
                    propBinding.setAvailableAtWorkflowLevel(Boolean.parseBoolean(outputPropBindEle.getAttribute(AVAILABLE_AT_WORKFLOW_LEVEL_ATTR)));
                    propBinding.setToPropertyName(XMLParseUtility.getTextForTagForElement(outputPropBindEle, TO_PROPERTY_NAME_TAG));
                    propBindings.add(propBinding);
                }
                task.setOutputPropertyBindings(propBindings.toArray(new PropertyBinding[propBindings.size()]));
            }
            // The created task replaces the local one so file uploads use the persisted input
            // properties.
            task = taskManager.createApplicationTask(task);
            uploadPropertyFiles(properties.propDefNameVsFilePath, task.getInputProperties());
            return task;
        } catch (Exception e) {
            throw new InternalServerException("Failed to read the task " + task.getName(), e);
        }
    }

    @Override
	public Optional<ConfigurationBatchImportType> checkIfElementExists(Element rootElement) {
		// Reports TASKS only when a tasks element contains at least one task child; otherwise
		// absent, so an empty tasks element is not treated as importable.
		Element parentEle = XMLParseUtility.getFirstDirectChildUnderWithName(rootElement, "tasks");
		if(parentEle == null){
			return Optional.absent();
		}
		List<Element> configEles = XMLParseUtility.getListOfDirectSiblingsUnderWithName(parentEle, "task");
		if(configEles == null || configEles.size()== 0){
			return Optional.absent();
		}
		return Optional.of(ConfigurationBatchImportType.TASKS);
	}

    @Override
    public <T extends AEntity> void postCreate(MySQLBatchImportData batchImportData) throws Exception {

    }
}
