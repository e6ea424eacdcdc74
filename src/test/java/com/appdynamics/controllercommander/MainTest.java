/*
 * Runs the controller-commander Main in its own JVM through StubController, which serves HTTP on a
 * local port, and checks the generic EJB calls the commander sends and the text it prints.
 * automationService builds the handler for the invoker path. It reads each Java-serialized
 * RemoteInvocation, logs the invokeGeneric calls into a list shared with the test, and writes back
 * a serialized RemoteInvocationResult. The tests then compare that list with the expected calls
 * and check the captured output, which begins with the line "exit N".
 */
package com.appdynamics.controllercommander;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

import com.appdynamics.controllercommander.api.TransitObject;
import com.appdynamics.restuiserviceclient.StubController;
import com.fenvetra.ee.controller.api.services.model.IApplicationManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.springframework.remoting.support.RemoteInvocation;
import org.springframework.remoting.support.RemoteInvocationResult;
import org.testng.annotations.Test;

/**
 * The controller-commander command line, run in its own JVM against a stand-in of the controller's
 * automation service (Spring HTTP invoker): the EJB calls it makes and what it prints.
 */
public class MainTest {

    /**
     * Path of the HTTP invoker endpoint; it also appears in the connection error expected when
     * nothing listens on the port.
     */
    private static final String SERVICE = "/controller-commander/automation/AutomationService-httpinvoker";

    /**
     * Records each generic EJB call as "authorization type.method(arguments)" and answers it with
     * the given JSON of the given type; refreshCaches gets an empty result.
     */
    private static StubController.Answer automationService(List<String> calls, String json, String type) {
        // The handler gets the HTTP exchange, for its headers, and the raw request body, and must
        // return the raw response body.
        return (exchange, body) -> {
            // The body is a Java-serialized RemoteInvocation, which is what a Spring HTTP invoker
            // client posts.
            RemoteInvocation invocation = (RemoteInvocation) new ObjectInputStream(new ByteArrayInputStream(body)).readObject();
            Object[] args = invocation.getArguments();
            TransitObject result = null;
            if (invocation.getMethodName().equals("invokeGeneric")) {
                // For invokeGeneric, args[0] is the interface name, args[1] the method name and
                // args[3] the TransitObject array; a null array becomes an empty one, so a call
                // without arguments logs as "getAllApplicationNames()".
                TransitObject[] params = args[3] == null ? new TransitObject[0] : (TransitObject[]) args[3];
                // The Authorization header comes first so tests can tell which login each call
                // used, for example the Basic header, then IApplicationManager's name, then
                // ".createApplication({...})".
                calls.add(exchange.getRequestHeaders().getFirst("Authorization") + " " + args[0] + "." + args[1] + "("
                        + Arrays.stream(params).map(TransitObject::getSerializedObject).collect(Collectors.joining(",")) + ")");
                // Every generic call gets the same JSON and type name, whatever the method.
                result = new TransitObject(json, type, false, false);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ObjectOutputStream objects = new ObjectOutputStream(out)) {
                // Even a null result is wrapped in a RemoteInvocationResult, since the invoker
                // client reads that wrapper back.
                objects.writeObject(new RemoteInvocationResult(result));
            }
            return out.toByteArray();
        };
    }

    private static String basic(String credentials) {
        // Builds an HTTP Basic header value from "user:password" text, using getBytes with the
        // platform default charset.
        return "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes());
    }

    @Test
    public void noArgumentListsTheControllersApplications() throws Exception {
        // A thread-safe list, since the stub's handler may append to it on another thread than the
        // one the test reads it on.
        List<String> calls = new CopyOnWriteArrayList<>();
        try (StubController controller = new StubController()
                .on(SERVICE, automationService(calls, "[\"shop\",\"books\"]", String[].class.getName()))) {
            // Without arguments or system properties, the commander uses its default login,
            // visible in the expected header, and lists application names.
            String output = controller.run(Main.class);
            // Exactly one call is expected; the output is the assertion message, so a failure
            // shows what Main printed.
            assertEquals(calls, List.of(basic("user1@customer1:welcome") + " " + IApplicationManager.class.getName()
                    + ".getAllApplicationNames()"), output);
            assertTrue(output.startsWith("exit 0\n"), output);
            assertTrue(output.contains("Currently These Applications exist on the controller:\nshop\nbooks\n"), output);
        }
    }

    @Test
    public void perfSetupCreateApplicationCreatesTheApplicationsOfEachAccount() throws Exception {
        File accounts = File.createTempFile("accounts", ".txt");
        accounts.deleteOnExit();
        // Two account lines, each a name and a key separated by a comma.
        Files.writeString(accounts.toPath(), "acme,key1\nzeta,key2\n");
        List<String> calls = new CopyOnWriteArrayList<>();
        // A JSON null reply with no type name, which is all createApplication needs here.
        try (StubController controller = new StubController().on(SERVICE, automationService(calls, "null", null))) {
            // The static run passes JVM options: the accounts file, endIndex, one application per
            // account, and the admin user and password that are combined with each account name in
            // the login.
            String output = StubController.run(controller.port(), Main.class, List.of("-DeumLicFilePath=" + accounts,
                    "-DendIndex=2", "-DappPerAccount=1", "-Dcontroller.user=admin", "-Dcontroller.password=pw"),
                    "perfSetup", "createApplication");
            // One client per account line: the login names that account, the application is <account>_App<n>.
            assertEquals(calls.size(), 2, output);
            assertTrue(calls.get(0).startsWith(basic("admin@acme:pw") + " " + IApplicationManager.class.getName() + ".createApplication("));
            assertTrue(calls.get(0).contains("\"name\":\"acme_App1\""), calls.get(0));
            assertTrue(calls.get(1).startsWith(basic("admin@zeta:pw") + " ") && calls.get(1).contains("\"name\":\"zeta_App1\""), calls.get(1));
            assertTrue(output.contains("Application Created : acme_App1\nApplication Created : zeta_App1\n"), output);
        }
    }

    @Test
    public void invalidCommandPrintsUsage() throws Exception {
        // No handler is registered here, since an invalid command must fail before it sends any
        // request.
        try (StubController controller = new StubController()) {
            String output = controller.run(Main.class, "list");
            assertTrue(output.startsWith("exit 0\n") && output.contains("\nInvalid Command : Please follow the instruction\n"), output);
            assertTrue(output.contains("-Dcontroller.host=<controller Host>"), output);
            // requests records what reached the stub; an empty list shows that the usage path sent
            // nothing.
            assertEquals(controller.requests, List.of());
        }
    }

    @Test
    public void unreachableControllerGivesAConnectionError() throws Exception {
        // The stub is started only to get a free port and then closed, so a connection to that
        // port is refused.
        StubController closed = new StubController();
        int port = closed.port();
        closed.close();
        String output = StubController.run(port, Main.class, List.of());
        // Only that the run did not exit with 0 matters here, not the exact status.
        assertTrue(!output.startsWith("exit 0\n"), output);
        assertTrue(output.contains("Could not connect to HTTP invoker remote service at [http://127.0.0.1:" + port + SERVICE + "]"), output);
        assertTrue(output.contains("Connection refused"), output);
    }
}
