/*
 * Serves one HTML page that system-role users use to view and queue restarts of simulated
 * machines. GET renders the template with an empty result. POST picks one of four restart-queue
 * actions on the sim machines user resource, using the lowercased "submit" parameter. It builds a
 * message from the outcome and HTML-escapes it into the same template. Both paths check the role
 * before writing anything. The template is read from the servlet context on first use and then
 * cached in a field of this singleton.
 */
package com.fenvetra.ee.controller.inspector;

import com.appdynamics.ui.controllerWeb.services.UiServiceLocator;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.servlet.exceptions.ServletPermissionException;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;
import java.util.Queue;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.script.Bindings;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringEscapeUtils;

/**
 * Servlet class for handling restart requests and
 * inspecting simulated machines.
 *
 */
@Singleton
public class SimInspectorServlet extends HttpServlet
{

    /**
     * Request parameter names; missing or non-numeric values make extractParamFromHttpRequest
     * throw, and each action's catch block turns that into an error message.
     */
    private static final String ACCOUNT_ID = "accountId";
    private static final String MACHINE_INSTANCE_ID = "machineInstanceId";
    /**
     * Error text is this prefix, then the action name, then the exception message, so the logged
     * line and the page show which action failed.
     */
    private static final String EXCEPTION = "Exception occured while performing: ";
    /**
     * These action names are matched against the submit value after it is lowercased, so they must
     * stay all lowercase or no request can reach their case.
     */
    private static final String RESTART_MACHINE_BY_MACHINE_INSTANCE_ID = "restart-machine-by-machine-instance-id";
    private static final String RESTART_MACHINES_BY_ACCOUNT_ID = "restart-machines-by-account-id";
    private static final String CANCEL_RESTART_REQUEST_BY_ACCOUNT_ID = "cancel-restart-request-by-account-id";
    private static final String GET_RESTART_QUEUE_BY_ACCOUNT_ID = "get-restart-queue-by-account-id";
    /**
     * The resource at this path must contain the $SCRIPT_RESULT$ and $TAB1$ placeholders that
     * writeHtml replaces; if a placeholder is absent, that value is silently not shown.
     */
    private static final String RESOURCE_PATH = "/private/simInspector.html";

    private static final Logger logger =
        Logger.getLogger(SimInspectorServlet.class.getName());

    /**
     * Placed into each POST's script bindings under the name "console".
     */
    private final Inspector inspector;

    /** The template HTML markup, lazily initialized */
    private String templateHtml;

    /**
     * Class constructor.  Creates a SimInspectorServlet with the supplied inspector.
     */
    @Inject
    public SimInspectorServlet(Inspector inspector)
    {
        this.inspector = inspector;
    }

    @Override
    protected void doGet(HttpServletRequest request,
                         HttpServletResponse response)
            throws ServletException, IOException
    {

        // The check runs before the writer is obtained, so a rejected caller gets the permission
        // exception and no page output.
        if (!UserLoginContext.isSystemRole())
        {
            throw new ServletPermissionException("The current user is not authorized to perform this action");
        } else
        {
            doGetInternal(request, response);
        }

    }

    @VisibleForTesting
    protected void doGetInternal(HttpServletRequest request,
                                 HttpServletResponse response)
            throws ServletException, IOException
    {
        PrintWriter writer = response.getWriter();
        // An empty result with the tab marked "active" gives the initial page with no message.
        writeHtml("", "active", writer);
    }

    @Override
    protected void doPost(HttpServletRequest request,
                          HttpServletResponse response)
            throws ServletException, IOException
    {
        if (!UserLoginContext.isSystemRole())
        {
            throw new ServletPermissionException("The current user is not authorized to perform this action");
        } else
        {
            doPostInternal(request, response);
        }

    }

    @VisibleForTesting
    protected void doPostInternal(HttpServletRequest request,
                          HttpServletResponse response)
            throws ServletException, IOException
    {
        PrintWriter writer = response.getWriter();
        // A fresh engine manager and bindings are built on every POST; createBindings can throw
        // IOException on a JNDI failure, which aborts the request before any action runs.
        ScriptEngineManager factory = new ScriptEngineManager();
        ScriptEngine engine = factory.getEngineByName("JavaScript");
        Bindings bindings = engine.createBindings();
        createBindings(bindings);

        String result;
        String buttonClicked = request.getParameter("submit");
        // Each action case sets this to "active"; only the default branch leaves it empty, so the
        // $TAB1$ placeholder becomes blank there.
        String tab1 = "";
        // A missing submit parameter falls through to the no-operation branch
        switch (buttonClicked == null ? "" : buttonClicked.toLowerCase()) {
            case CANCEL_RESTART_REQUEST_BY_ACCOUNT_ID:
                try{
                    long accountId = extractParamFromHttpRequest(request,ACCOUNT_ID);
                    // A true return means pending requests were removed; false means the account
                    // had none to cancel.
                    boolean requestStatus = UiServiceLocator.instance().getSimMachinesUserResource().removeRestartRequestForAllMachinesByAccount(accountId);
                    if (requestStatus){
                        result = "Remaining restart requests for Account ID " + accountId + " have been cancelled.";
                    } else{
                        result = "No restart requests found for Account ID " + accountId;
                    }
                    } catch (Exception e){
                    result = EXCEPTION + CANCEL_RESTART_REQUEST_BY_ACCOUNT_ID + " " +  e.getMessage();
                    logger.log(Level.WARNING, result, e);
                }
                tab1 = "active";
                break;
            case RESTART_MACHINES_BY_ACCOUNT_ID:
                try{
                    long accountId = extractParamFromHttpRequest(request,ACCOUNT_ID);
                    // The batch size is passed through as an unparsed string, and an empty string
                    // is reported as a single batch covering all machines.
                    String batchSizeString = request.getParameter("batchSize");
                    long machinesQueued = UiServiceLocator.instance().getSimMachinesUserResource().addBatchRestartRequestForAllMachinesByAccount(accountId, batchSizeString);
                    // A zero or negative count is reported as no restartable machines, not as an
                    // error.
                    if (machinesQueued > 0L){
                        // Example: account 7, 12 machines queued, batchSize "5" gives "Restart
                        // Request for Account ID 7 sent. 12 machines will be restarted.BatchSize =
                        // 5". There is no space before the appended batch text.
                        result = "Restart Request for Account ID " + accountId + " sent. " + machinesQueued +" machines will be restarted.";
                        if (!batchSizeString.equals("")){
                            result += "BatchSize = " + batchSizeString;
                        } else{
                            result += "All machines included in one batch.";
                        }
                    } else{
                        result = "No restartable machines found for Account ID " + accountId;
                    }
                } catch (Exception e){
                    result = EXCEPTION + RESTART_MACHINES_BY_ACCOUNT_ID + " " +  e.getMessage();
                    logger.log(Level.WARNING, result, e);
                }
                tab1 = "active";
                break;
            case RESTART_MACHINE_BY_MACHINE_INSTANCE_ID:
                try{
                long machineInstanceId = extractParamFromHttpRequest(request, MACHINE_INSTANCE_ID);
                // No result is returned, so the message says "processed" whenever this call
                // returns without throwing.
                UiServiceLocator.instance().getSimMachinesUserResource().addRestartRequestForMachine(machineInstanceId);
                result = "Restart Request for Machine Instance ID " + machineInstanceId + " processed";
                } catch (Exception e){
                    result = EXCEPTION + RESTART_MACHINE_BY_MACHINE_INSTANCE_ID + " " + e.getMessage();
                    logger.log(Level.WARNING, result, e);
                }
                tab1 = "active";
                break;
            case GET_RESTART_QUEUE_BY_ACCOUNT_ID:
                try{
                long accountId = extractParamFromHttpRequest(request,ACCOUNT_ID);
                Optional<Queue<Long>> remainingRestartQueue = UiServiceLocator.instance().getSimMachinesUserResource().getRemainingRestartQueueByAccount(accountId);
                Optional<List<Long>> completedMachinesList = UiServiceLocator.instance().getSimMachinesUserResource().getCompletedMachinesListByAccount(accountId);
                // Both the pending queue and the completed list must be present; if either is
                // absent, the absent-queue message is shown instead of a partial result.
                if (remainingRestartQueue.isPresent() && completedMachinesList.isPresent()){
                    // Both collections print via toString, e.g. "[3, 4]"; the newline passes
                    // through escaping unchanged.
                    result = "To be restarted: " + remainingRestartQueue.get().toString() + "\nAlready Restarted: " + completedMachinesList.get().toString();
                } else{
                    result = "Restart Queue for Account ID " + accountId + " is absent. Please check account ID or add a bulk restart request first.";
                }
                } catch (Exception e){
                    result = EXCEPTION + GET_RESTART_QUEUE_BY_ACCOUNT_ID + " " + e.getMessage();
                    logger.log(Level.WARNING, result, e);
                }
                tab1 = "active";
                break;
            default:
                result = "No-Operation Done by Servlet";
                break;
        }
        // Every action catches its own exceptions, so a result message is always written here once
        // the bindings step has succeeded.
        writeHtml(result, tab1, writer);
    }

    /**
     * Create a set of bindings in the supplied bindings object.
     *
     * @param bindings  the supplied bindings
     */
    private void createBindings(Bindings bindings) throws IOException {
        bindings.put("console", inspector);
        try {
            InitialContext context = new InitialContext();
            bindings.put("context", context);

            // Standard Java EE JNDI name for the container's UserTransaction; a missing entry
            // surfaces as an IOException from this method.
            bindings.put("userTransaction", context.lookup("java:comp/UserTransaction"));
        } catch (NamingException ne) {
            throw new IOException(ne);
        }
    }

    /**
     * Lazily loads and returns the HTML template.
     *
     * @return  the HTML template markup
     * @throws  IOException if the HTML template cannot be loaded
     */
    private String getTemplateHtml() throws IOException {
        // After the first successful load, the cached string is returned without reading the
        // resource again, for as long as this servlet instance lives.
        if (templateHtml == null) {
            templateHtml = IOUtils.toString(getServletContext().getResourceAsStream(RESOURCE_PATH));
        }
        return templateHtml;
    }


    /**
     * Write the HTML to the supplied print writer.  The input is
     * inserted into the HTML after HTML-escaping.
     *
     * @param output    the script evaluation result, may be empty
     * @param tab1      the value inserted for the $TAB1$ placeholder
     * @param writer    the supplied print writer
     * @throws IOException if there is an I/O exception
     */
    private void writeHtml(String output, String tab1, PrintWriter writer) throws IOException {
        String result = getTemplateHtml();
        // Escaping happens before substitution, so characters like "<" in exception messages
        // display literally instead of becoming markup; tab1 is not escaped because callers pass
        // only "" or "active".
        String outPutHtml = StringEscapeUtils.escapeHtml(output);
        // String.replace substitutes every occurrence of the placeholder, not just the first.
        result = result.replace("$SCRIPT_RESULT$", outPutHtml);
        result = result.replace("$TAB1$", tab1);
        writer.println(result);
    }

    /**
     * Returns the parameter parsed as a long. A missing parameter throws IllegalArgumentException;
     * a present but non-numeric value such as "abc" or "" throws NumberFormatException from
     * Long.parseLong, which is a subclass of IllegalArgumentException.
     */
    private long extractParamFromHttpRequest(HttpServletRequest request, String param) {
        if (request.getParameter(param) != null) {
            return Long.parseLong(request.getParameter(param));
        } else {
            throw new IllegalArgumentException("Malformed request params: " + param + " must be an integer");
        }

    }
}
