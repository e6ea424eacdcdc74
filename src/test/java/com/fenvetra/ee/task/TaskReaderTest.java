/*
 * Builds task XML in memory, parses it with XMLParseUtility, reads it with TaskReader, and casts
 * the result to ExecTaskMetaData. One file entry carries the running JVM's os.name, upper-cased,
 * as its os-type. The first test checks each read field, including a padded timeout, a non-numeric
 * capture period and argument defaults. The second checks that the method comes from the same file
 * entry as the path.
 */
package com.fenvetra.ee.task;

import static org.testng.Assert.assertEquals;

import com.fenvetra.ee.util.xml.XMLParseUtility;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.testng.annotations.Test;

/**
 * Task definitions (the tasks agents run on request) are read from their XML: the task's own tags
 * are its direct children, and the executable is the one declared for the running OS.
 */
public class TaskReaderTest {

    @Test
    public void executableTaskIsReadForThisOs() throws Exception {
        // This value goes into the XML, so one file entry matches whatever OS runs the test.
        String os = System.getProperty("os.name").toUpperCase();
        // The document has two type tags, file inside executable-task and executable on the task.
        // Reading the first type in document order would give file as the task's type.
        String xml = "<task>"
                + "<executable-task><type>file</type>"
                + "<file>default.sh</file><file os-type='" + os + "'>this-os.sh</file>"
                + "<file os-type='no-such-os'>other.sh</file><arguments-pattern>-l ${pid}</arguments-pattern>"
                + "</executable-task>"
                + "<name>thread-dump</name><type>executable</type>"
                + "<execution-timeout-in-secs> 60 </execution-timeout-in-secs>"
                + "<output-capture-timeperiod-in-secs>soon</output-capture-timeperiod-in-secs>"
                + "<task-arguments><argument name='pid' is-required='true'/><argument name='count' default-value='1'/>"
                + "</task-arguments></task>";

        ExecTaskMetaData task = (ExecTaskMetaData) new TaskReader()
                .readTaskFromDocument(XMLParseUtility.getXmlDocumentFromString(xml), "tasks/thread-dump");

        // The expected values are FILE from the lower-case text file; this-os.sh rather than
        // default.sh or other.sh; 60 from the padded text; and 0 for the text soon.
        assertEquals(Arrays.asList(task.getName(), task.getExecTaskType(), task.getFilePath(), task.getArgsPattern(),
                        task.getExecutionTimeOutInSeconds(), task.getOutputCaptureTimePeriod()),
                Arrays.asList("thread-dump", ExecTaskType.FILE, "this-os.sh", "-l ${pid}", 60, 0));
        // A missing default-value reads as an empty string, so pid gives "pid true " with a
        // trailing space. A missing is-required reads as false.
        assertEquals(task.getArgsMetaData().stream()
                        .map(a -> a.getName() + " " + a.isRequired() + " " + a.getDefaultValue()).collect(Collectors.toList()),
                Arrays.asList("pid true ", "count false 1"));
    }

    @Test
    public void methodIsTheSelectedExecutables() throws Exception {
        String os = System.getProperty("os.name").toUpperCase();
        String xml = "<task><executable-task><type>file</type>"
                + "<file method='run'>default.sh</file><file os-type='" + os + "' method='dump'>this-os.sh</file>"
                + "<file os-type='no-such-os' method='other'>other.sh</file>"
                + "</executable-task><name>thread-dump</name><type>executable</type></task>";

        ExecTaskMetaData task = (ExecTaskMetaData) new TaskReader()
                .readTaskFromDocument(XMLParseUtility.getXmlDocumentFromString(xml), "tasks/thread-dump");

        // dump comes from the entry chosen for this OS, not run from the entry that has no
        // os-type.
        assertEquals(Arrays.asList(task.getFilePath(), task.getMethodName()), Arrays.asList("this-os.sh", "dump"));
    }
}
