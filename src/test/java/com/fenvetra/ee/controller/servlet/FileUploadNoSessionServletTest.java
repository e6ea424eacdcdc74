/*
 * Posts a hand-built multipart body to FileUploadNoSessionServlet with a token taken from
 * FileManagerBean. It checks that the reply reports the upload under that token and that
 * getFileUploadContents(token) holds exactly the XML that was sent. The request is a mock that
 * answers the POST method, the token parameter, a content type naming the boundary, the body
 * length both as getContentLength and as the Content-length header, and an input stream over the
 * body.
 */
package com.fenvetra.ee.controller.servlet;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

import com.fenvetra.ee.controller.beans.model.FileManagerBean;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

/**
 * A file uploaded with a token of the file upload UI service is stored under that token, as sent.
 */
public class FileUploadNoSessionServletTest {

    @BeforeClass
    public void controllerHome() throws Exception {
        // the upload folder (tmp) lives in the controller home; the file manager clears it when loaded
        System.setProperty("appdynamics.controller.home", Files.createTempDirectory("controller-home").toString());
    }

    @Test
    public void uploadIsStoredUnderItsToken() throws Exception {
        String token = new FileManagerBean().getFileUploadToken();
        String xml = "<?xml version=\"1.0\"?>\n<jmx-configuration><server name=\"Tomcat\"/></jmx-configuration>\n";
        // Parts start with "--" and the boundary, headers end at an empty CRLF line, and "--XyZ--"
        // closes the body. The CRLF before the closing delimiter belongs to the delimiter, so the
        // stored file must equal xml with nothing added.
        byte[] body = ("--XyZ\r\nContent-Disposition: form-data; name=\"fileUpload\"; filename=\"jmx.xml\"\r\n"
                + "Content-Type: application/xml\r\n\r\n" + xml + "\r\n--XyZ--\r\n").getBytes(StandardCharsets.UTF_8);
        HttpServletRequest request = mock(HttpServletRequest.class);
        when(request.getMethod()).thenReturn("POST");
        when(request.getParameter("token")).thenReturn(token);
        when(request.getContentType()).thenReturn("multipart/form-data; boundary=XyZ");
        when(request.getContentLength()).thenReturn(body.length);
        when(request.getHeader("Content-length")).thenReturn(String.valueOf(body.length));
        ByteArrayInputStream in = new ByteArrayInputStream(body);
        // Only the single-byte read is overridden, and InputStream's bulk reads fall back to it.
        // isFinished turns true once the buffer is drained.
        when(request.getInputStream()).thenReturn(new ServletInputStream() {
            @Override public boolean isFinished() { return in.available() == 0; }
            @Override public boolean isReady() { return true; }
            @Override public void setReadListener(ReadListener listener) { }
            @Override public int read() { return in.read(); }
        });
        HttpServletResponse response = mock(HttpServletResponse.class);
        StringWriter answer = new StringWriter();
        when(response.getWriter()).thenReturn(new PrintWriter(answer, true));

        new FileUploadNoSessionServlet().doPost(request, response);

        // The start of the reply is checked, and the whole reply is the failure message.
        assertTrue(answer.toString().startsWith("File jmx.xml uploaded successfully with token " + token), answer.toString());
        // The stored file is read back and compared as a string with the XML part.
        assertEquals(new String(Files.readAllBytes(FileManagerBean.getFileUploadContents(token).toPath()), StandardCharsets.UTF_8), xml);
    }
}
