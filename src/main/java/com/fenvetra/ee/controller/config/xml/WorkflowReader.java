/*
 * Exports an application's workflows, with their activities and task names, to XML and recreates
 * them from XML through the workflow manager. Import turns each workflow element into a Workflow
 * whose activities look up tasks by name in the shared registry, so tasks must already be in that
 * registry. Each created workflow's name and new id are then recorded in the registry under
 * Workflow. Batch import runs the same import and, on any failure, calls the workflow manager's
 * delete hook for the application before rethrowing. Export marks every activity so that default
 * parameters are skipped when its output is read back.
 */
package com.fenvetra.ee.controller.config.xml;

import org.w3c.dom.Element;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.ActivityType;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.Activity;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ConfigurationBatchImportType;
import com.fenvetra.ee.controller.api.dto.ConfigureMachineActivityParameters;
import com.fenvetra.ee.controller.api.dto.MachineInstance;
import com.fenvetra.ee.controller.api.dto.ManualActivityParameters;
import com.fenvetra.ee.controller.api.dto.Task;
import com.fenvetra.ee.controller.api.dto.Workflow;
import com.fenvetra.ee.controller.beans.ConfigObjectListenerHelper;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.batchimport.MySQLBatchImportData;
import com.fenvetra.ee.controller.beans.batchimport.datawrapper.MySQLBatchWrapper;
import com.fenvetra.ee.controller.beans.manage.IWorkflowManagerInternal;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.util.xml.XMLParseUtility;
import com.fenvetra.ee.util.xml.XMLWriter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.NamingException;
import javax.servlet.ServletContext;

import org.apache.commons.lang.StringUtils;

public class WorkflowReader extends AConfigObjectXMLReader implements IApplicationBatchReader {


    private final static String WORKFLOWS_TAG = "workflows";

    private final static String WORKFLOW_TAG = "workflow";

    private final static String ACTIVITIES_TAG = "activities";

    private final static String ACTIVITY_TAG = "activity";

    private final static String ACTIVITY_TYPE_TAG = "activity-type";
    private static final String SET_DEFAULT_ACTIVITY_PARAMETERS_ATTR = "set-default-activity-parameters";

    /**
     * Resolved from the global bean registry when the reader is constructed.
     */
    private final IWorkflowManagerInternal workflowManager = ContextImpl.getInstance().getGlobalBeanInstance(IWorkflowManagerInternal.class);

    public WorkflowReader(ServletContext servletContext, XMLWriter xmlWriter, Map<Class<? extends APersistentObject>, Map> registry, ILoggerWrapper logger)
            throws NamingException {
        super(servletContext, xmlWriter, registry, logger);
    }

    /**
     * Only Application objects are accepted. Each workflow is written as its name and description,
     * then an activities list where each activity holds a name, an activity-type and a tasks list
     * of task names.
     */
    @Override
    protected void onConfigObjectExport(Element parentEle, APersistentObject object) throws Exception {

        ConfigObjectListenerHelper.assertAConfigObjectType(object, Application.class);

        Element workflowsEle = xmlWriter.createElement(WORKFLOWS_TAG, parentEle);

        for (Workflow workflow : workflowManager.getAllWorkflowsForApplication(object.getId())) {
            Element workflowEle = xmlWriter.createElement(WORKFLOW_TAG, workflowsEle);
            xmlWriter.addTextNode(workflowEle, "name", workflow.getName());
            xmlWriter.addTextNode(workflowEle, "description", workflow.getDescription());

            Element activitiesEle = xmlWriter.createElement(ACTIVITIES_TAG, workflowEle);
            for (Activity activity : workflow.getActivities()) {
                Element activityEle = xmlWriter.createElement(ACTIVITY_TAG, activitiesEle);

                xmlWriter.addTextNode(activityEle, "name", activity.getName());
                xmlWriter.addTextNode(activityEle, ACTIVITY_TYPE_TAG, activity.getType());


                Element tasksEle = xmlWriter.createElement("tasks", activityEle);
                for (Task task : activity.getTasks()) {
                    xmlWriter.addTextNode(tasksEle, "task", task.getName());
                }
                // Export never writes default parameters, so it marks each activity false; import
                // then skips them instead of needing a machine-name element.
                activityEle.setAttribute(SET_DEFAULT_ACTIVITY_PARAMETERS_ATTR, Boolean.FALSE.toString());
            }
        }
    }


    /**
     * Returns null rather than batch wrappers, because workflows are created directly by the
     * workflow manager during import; errorLogs is passed as null.
     */
    @Override
    public <T extends AEntity> List<MySQLBatchWrapper> onConfigObjectBatchImport(Element rootElement, MySQLBatchImportData batchImportData)
            throws Exception {

        APersistentObject application = applicationManager.getApplicationById(batchImportData.getApplicationId());

        try {
            onConfigObjectImport(rootElement, application, null);

            return null;
        } catch (Exception ex) {
            // Remove all workflows created
            Set<Long> ids = new HashSet<Long>();
            ids.add(application.getId());
            workflowManager.onBeforeDelete(Application.class, ids);

            // The new exception's message holds the failure's stack trace rendered as an array
            // string.
            throw new Exception("Failed while importing Workflows. " + Arrays.toString(ex.getStackTrace()));
        }

    }

    @Override
    public void onConfigObjectImport(Element rootElement, APersistentObject object, StringBuilder errorLogs) throws Exception {

        ConfigObjectListenerHelper.assertAConfigObjectType(object, Application.class);
        long applicationId = object.getId();

        HashMap<String, Long> nameVsId = new HashMap<String, Long>();
        // The map is registered before the workflows element is looked up, so the registry holds
        // an empty map even when the file has no workflows.
        this.registry.put(Workflow.class, nameVsId);

        Element workflowsEle = XMLParseUtility.getFirstDirectChildUnderWithName(rootElement, WORKFLOWS_TAG);

        if (workflowsEle == null) {
            return;
        }

        List<Element> workflowEles = XMLParseUtility.getListOfDirectSiblingsUnderWithName(workflowsEle, WORKFLOW_TAG);

        for (Element workflowEle : workflowEles) {

            Workflow workflow = new Workflow();
            workflow.setApplicationId(applicationId);
            workflow.setName(XMLParseUtility.getTextForTagForElement(workflowEle, "name"));
            workflow.setDescription(XMLParseUtility.getTextForTagForElement(workflowEle, "description"));

            Element activitiesEle = XMLParseUtility.getFirstDirectChildUnderWithName(workflowEle, ACTIVITIES_TAG);
            List<Element> activityEles = XMLParseUtility.getListOfDirectSiblingsUnderWithName(activitiesEle, ACTIVITY_TAG);

            int activityCount = 0;
            Activity[] activities = new Activity[activityEles.size()];
            workflow.setActivities(activities);

            for (Element activityEle : activityEles) {

                Activity activity = new Activity();
                // Slots fill in document order, so the order of activities in the file becomes the
                // workflow's activity order.
                activities[activityCount++] = activity;

                activity.setName(XMLParseUtility.getTextForTagForElement(activityEle, "name"));
                // Type text that names no ActivityType makes valueOf throw
                // IllegalArgumentException, which ends the whole import.
                activity.setType(ActivityType.valueOf(XMLParseUtility.getTextForTagForElement(activityEle, ACTIVITY_TYPE_TAG)));

                // Manual activities carry no tasks; every other type must list tasks that are
                // already in the registry.
                if (activity.getType() != ActivityType.MANUAL) {
                    activity.setTasks(readActivityTasks(applicationId, activityEle));
                }

                String setDefaultParams = activityEle.getAttribute(SET_DEFAULT_ACTIVITY_PARAMETERS_ATTR);
                // Defaults are applied when the attribute is absent or blank, or parses as true.
                // Any other text, such as "false" from export, only logs a message and skips them.
                // Example: a CONFIGURE_MACHINE activity with no attribute needs a machine-name
                // child that names a known machine.
                if (StringUtils.isBlank(setDefaultParams) || Boolean.parseBoolean(setDefaultParams)) {
                    switch (activity.getType()) {
                        case CONFIGURE_MACHINE:
                            setConfigureMachineDefaultActivityParams(applicationId, activity, activityEle);
                            break;
                        case MANUAL:
                            activity.setDefaultParameters(new ManualActivityParameters());
                            break;
                        default:
                            // Only CONFIGURE_MACHINE and MANUAL have default parameters; any other
                            // type stops the import here.
                            throw new IllegalStateException("activity type " + activity.getType() + " is not supported");
                    }
                } else {
                    logger.log("skipping the workflow activity default params for :" + activity.getName());
                }

            }
            workflow.setActivities(activities);
            // The returned workflow carries the id assigned on creation, which is the value the
            // name map records.
            workflow = workflowManager.createWorkflow(workflow);

            nameVsId.put(workflow.getName(), workflow.getId());
        }
    }

    /**
     * Resolves the machine-name text through the inherited machine lookup and stores only the
     * machine's id as the default.
     */
    private void setConfigureMachineDefaultActivityParams(long applicationId, Activity activity, Element activityEle) throws Exception {
        ConfigureMachineActivityParameters configureParams = new ConfigureMachineActivityParameters();

        String machineName = XMLParseUtility.getTextForTagForElement(activityEle, "machine-name");

        MachineInstance machine = getMachineByName(machineName);
        configureParams.setMachineId(machine.getId());
        activity.setDefaultParameters(configureParams);
    }

    /**
     * Returns tasks in the order their names appear. The first name missing from the registry's
     * Task map throws IllegalArgumentException naming that task.
     */
    private Task[] readActivityTasks(long applicationId, Element activityEle) throws Exception {
        String taskNames[] = XMLParseUtility.getListofTextTagValuesForElement(activityEle, "tasks",
                "task");

        Task[] tasks = new Task[taskNames.length];

        for (int j = 0; j < taskNames.length; j++) {
            Task task = (Task) this.registry.get(Task.class).get(taskNames[j]);

            if (task == null) {
                throw new IllegalArgumentException("Task [" + taskNames[j] + "] is not present");
            }

            tasks[j] = task;
        }
        return tasks;
    }

    /**
     * Reports WORKFLOWS only when the workflows element exists and holds at least one workflow
     * child; otherwise the result is absent.
     */
    @Override
    public Optional<ConfigurationBatchImportType> checkIfElementExists(Element rootElement) {

        Element parentEle = XMLParseUtility.getFirstDirectChildUnderWithName(rootElement, WORKFLOWS_TAG);

        if (parentEle == null) {
            return Optional.absent();
        }

        List<Element> configEles = XMLParseUtility.getListOfDirectSiblingsUnderWithName(parentEle, WORKFLOW_TAG);

        if (configEles == null || configEles.size() == 0) {
            return Optional.absent();
        }

        return Optional.of(ConfigurationBatchImportType.WORKFLOWS);
    }

    /**
     * Nothing runs after creation, since import already creates each workflow directly.
     */
    @Override public <T extends AEntity> void postCreate(MySQLBatchImportData batchImportData) throws Exception {

    }
}
