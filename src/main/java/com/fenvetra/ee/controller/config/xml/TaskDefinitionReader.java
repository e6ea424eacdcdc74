/*
 * Imports a task zip archive as a task definition. It reads the task.xml entry, builds task
 * metadata and input and output property definitions from its elements, then creates a new
 * definition or updates the one with the same name through the task definition manager. Finally it
 * uploads the whole zip against the definition's file record. On update, each incoming property
 * definition takes the id, version and default file of the existing one with the same name. The
 * import fails if a new property brings a default file or an existing property would be dropped.
 */
package com.fenvetra.ee.controller.config.xml;

import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;
import com.fenvetra.ee.controller.api.constants.PropertyType;
import com.fenvetra.ee.controller.api.dto.PropertyDefinition;
import com.fenvetra.ee.controller.api.dto.TaskDefinition;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.services.model.ITaskDefinitionManager;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.task.InvalidTaskMetaDataException;
import com.fenvetra.ee.task.TaskMetaData;
import com.fenvetra.ee.util.compress.CompressionUtility;
import com.fenvetra.ee.util.string.ArrayEncoder;
import com.fenvetra.ee.util.xml.XMLParseUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.servlet.ServletContext;

/**
 * Class to read the task defintion represented by a task zip file and create the task definition from the same zip.
 * The class first creates a task definition and then upload the zip file against the definition.
 *
 */
public class TaskDefinitionReader extends AConfigObjectXMLReader{
	private static final String ARGUMENT_TAG = "argument";
	private static final String TASK_XML_FILE_NAME = "task.xml";
	private static final String TYPE_TAG = "type";

	public TaskDefinitionReader(ServletContext context, ILoggerWrapper logger) {
		super(context, logger);
	}

	@Override
	public void importXml(String filePath, StringBuilder stringBuilder) throws Exception {
		File taskZipFile = getFile(filePath);
		// This zip stream is used only to read metadata, which consumes and closes it, so the
		// later upload opens a second FileInputStream over the same file.
		ZipInputStream taskDefinitionZipIS = new ZipInputStream(new FileInputStream
				(taskZipFile));
        try {
            TaskDefinitionMetaData taskDefMetaData = readTaskDefinitionMetaData(taskDefinitionZipIS);
            TaskMetaData metaData = taskDefMetaData.getMetaData();
            ITaskDefinitionManager taskDefManager = ContextImpl.getInstance().getGlobalBeanInstance(ITaskDefinitionManager.class);
            // The name read from task.xml decides the branch: a match means update, no match means
            // create.
            TaskDefinition existingTaskDef = taskDefManager.getTaskDefinitionByName(metaData.getName());
            boolean isUpdate;
            TaskDefinition taskDefinition;
            com.fenvetra.ee.controller.api.dto.File fileBinary;
            if (existingTaskDef != null) {
                logger.log("Updating existing task definition from : " + taskZipFile.getName());
                isUpdate = true;
                taskDefinition = existingTaskDef;
                // On update the existing file record is reused, so its id stays attached to the
                // definition.
                fileBinary = taskDefinition.getFile();
            } else {
                logger.log("Creating task definition from : " + taskZipFile.getName());
                isUpdate = false;
                taskDefinition = new TaskDefinition();
                fileBinary = new com.fenvetra.ee.controller.api.dto.File();
            }
            taskDefinition.setName(metaData.getName());
            taskDefinition.setDescription(metaData.getDescription());
            // The stored file name comes from the task name, e.g. a task named "resize" gets
            // "resize.zip", whatever the uploaded file was called.
            fileBinary.setFileName(taskDefinition.getName() + ".zip");
            taskDefinition.setFile(fileBinary);
            // The file is flagged as pending before the definition is persisted; the actual bytes
            // are supplied by uploadFile only after create or update returns.
            fileBinary.setUploadPending(true);

            if (isUpdate) {
                // Input and output definitions are merged separately, so the add and remove rules
                // below apply to each list on its own.
                PropertyDefinition[] updatedInputPropertyDefinitions = mergeNewPropertyDefinitionsIntoExisting(taskDefinition.getName(),
                        taskDefMetaData.getInputPropertyDefinitions(), taskDefinition.getInputPropertyDefinitions());
                taskDefinition.setInputPropertyDefinitions(updatedInputPropertyDefinitions);
                PropertyDefinition[] updatedOutputPropertyDefinitions = mergeNewPropertyDefinitionsIntoExisting(taskDefinition.getName(),
                        taskDefMetaData.getOutputPropertyDefinitions(), taskDefinition.getOutputPropertyDefinitions());
                taskDefinition.setOutputPropertyDefinitions(updatedOutputPropertyDefinitions);
            } else {
                // On create the parsed arrays are used as they are; a side whose section was
                // absent in task.xml was never set by setInputOutputPropertyDefinitions.
                taskDefinition.setInputPropertyDefinitions(taskDefMetaData.getInputPropertyDefinitions());
                taskDefinition.setOutputPropertyDefinitions(taskDefMetaData.getOutputPropertyDefinitions());
            }
            taskDefinition.setCustomTaskHandler(metaData.getCustomTaskHandler());

            // The manager's return value replaces the local object because the upload below needs
            // the id of the persisted file record.
            if (isUpdate) {
                taskDefinition = taskDefManager.updateTaskDefinition(taskDefinition);
            } else {
                taskDefinition = taskDefManager.createTaskDefinition(taskDefinition);
            }

            // The upload streams the full original zip file, not just task.xml.
            uploadFile(taskDefinition.getFile().getId(), new FileInputStream(taskZipFile));
        } finally {
            taskDefinitionZipIS.close();
        }
    }

    /* Note that this impl cannot add new PropertyDefinitions with default file values, nor remove existing
    * PropertyDefinitions */
    private PropertyDefinition[] mergeNewPropertyDefinitionsIntoExisting(String taskDefinitionName, PropertyDefinition[] newPropertyDefs, PropertyDefinition[] existingPropertyDefs) {
        // Builds the merged list in the order of the new definitions, using a name-keyed map of
        // the existing ones to carry identity over and to detect removals.
        List<PropertyDefinition> updatedPropertyDefinitions = new ArrayList<PropertyDefinition>();
        Map<String, PropertyDefinition> existingPropertyDefinitions = new HashMap<String, PropertyDefinition>();
        // existingPropertyDefs must not be null, since a for-each over a null array throws
        // NullPointerException; newPropertyDefs, by contrast, is null-checked.
        for (PropertyDefinition propertyDefinition : existingPropertyDefs) {
            existingPropertyDefinitions.put(propertyDefinition.getName(), propertyDefinition);
        }

        if (newPropertyDefs != null) {
            for (PropertyDefinition newPropertyDefinition : newPropertyDefs) {
                // Removing rather than reading means that whatever remains in the map afterwards
                // was not mentioned in the new list; a repeated new name finds nothing the second
                // time and is treated as an addition.
                PropertyDefinition existingPropertyDefinition = existingPropertyDefinitions.remove(newPropertyDefinition.getName());
                if (existingPropertyDefinition == null) {
                    // A brand-new property may not carry a default file, because only definitions
                    // with an existing counterpart inherit a stored file binary.
                    if (newPropertyDefinition.getDefaultFileBinary() != null) {
                        throw new IllegalArgumentException("We don't currently support adding property definitions of type " + PropertyType.FILE + " with a default file" +
                                " when automatically updating a task definition; task definition name: " + taskDefinitionName + "; property definition name: " + newPropertyDefinition.getName());
                    }
                } else {
                    // Matching by name keeps the persisted identity, e.g. existing "width" with id
                    // 7 and version 3 makes the new "width" id 7, version 3, keeping the old
                    // default file.
                    newPropertyDefinition.setId(existingPropertyDefinition.getId());
                    newPropertyDefinition.setVersion(existingPropertyDefinition.getVersion());
                    newPropertyDefinition.setDefaultFileBinary(existingPropertyDefinition.getDefaultFileBinary());
                }
                updatedPropertyDefinitions.add(newPropertyDefinition);
            }

        }

        // Any leftover entry means a property would disappear, so the whole update is rejected;
        // with null new definitions every existing one is left over.
        if (!existingPropertyDefinitions.isEmpty()) {
            throw new IllegalArgumentException("We don't currently support removing property definitions when automatically updating a task definition since an existing task may be referencing this removed property definition; task definition name: " + taskDefinitionName);
        }

        return updatedPropertyDefinitions.toArray(new PropertyDefinition[updatedPropertyDefinitions.size()]);
    }

    @Override
	public void importFromStream(InputStream in, StringBuilder sb) throws Exception {
		// Only file paths are supported by this reader; stream import always throws.
		throw new UnsupportedOperationException("Not implemented");
	}

	/**
	 * Wraps the caller's stream as a zip; the private overload closes that wrapper, which also
	 * closes the given stream.
	 */
	public TaskDefinitionMetaData readTaskDefinitionMetaData(InputStream inputStream) throws Exception {
		ZipInputStream taskDefinitionZipIS = new ZipInputStream(inputStream);
        return readTaskDefinitionMetaData(taskDefinitionZipIS);
    }

    private TaskDefinitionMetaData readTaskDefinitionMetaData(ZipInputStream taskDefinitionZipIS) throws IOException, InternalServerException, SAXException, ParserConfigurationException {
        try {
			// A null entry means the archive has no task.xml; otherwise the stream is parsed right
			// after this lookup as that entry's content.
			ZipEntry taskXmlEntry = CompressionUtility.getEntryOfName(taskDefinitionZipIS, TASK_XML_FILE_NAME);
			if (taskXmlEntry == null) {
				throw new InternalServerException(TASK_XML_FILE_NAME + " file is not present ");
			}
			Element rootEle = XMLParseUtility.getXmlDocumentFromInputStream(taskDefinitionZipIS).getDocumentElement();
			TaskDefinitionMetaData taskDefMetaData = new TaskDefinitionMetaData();
            taskDefMetaData.setMetaData(readTaskMetaData(rootEle));
			setInputOutputPropertyDefinitions(rootEle, taskDefMetaData);
			return taskDefMetaData;
		} finally {
			// The stream is closed on success and failure alike, so callers cannot read further
			// entries afterwards.
			taskDefinitionZipIS.close();
		}
	}

	private TaskMetaData readTaskMetaData(Element rootEle) throws InternalServerException {
        try {
            com.fenvetra.ee.task.TaskReader taskReader = new com.fenvetra.ee.task.TaskReader();
            // Parsing failures in task metadata surface as InternalServerException with the
            // original message appended directly after "Invalid task zip file.".
            TaskMetaData metaData = taskReader.readFromTaskElement(rootEle, "");
            return metaData;
        } catch (InvalidTaskMetaDataException e) {
            throw new InternalServerException("Invalid task zip file." + e.getMessage());
        }
    }

    protected final void setInputOutputPropertyDefinitions(Element rootElement, TaskDefinitionMetaData metaData){
		// A missing task-arguments or task-output-arguments section leaves that side's setter
		// uncalled instead of setting an empty array.
		Element inputArguments = XMLParseUtility.getFirstDirectChildUnderWithName(rootElement, "task-arguments");
		if(inputArguments != null){
			metaData.setInputPropertyDefinitions(this.readPropertyDefinitions(XMLParseUtility.getListOfDirectSiblingsUnderWithName(inputArguments, ARGUMENT_TAG)));
		}
		
		Element outArguments = XMLParseUtility.getFirstDirectChildUnderWithName(rootElement, "task-output-arguments");
		if(outArguments != null){
			metaData.setOutputPropertyDefinitions(this.readPropertyDefinitions(XMLParseUtility.getListOfDirectSiblingsUnderWithName(outArguments, ARGUMENT_TAG)));
		}
	}

	private PropertyDefinition[] readPropertyDefinitions(List<Element> arguments) {
		// The array is sized to the argument count, so every slot is filled in element order.
		PropertyDefinition[] propertyDefinitions = new PropertyDefinition[arguments.size()];
		int i = 0;
		for(Element argument : arguments){
			PropertyDefinition propertyDefinition = new PropertyDefinition();
			propertyDefinition.setName(argument.getAttribute("name"));
			propertyDefinition.setDescription(argument.getAttribute("description"));
			// DOM getAttribute returns an empty string for an absent attribute, so a missing
			// is-required reads as false, as does any value other than a case-insensitive "true".
			propertyDefinition.setRequired(Boolean.parseBoolean(argument.getAttribute("is-required")));
			
			try{
				// An absent, misspelled or differently cased type makes valueOf throw, and the
				// property falls back to STRING.
				propertyDefinition.setType(PropertyType.valueOf(argument.getAttribute(TYPE_TAG)));
			}catch(Exception e){
				propertyDefinition.setType(PropertyType.STRING);
			}
			// The default is stored as a string for every type; with no default-value attribute it
			// is the empty string.
			propertyDefinition.setDefaultStringValue(argument.getAttribute("default-value"));
			
			switch(propertyDefinition.getType()){
			case STRING:
				try {
					// A missing or non-numeric string-max-length, e.g. "abc", yields the fallback
					// length of 200.
					propertyDefinition.setStringMaxLen(Integer.parseInt(argument.getAttribute("string-max-length")));
				} catch (Exception e) {
					propertyDefinition.setStringMaxLen(200);
				}
				String allowedStringValues = argument.getAttribute("allowed-string-values");
				// Allowed values are only set when the attribute has non-blank text, e.g.
				// "low,high" gives two entries split on commas.
				if(allowedStringValues != null && allowedStringValues.trim().length() > 0){
					propertyDefinition.setAllowedStringValues(ArrayEncoder.safeStringToStringArray(allowedStringValues, ','));
				}
				break;
			case INTEGER:
			case FLOATING_POINT:
				// Numeric bounds are kept as raw attribute strings, empty when absent, with no
				// numeric check here.
				propertyDefinition.setLowerNumericBound(argument.getAttribute("lower-numeric-bound"));
				propertyDefinition.setUpperNumericBound(argument.getAttribute("upper-numeric-bound"));
				break;
				
			// Other types read nothing beyond name, description, required flag and default value.
			default:
				break;
			}
			
			propertyDefinitions[i++] = propertyDefinition;
		}
		
		return propertyDefinitions;
	}
}
