package com.appdynamics.controllercommander.server;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The one class of the web module controller-commander.war (context root /controller-commander): passes
 * its /automation/* on to the same path of the controller's module /controller, where
 * {@link AutomationServiceServlet} serves the automation service. The service's classes live in that
 * module only, so the call is forwarded across contexts (glassfish-web.xml allows it); it uses nothing
 * but the servlet API.
 */
public class AutomationForwardServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    private static final String CONTROLLER_CONTEXT = "/controller";

    @Override
    protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        ServletContext controller = getServletContext().getContext(CONTROLLER_CONTEXT);
        if (controller == null || controller == getServletContext()) {
            resp.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE, "The controller module is not running");
            return;
        }
        String path = req.getServletPath() + (req.getPathInfo() == null ? "" : req.getPathInfo());
        controller.getRequestDispatcher(path).forward(req, resp);
    }
}
