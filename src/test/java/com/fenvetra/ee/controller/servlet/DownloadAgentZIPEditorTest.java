/*
 * Builds an agent zip with a stored binary entry, a deflated text entry and a YAML configuration
 * that holds host and port placeholders. It then runs editFile with a request whose URL gives the
 * controller address. The result must keep the first two entries byte for byte and have the
 * placeholders replaced by ctl.example and 8090. cleanup runs in a finally block, so it runs even
 * when an assertion fails.
 */
package com.fenvetra.ee.controller.servlet;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.logging.Logger;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;

import org.testng.annotations.Test;

/**
 * An agent archive downloads with every entry whole, stored or deflated, and its configuration edited
 * with the controller's host and port.
 */
public class DownloadAgentZIPEditorTest {

    @Test
    public void everyEntryIsCopiedWholeAndTheConfigurationEdited() throws Exception {
        byte[] jar = new byte[70000];
        // The fixed seed gives the same 70000 bytes on every run, and random content exposes any
        // copy that drops or alters bytes.
        new Random(7).nextBytes(jar);
        byte[] readme = "an agent\n".repeat(500).getBytes(StandardCharsets.UTF_8);
        File archive = File.createTempFile("universal-agent-1.0", ".zip");
        archive.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive))) {
            ZipEntry stored = new ZipEntry("lib/agent.jar");
            // A STORED entry must carry its size and CRC before putNextEntry, or ZipOutputStream
            // throws a ZipException.
            stored.setMethod(ZipEntry.STORED);
            stored.setSize(jar.length);
            CRC32 crc = new CRC32();
            crc.update(jar);
            stored.setCrc(crc.getValue());
            zip.putNextEntry(stored);
            zip.write(jar);
            // With no method set the entry is deflated. The text is 500 copies of a 9-byte line,
            // 4500 bytes, which compress well.
            zip.putNextEntry(new ZipEntry("README.txt"));
            zip.write(readme);
            zip.putNextEntry(new ZipEntry("conf/universalagent.yaml"));
            zip.write("controller:\n  host: -(controller-host)\n  port: -(controller-port)\n".getBytes(StandardCharsets.UTF_8));
        }
        HttpServletRequest request = mock(HttpServletRequest.class);
        // The editor's host and port come from this URL: ctl.example and 8090.
        when(request.getRequestURL()).thenReturn(new StringBuffer("http://ctl.example:8090/controller/FileDownloadServlet"));
        DownloadAgentZIPEditor editor = new DownloadAgentZIPEditor(request, Logger.getLogger("test"));

        File edited = editor.editFile(archive);
        try (ZipFile zip = new ZipFile(edited)) {
            assertEquals(zip.getInputStream(zip.getEntry("lib/agent.jar")).readAllBytes(), jar);
            assertEquals(zip.getInputStream(zip.getEntry("README.txt")).readAllBytes(), readme);
            assertEquals(new String(zip.getInputStream(zip.getEntry("conf/universalagent.yaml")).readAllBytes(), StandardCharsets.UTF_8),
                    "controller:\n  host: ctl.example\n  port: 8090\n");
        } finally {
            editor.cleanup();
        }
    }
}
