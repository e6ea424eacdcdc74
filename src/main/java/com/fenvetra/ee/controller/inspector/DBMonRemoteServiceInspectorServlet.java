/*
 * Serves a diagnostic HTML page that lets a system-role user run JavaScript inside the DBMon
 * service and see its output. GET and POST check the role first and then delegate to internal
 * methods. GET renders the template with an empty result. POST finds the launcher, follows three
 * declared fields by reflection to reach the service's application class loader, prepends the
 * aliases script, and calls the service's static executeScript through that loader. writeHtml
 * fills the placeholders of a template that is read once and kept in an instance field for all
 * later requests.
 */
package com.fenvetra.ee.controller.inspector;

import com.appdynamics.dbmon.api.launcher.ILauncher;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.servlet.DBMonServiceLauncherServlet;
import com.fenvetra.ee.controller.servlet.exceptions.ServletPermissionException;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides a URL based access to JavaScript environment for diagnosing issues with the
 * underlying DBMON Java Service.
 */
@Singleton
public class DBMonRemoteServiceInspectorServlet extends HttpServlet {

    private static final Logger log = LoggerFactory.getLogger(DBMonRemoteServiceInspectorServlet.class);

    private static final String RESOURCE_PATH = "/private/dbmonInspector.html";
    private static final String ALIASES_PATH = "/private/aliases.js";

    private static final String RUN_JAVA_SCRIPT = "run-javascript";
    private static final String SCRIPT_PARAM = "script";
    private static final String SUBMIT_PARAM = "submit";

    private static final String ACTIVE_TAB = "active";

    /**
     * Placeholders in the template that writeHtml replaces with the escaped result, the script
     * text and the active-tab marker.
     */
    private static final String SCRIPT_RESULT = "$SCRIPT_RESULT$";
    private static final String SCRIPT_INPUT = "$SCRIPT_INPUT$";
    private static final String TAB1 = "$TAB1$";

    /**
     * Field names followed in this order: launcher, then inner object, then state, then class
     * loader.
     */
    private static final String LAUNCHER_INNER_FIELD = "launcherInner";
    private static final String LAUNCHER_STATE_FIELD = "launcherState";
    private static final String APP_CLASSLOADER_FIELD = "appClassLoader";

    private static final String ACCESS_PERMISSION_WARN_MSG=  "The current user is not authorized to perform this action";

    private static final String CANNOT_ACCESS_LAUNCHER_WARN_MSG = "Cannot access the dbmon launcher classloader. Please make sure DBMON Service is running.";

    private static final String CANNOT_ACCESS_DBMONSERVICE_WARN_MSG = "Cannot access dbmon service. Is it running? ";

    private static final String DBMONSERVICE_APP_CLASS_NAME = "com.appdynamics.dbmon.DBMonApplication";
    private static final String DBMONSERVICE_EXECUTE_SCRIPT_METHOD = "executeScript";

    /**
     * Template text, loaded on first use by getTemplateHtml and reused afterwards.
     */
    private String templateHtml;

    @Inject
    public DBMonRemoteServiceInspectorServlet() {
    }

    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // The role check runs before anything is written, so an unauthorized request gets the
        // exception and no page.
        if (!UserLoginContext.isSystemRole()) {
            throw new ServletPermissionException(ACCESS_PERMISSION_WARN_MSG);
        }
        doGetInternal(request, response);
    }

    @VisibleForTesting
    protected void doGetInternal(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {

        // GET passes an empty script rather than null, so the input box is left blank instead of
        // showing the default script.
        PrintWriter writer = response.getWriter();

        // No result, active tab is main tab
        writeHtml("", ACTIVE_TAB, "", writer);
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        if (!UserLoginContext.isSystemRole()) {
            throw new ServletPermissionException(ACCESS_PERMISSION_WARN_MSG);
        }
        doPostInternal(request, response);
    }

    private void doPostInternal(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        PrintWriter writer = response.getWriter();
        String output = "";
        String tab1 = "";
        // When the script parameter is absent, the page echoes the default sample script.
        String script = request.getParameter(SCRIPT_PARAM);
        Optional<ILauncher> dbmonServicelauncher = DBMonServiceLauncherServlet.getDBMonLauncher();
        if (dbmonServicelauncher.isPresent()) {
            ClassLoader dbmonServiceClasloader = getDBMonApplicationClassLoader(dbmonServicelauncher.get());
            if (dbmonServiceClasloader != null) {
                Object result = null;
                // The submit parameter must be present, since calling toLowerCase on null throws
                // NullPointerException. Matching ignores case, so "Run-JavaScript" also runs.
                String button_clicked = request.getParameter(SUBMIT_PARAM);
                switch (button_clicked.toLowerCase()) {
                    case RUN_JAVA_SCRIPT: {
                        // The aliases resource is read again on every run and placed before the
                        // user script, so the user script runs after whatever that resource
                        // defines.
                        InputStream is = getServletContext().getResourceAsStream(ALIASES_PATH);
                        String aliases = IOUtils.toString(is);
                        log.info("Running DBMon Service Script : " + script);
                        try {
                            result = executeRemotely(aliases + script, dbmonServiceClasloader);
                            // The tab is marked active only on success. A failure is logged and
                            // rethrown as ServletException, so no page is written for it.
                            tab1 = ACTIVE_TAB;
                        } catch (Exception e) {
                            log.info("run", e);
                            throw new ServletException(e);
                        }
                        break;
                    }
                    default: {
                        result = "No-Operation Done by Servlet";
                        break;
                    }
                }
                // A null result shows as <NULL>, which also covers executeRemotely returning null
                // while the inspector flag is off.
                output = (result == null ? "<NULL>" : result.toString());
            } else {
                // A null class loader gets the same message as a missing launcher, so the page
                // cannot tell the two apart.
                output = CANNOT_ACCESS_LAUNCHER_WARN_MSG;
            }
        } else {
            output = CANNOT_ACCESS_LAUNCHER_WARN_MSG;
        }
        writeHtml(output, tab1, script, writer);
    }

    private String getTemplateHtml()
            throws IOException {

        if (templateHtml == null) {
            // The first request to reach this reads the resource; later requests reuse the stored
            // text.
            templateHtml = IOUtils.toString(getServletContext().getResourceAsStream(RESOURCE_PATH));
        }
        return templateHtml;
    }

    private void writeHtml(String output, String tab1, String script, PrintWriter writer)
            throws IOException {

        String result = getTemplateHtml();

        // Output is HTML-escaped before insertion, so a result of "<b>" appears as "&lt;b&gt;".
        // String.replace substitutes every occurrence of the placeholder.
        String outPutHtml = StringEscapeUtils.escapeHtml(output);
        result = result.replace(SCRIPT_RESULT, outPutHtml);
        result = result.replace(SCRIPT_RESULT, outPutHtml);
        // A null script is replaced by the default sample, while a supplied script is escaped.
        // tab1 is inserted as is and holds only "" or "active".
        result = result.replace(SCRIPT_INPUT, script == null ? getDefaultScript() : StringEscapeUtils.escapeHtml(script));
        result = result.replace(TAB1, tab1);
        writer.println(result);
    }

    /**
     * The sample's last expression is the list, so it evaluates to a list holding 0 through 9.
     */
    private static String getDefaultScript() {
        return "var result = new java.util.ArrayList(); \n" +
                "for (var x = 0; x < 10; x++) { \n" +
                "  result.add(x);\n" +
                "}\n" +
                "result;";
    }

    // Follows the launcher's private fields down to the DBMon application class loader.
    private ClassLoader getDBMonApplicationClassLoader(Object dbmonLauncher) throws ServletException {
        try {
            // Each hop returns null when its field holds null, and the caller then reports the
            // launcher message. A field missing along the whole class chain becomes a
            // ServletException.
            Object dbmonLauncherInner = getFieldValue(dbmonLauncher, LAUNCHER_INNER_FIELD);
            if (dbmonLauncherInner == null) return null;
            Object dbmonLauncherState = getFieldValue(dbmonLauncherInner, LAUNCHER_STATE_FIELD);
            if (dbmonLauncherState == null) return null;
            ClassLoader dbmonServiceClasloader = (ClassLoader) getFieldValue(dbmonLauncherState, APP_CLASSLOADER_FIELD);
            return dbmonServiceClasloader;
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new ServletException(CANNOT_ACCESS_DBMONSERVICE_WARN_MSG, e);
        }
    }

    private Object getFieldValue(Object object, String fieldName)
            throws NoSuchFieldException, IllegalAccessException {
        // getPrivateField searches superclasses, so the field may be declared on any ancestor of
        // the object's runtime class.
        Field f = getPrivateField(object.getClass(), fieldName);
        if (f != null) {
            f.setAccessible(true);
        }
        return f.get(object);
    }

    private Field getPrivateField(Class klass, String fieldName)
            throws NoSuchFieldException {
        try {
            // Tries the field declared on this class. On any exception it retries on the
            // superclass, until java.lang.Object, where the exception is rethrown. For example, a
            // field declared on the parent of the runtime class fails on the first lookup and is
            // found on the next.
            Field f = klass.getDeclaredField(fieldName);
            if (f != null) {
                f.setAccessible(true);
            }
            return f;
        } catch (Exception e) {
            if (klass.getName().equals("java.lang.Object")) {
                throw e;
            } else {
                return getPrivateField(klass.getSuperclass(), fieldName);
            }
        }
    }

    /**
     * When the inspector servlet is enabled, runs the script through the static executeScript method
     * of the DBMon application class, loaded from the DBMon service class loader, and waits for its result.
     */
    private Object executeRemotely(String script, ClassLoader dbmonServiceClasloader)
            throws  ClassNotFoundException, InvocationTargetException, IllegalAccessException, NoSuchMethodException, ExecutionException, InterruptedException {

        if (!ControllerFlags.getInstance().isInspectorServletEnabled()) {
            return null;
        }
        // Loading through the service's class loader gets that service's copy of the application
        // class, not one visible to the controller.
        Class<?> appClass = dbmonServiceClasloader.loadClass(DBMONSERVICE_APP_CLASS_NAME);
        Method executeScriptMethod = appClass.getMethod(DBMONSERVICE_EXECUTE_SCRIPT_METHOD, String.class);
        // The method is static, so it is invoked with a null target. It must return a Future whose
        // value is a String, and get() blocks with no timeout until the script finishes. A script
        // failure surfaces as ExecutionException.
        Future future = (Future) executeScriptMethod.invoke(null, script);
        String result =  (String) future.get();
        return result;
    }
}
