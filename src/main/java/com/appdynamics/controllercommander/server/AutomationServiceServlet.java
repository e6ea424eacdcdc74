package com.appdynamics.controllercommander.server;

import com.appdynamics.controllercommander.api.ControllerAutomationService;
import com.appdynamics.controllercommander.api.ControllerAutomationServiceImpl;
import com.fenvetra.ee.controller.KAppServerConstants;
import com.fenvetra.ee.controller.auth.ProgrammaticLoginHelper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.remoting.httpinvoker.HttpInvokerServiceExporter;

/**
 * Serves {@link ControllerAutomationServiceImpl} as the Spring HTTP invoker the controller commander
 * calls, at /controller/automation/AutomationService-httpinvoker (the module /controller-commander
 * forwards its /automation/* here, see {@link AutomationForwardServlet}).
 * <p>
 * Every call carries the Basic credentials "user@account:password" and logs in with them through the
 * controller realm, as the /auth login does; a call whose credentials the realm refuses is answered 401
 * and nothing of it is read. The session the login makes is dropped after the call (the client keeps no
 * cookie).
 */
public class AutomationServiceServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;
    private static final Logger logger = Logger.getLogger(AutomationServiceServlet.class.getName());

    private transient HttpInvokerServiceExporter exporter;

    @Override
    public void init() throws ServletException {
        HttpInvokerServiceExporter serviceExporter = new HttpInvokerServiceExporter();
        serviceExporter.setService(new ControllerAutomationServiceImpl());
        serviceExporter.setServiceInterface(ControllerAutomationService.class);
        serviceExporter.setBeanClassLoader(ControllerAutomationServiceImpl.class.getClassLoader());
        serviceExporter.afterPropertiesSet();
        exporter = serviceExporter;
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        boolean hadSession = req.getSession(false) != null;
        if (!login(req, resp)) {
            resp.setHeader("WWW-Authenticate", "Basic realm=\"" + KAppServerConstants.CONTROLLER_REALM + "\"");
            resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
            return;
        }
        try {
            exporter.handleRequest(req, resp);
        } finally {
            if (!hadSession) {
                ProgrammaticLoginHelper.destroySessionIfExists(req);
            }
            try {
                req.logout();
            } catch (ServletException e) {
                logger.log(Level.FINE, "Logout after an automation call failed", e);
            }
        }
    }

    /**
     * Logs in with the request's Basic credentials "user@account:password" (the password may hold
     * colons); false when there are none or the realm refuses them.
     */
    private boolean login(HttpServletRequest req, HttpServletResponse resp) {
        String basicAuth = req.getHeader("Authorization");
        if (basicAuth == null || !basicAuth.startsWith("Basic ")) {
            return false;
        }
        try {
            String decoded = new String(Base64.getDecoder().decode(basicAuth.substring(6).trim()), StandardCharsets.UTF_8);
            int delimiterIndex = decoded.indexOf(':');
            if (delimiterIndex <= 0) {
                return false;
            }
            return ProgrammaticLoginHelper.login(decoded.substring(0, delimiterIndex),
                    decoded.substring(delimiterIndex + 1).toCharArray(), req, resp);
        } catch (Exception e) {
            logger.log(Level.INFO, "Automation call refused: login failed", e);
            return false;
        }
    }
}
