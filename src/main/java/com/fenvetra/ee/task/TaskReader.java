/*
 * Builds TaskMetaData from a task XML document. readTaskFromFile parses the file and passes the
 * root element through readTaskFromDocument to readFromTaskElement, which first picks the subtype
 * from the type tag (executable or Java task) and then fills the fields common to all tasks.
 * Executable tasks choose their file or command per operating system through
 * getExecutableNameForOS, and the verifier and the argument list are read from their own child
 * elements. The class holds no fields, so calls share no state, and most problems surface as
 * InvalidTaskMetaDataException, with parser exceptions wrapped into it.
 */
package com.fenvetra.ee.task;

import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;
import com.fenvetra.ee.util.OSNameUtil;
import com.fenvetra.ee.util.xml.XMLParseUtility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A Reader util meant to parse an XML file containing the meta-data for a
 * Task.
 * 
 */
public class TaskReader implements TaskTagNames {

    /**
     * Returns a reference to {@code TaskMetaData} object that is created based on the contents
     * of an xml file identified by {@code taskFile}.
     *
     * @param taskFile the xml file that has the required contents to create a
     *                 {@code TaskMetaData} object
     * @return the {@code TaskMetaData} object that is created based on the contents
     *         of the xml file
     * @throws InvalidTaskMetaDataException thrown if the {@code taskFile} does not have the required
     *                                      fields to create a {@code TaskMetaData} object or if a parsing error occurs
     */
    public TaskMetaData readTaskFromFile(String taskDir, File taskFile) throws InvalidTaskMetaDataException {
        // Each of the three parser exceptions is wrapped, so callers handle one checked exception.
        // taskDir plays no part in locating the file and is only stored on the result.
        try {
            Document xmlDoc = XMLParseUtility.getXmlDocumentFromFile(taskFile);
            return readTaskFromDocument(xmlDoc, taskDir);
        } catch (IOException e) {
            throw new InvalidTaskMetaDataException(e);
        } catch (SAXException e) {
            throw new InvalidTaskMetaDataException(e);
        } catch (ParserConfigurationException e) {
            throw new InvalidTaskMetaDataException(e);
        }
    }

    public TaskMetaData readTaskFromDocument(Document xmlDoc, String taskDir) throws InvalidTaskMetaDataException {
        Element rootElement;
        // Reading starts at the document's root element whatever its tag name, so the root itself
        // is treated as the task element.
        rootElement = xmlDoc.getDocumentElement();
        return readFromTaskElement(rootElement, taskDir);
    }

    public TaskMetaData readFromTaskElement(Element taskElement, String taskDir) throws InvalidTaskMetaDataException {
        // The subtype must be created first because its concrete class depends on the type tag;
        // the common fields below are then set on that instance.
        TaskMetaData taskMetaData = getTaskMetaData(taskElement);
        taskMetaData.setTaskDir(taskDir);
        taskMetaData.setName(XMLParseUtility.getTextForTagForElement(taskElement, NAME));
        taskMetaData.setDescription(XMLParseUtility.getTextForTagForElement(taskElement, DESCRIPTION));
        taskMetaData.setDisplayName(XMLParseUtility.getTextForTagForElement(taskElement, DISPLAY_NAME));
        taskMetaData.setExecutionTimeOutInSeconds(XMLParseUtility.safeParseIntValue(taskElement, EXECUTION_TIMEOUT_IN_SECONDS));
        // Boolean.parseBoolean gives true only for "true" in any letter case, so an absent or
        // misspelt verifier-enabled value leaves the verifier off.
        boolean verifierEnabled = Boolean.parseBoolean(XMLParseUtility.getTextForTagForElement(taskElement, VERIFIER_ENABLED));
        taskMetaData.setVerifierEnabled(verifierEnabled);
        String outputCaptureEnabledStr = XMLParseUtility.getTextForTagForElement(taskElement, OUTPUT_CAPTURE_ENABLED);
        // Output capture defaults to on: null or empty text gives true, and any other text goes
        // through parseBoolean, so "false" or "no" turns it off.
        if (outputCaptureEnabledStr == null || "".equals(outputCaptureEnabledStr)) {
            taskMetaData.setOutputCaptureEnabled(true);
        } else {
            taskMetaData.setOutputCaptureEnabled(Boolean.parseBoolean(outputCaptureEnabledStr));
        }
        taskMetaData.setOutputCaptureTimePeriod(XMLParseUtility.safeParseIntValue(taskElement, OUTPUT_CAPTURE_TIME_OUT_IN_SECONDS));
        // The verifier element is looked up even when verification is off but is parsed only when
        // it is enabled. A missing or malformed verifier block therefore fails the read only if
        // verifier-enabled is true.
        Element verifierData = XMLParseUtility.getFirstDirectChildUnderWithName(taskElement, VERIFIER);
        if (verifierEnabled) {
            taskMetaData.setVerifierData(getVerifierData(verifierData));
        }

        taskMetaData.setArgsMetaData(getArgsMetaData(taskElement));
        taskMetaData.setCustomTaskHandler(XMLParseUtility.getTextForTagForElement(taskElement, CUSTOM_TASK_HANDLER_TAG));
        return taskMetaData;
    }

    /**
     * Returns an empty list, never null, when there is no task-arguments child, and otherwise one
     * ArgumentMetaData for each argument child found under it.
     */
    private List<ArgumentMetaData> getArgsMetaData(Element rootElement) throws InvalidTaskMetaDataException {
        List<ArgumentMetaData> argMetaDataList = new ArrayList<ArgumentMetaData>();
        Element envParamNode = XMLParseUtility.getFirstDirectChildUnderWithName(rootElement, TASK_ARGUMENTS);
        if (envParamNode == null) {
            return argMetaDataList;
        }
        List<Element> argElements = XMLParseUtility.getListOfDirectSiblingsUnderWithName(envParamNode, ARGUMENT);
        for (Element argElement : argElements) {
            // DOM getAttribute returns an empty string for an absent attribute, so a missing name
            // or default-value becomes "" rather than null, and a missing is-required becomes
            // false.
            String name = argElement.getAttribute(TASK_ARGUMENT_NAME_ATTR);
            boolean isRequired = Boolean.parseBoolean(argElement.getAttribute(TASK_ARGUMENT_IS_REQUIRED_ATTR));
            String defaultValue = argElement.getAttribute(TASK_ARGUMENT_DEFAULT_VALUE_ATTR);
            ArgumentMetaData argMetaData = new ArgumentMetaData(name, isRequired, defaultValue);
            argMetaDataList.add(argMetaData);
        }
        return argMetaDataList;
    }

    /**
     * Matches the type text against the EXECUTABLE and JAVA enum texts, ignoring case. Each branch
     * requires its own child element, and any other type value is rejected.
     */
    private TaskMetaData getTaskMetaData(Element element) throws InvalidTaskMetaDataException {
        TaskMetaData taskMetaData = null;
        String taskTypeStr = XMLParseUtility.getTextForTagForElement(element, TYPE);
        // A null type raises the unchecked IllegalArgumentException, not
        // InvalidTaskMetaDataException.
        if (taskTypeStr == null) {
            throw new IllegalArgumentException("Task type is not specified");
        }
        if (taskTypeStr.equalsIgnoreCase(TaskType.EXECUTABLE.toString())) {
            Element execTaskElement = XMLParseUtility.getFirstDirectChildUnderWithName(element, EXECUTABLE_TASK);
            if (execTaskElement == null) {
                throw new InvalidTaskMetaDataException("Invalid Task XML, task defined as executable, " +
                        "but does not have the '" + EXECUTABLE_TASK + "' element");
            }
            taskMetaData = getExecTaskData(execTaskElement);
        } else if (taskTypeStr.equalsIgnoreCase(TaskType.JAVA.toString())) {
            Element execTaskElement = XMLParseUtility.getFirstDirectChildUnderWithName(element, JAVA_TASK);
            if (execTaskElement == null) {
                throw new InvalidTaskMetaDataException("Invalid Task XML, task defined as executable, " +
                        "but does not have the '" + JAVA_TASK + "' element");
            }
            taskMetaData = getJavaTaskData(execTaskElement);
        }else{
            throw new InvalidTaskMetaDataException("Unsupported task type : "+taskTypeStr);
        }
        return taskMetaData;
    }
    
    /**
     * Scans every child named execTaskType (file or command). An element without os-type serves as
     * the fallback. An element is chosen when the current OS name contains its os-type, ignoring
     * case, and its optional os-version-pattern matches the version. Later elements overwrite
     * earlier ones in both roles, so the last match wins.
     */
    TaskCommandData getExecutableNameForOS(String execTaskType, Element element) throws InvalidTaskMetaDataException{
    	 List<Element> executableElements = XMLParseUtility.getListOfDirectSiblingsUnderWithName(element, execTaskType);
         String executableName = null;
         String defaultOSFileName = null;
         String method = null;
         String defaultMethod = null;
         for (Element fileElement : executableElements) {
             String requiredOS = XMLParseUtility.getAttributeMapForElement(fileElement).get(OS_TYPE);
             String requiredOSVersion = XMLParseUtility.getAttributeMapForElement(fileElement).get(OS_VERSION_PATTERN);
             String elementMethod = XMLParseUtility.getAttributeMapForElement(fileElement).get(METHOD);
             // The method is kept together with its own element, so a fallback executable never
             // takes the method of an OS-specific element.
             if (requiredOS == null) {
                 defaultOSFileName = XMLParseUtility.getElementValue(fileElement);
                 defaultMethod = elementMethod;
             } else {
                 // For example, os-type "windows" matches the OS name "Windows 10". String.matches
                 // needs the pattern to cover the whole version, so the pattern "6" does not match
                 // "6.1" but "6\..*" does.
                 if ((OSNameUtil.getName().toLowerCase().contains(requiredOS.toLowerCase()))
                         &&
                         (requiredOSVersion == null || OSNameUtil.getVersion().matches(requiredOSVersion))) {
                     executableName = XMLParseUtility.getElementValue(fileElement);
                     method = elementMethod;
                 }
             }
         }
         // With no OS match the default element is used. With neither, the read fails: for
         // example, a task with only an os-type "linux" element throws when run on Windows.
         if (executableName == null) {
             if (defaultOSFileName == null) {
                 throw new InvalidTaskMetaDataException("No executable specified for OS " + OSNameUtil.getName() + " or for default OS. Task won't execute.");
             } else {
                 executableName = defaultOSFileName;
                 method = defaultMethod;
             }
         }
         // The method stays null when the chosen element has no method attribute.
         return TaskCommandData.getInstance(executableName, method);
    }

    /**
     * Only a type equal to ExecTaskType.FILE's text, ignoring case, reads file children and keeps
     * their method. Every other type value is handled as a command, and the method is discarded.
     */
    TaskMetaData getExecTaskData(Element element) throws InvalidTaskMetaDataException {
        ExecTaskMetaData execData = new ExecTaskMetaData();
        String execTaskType = XMLParseUtility.getTextForTagForElement(element, TYPE);
        
        if (execTaskType.equalsIgnoreCase(ExecTaskType.FILE.toString())) {
        	TaskCommandData taskCommandData = getExecutableNameForOS(FILE ,  element);
            execData.setExecTaskType(ExecTaskType.FILE);
            execData.setFilePath(taskCommandData.getExecutable());
            execData.setMethodName(taskCommandData.getMethod());
        } else {
            TaskCommandData taskCommandData = getExecutableNameForOS(COMMAND , element);
            execData.setExecTaskType(ExecTaskType.COMMAND);
            execData.setCommandName(taskCommandData.getExecutable());
        }
        execData.setArgsPattern(XMLParseUtility.getTextForTagForElement(element, ARGUMENTS_PATTERN));
        execData.setWorkingDir(XMLParseUtility.getTextForTagForElement(element, WORKING_DIR));
        // Absent or non-"true" text gives false, so by default the task does not wait for the
        // process to exit.
        execData.setWaitForProcessExit(Boolean.parseBoolean(XMLParseUtility.getTextForTagForElement(element, WAIT_FOR_PROCESS_EXIT)));
        return execData;
    }

    /**
     * Unlike the other readers it throws nothing, so absent tags simply leave whatever
     * XMLParseUtility returns, and load-jars-in-classpath-dirs falls back to false.
     */
    private TaskMetaData getJavaTaskData(Element element) {
        JavaTaskMetaData javaTaskData = new JavaTaskMetaData();
        javaTaskData.setImplementationClassName(XMLParseUtility.getTextForTagForElement(element, IMPL_CLASS));
        javaTaskData.setFactoryMethod(XMLParseUtility.getTextForTagForElement(element, FACTORY_METHOD));
        javaTaskData.setInvokeMethod(XMLParseUtility.getTextForTagForElement(element, INVOKE_METHOD));
        javaTaskData.setClasspath(XMLParseUtility.getTextForTagForElement(element, CLASS_PATH));
        javaTaskData.setLoadJarsInClassPathDirs(Boolean.parseBoolean(XMLParseUtility.getTextForTagForElement(element, LOAD_JARS_IN_CLASS_PATH_DIRS)));
        return javaTaskData;
    }

    /**
     * Throws when verification is enabled but no verifier child exists, since readFromTaskElement
     * passes the lookup result through unchecked.
     */
    private VerifierData getVerifierData(Element verifierElement) throws InvalidTaskMetaDataException {
        if (verifierElement == null) {
            throw new InvalidTaskMetaDataException("Invalid Task XML , task verifier defined," +
                    " but does not have the '" + VERIFIER + "' element");
        }
        String verifierType = XMLParseUtility.getTextForTagForElement(verifierElement, TYPE);
        VerifierData verifierData = null;
        // The type text is compared case-sensitively with the child element names. It must read
        // exactly "log-message-verifier" or "custom-verifier", and that same text then names the
        // child element that holds the settings.
        if (verifierType.equals(LOG_MESSAGE_VERIFIER)) {
            Element logMessageVerifierElement = XMLParseUtility.getFirstDirectChildUnderWithName(verifierElement, LOG_MESSAGE_VERIFIER);
            if (logMessageVerifierElement == null) {
                throw new InvalidTaskMetaDataException("Invalid Task XML, task verifier defined , " +
                        "but does not have the '" + LOG_MESSAGE_VERIFIER + "' element");
            }
            verifierData = new LogMessageVerifierData();
            LogMessageVerifierData logMsgVerifierData = (LogMessageVerifierData) verifierData;
            logMsgVerifierData.setSuccessExpression(XMLParseUtility
                    .getTextForTagForElement(logMessageVerifierElement, SUCCESS_EXPRESSION));
            logMsgVerifierData.setFailureExpression(XMLParseUtility
                    .getTextForTagForElement(logMessageVerifierElement, FAILURE_EXPRESSION));
            logMsgVerifierData.setSource(getSource(XMLParseUtility.getTextForTagForElement(logMessageVerifierElement, SOURCE)));
            logMsgVerifierData.setFilePath(XMLParseUtility.getTextForTagForElement(logMessageVerifierElement, FILE_PATH));
        }else if(verifierType.equals(CUSTOM_VERIFIER)){
            Element customVerifierElement = XMLParseUtility.getFirstDirectChildUnderWithName(verifierElement, CUSTOM_VERIFIER);
            if (customVerifierElement == null) {
                throw new InvalidTaskMetaDataException("Invalid Task XML, task verifier defined , " +
                        "but does not have the '" + CUSTOM_VERIFIER + "' element");
            }
            verifierData = new CustomVerifierData();
            CustomVerifierData customVerifierData = (CustomVerifierData)verifierData;
            customVerifierData.setImplementationClassName(XMLParseUtility.getTextForTagForElement(customVerifierElement, IMPL_CLASS));
            customVerifierData.setClasspath(XMLParseUtility.getTextForTagForElement(customVerifierElement, CLASS_PATH));
            customVerifierData.setLoadJarsInClassPathDirs(Boolean.parseBoolean(XMLParseUtility.getTextForTagForElement(customVerifierElement, LOAD_JARS_IN_CLASS_PATH_DIRS)));
            customVerifierData.setProperties(XMLParseUtility.getPropertiesForElement(customVerifierElement, PROPERTIES));

        }
        // Still null only when the type matched neither branch.
        if(verifierData == null){
            throw new InvalidTaskMetaDataException("Invalid Verifier Type specified [" + verifierType + "]");
        }
        // The timeout is read from the verifier element itself rather than from its typed child,
        // and it applies to both verifier kinds.
        verifierData.setTimeoutInSecs(XMLParseUtility.safeParseIntValue(verifierElement, VERIFIER_TIME_OUT_IN_SECONDS));
        return verifierData;
    }

    /**
     * Upper-cases the text before valueOf, so the source is matched regardless of letter case. An
     * unknown name becomes InvalidTaskMetaDataException instead of IllegalArgumentException.
     */
    private LogMessageVerifierSource getSource(String type) throws InvalidTaskMetaDataException {
        try {
            return LogMessageVerifierSource.valueOf(type.toUpperCase());
        } catch (IllegalArgumentException e) {
            throw new InvalidTaskMetaDataException("Invalid Log Message Verifier Type specified [" + type + "]");
        }
    }

    /**
     * Prints the file.separator system property, such as "/" on Unix-like systems. None of the
     * reading methods call it.
     */
    public static void main(String[] args) throws Exception {
        System.out.println(System.getProperty("file.separator"));
    }
}
