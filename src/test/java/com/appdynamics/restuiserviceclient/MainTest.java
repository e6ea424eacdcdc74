/*
 * Runs the client's Main in a separate JVM against a StubController, which answers only the paths
 * a test registers and records each request as "METHOD uri" plus the body when it is JSON. Each
 * test registers the login and the answers its option needs, runs the client with that option, and
 * then checks the recorded requests and the printed output. The run result starts with "exit N" on
 * its own line, followed by the client's combined standard output and error. The tests cover
 * options 1 to 4, no option, an unknown option and a port with no listener.
 */
package com.appdynamics.restuiserviceclient;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

import appdynamics.pb.Config.Scope;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hubspot.jackson.datatype.protobuf.ProtobufModule;

import java.util.Arrays;
import java.util.List;

import org.testng.annotations.Test;

/**
 * The restui-service-client command line, run in its own JVM against a stand-in controller: each
 * option's requests (after the login) and the line it prints.
 */
public class MainTest {

    /**
     * The login as the stub records it: method, a space, then path and query; every option that
     * reaches the controller is expected to send it first.
     */
    private static final String LOGIN = "GET /controller/auth?action=login";
    /**
     * Shared prefix of the application lookup, list and delete paths.
     */
    private static final String APPS = "/controller/restui/applicationManagerUiBean/";
    /**
     * The id 7 in this reply is what the later paths getScopes/7, allMdsTiers/7 and
     * applicationId=7 depend on.
     */
    private static final String SHOP = "{\"id\":7,\"name\":\"shop\"}";

    /**
     * The /controller/auth answer throws unless the Basic header matches exactly, and the stub
     * turns that into a 500. On a match it sets the JSESSIONID=s1 and X-CSRF-TOKEN=t1 cookies that
     * later answers check for.
     */
    private static StubController controller() throws Exception {
        // The login must carry the default credentials of ControllerInfo.
        return new StubController().login("user1@customer1:welcome");
    }

    /**
     * Splitting at "\n" lets contains() match whole printed lines, so "7" must be printed alone
     * and not merely appear inside another line.
     */
    private static List<String> lines(String output) {
        return Arrays.asList(output.split("\n"));
    }

    @Test
    public void accessKeyOfTheUsersAccount() throws Exception {
        // Without both the session cookie and the CSRF token from the login, this answer returns
        // null, String.valueOf turns it into the body "null", and "k-123" is never printed.
        try (StubController controller = controller().on("/controller/restui/user/account",
                (exchange, body) -> "JSESSIONID=s1".equals(exchange.getRequestHeaders().getFirst("Cookie"))
                        && "t1".equals(exchange.getRequestHeaders().getFirst("X-CSRF-TOKEN"))
                        ? "{\"account\":{\"accessKey\":\"k-123\"}}" : null)) {
            String output = controller.run(Main.class, "1");
            // Exactly two requests in this order; the output is the failure message so the
            // client's errors show up.
            assertEquals(controller.requests, List.of(LOGIN, "GET /controller/restui/user/account"), output);
            assertTrue(lines(output).contains("k-123"), output);
        }
    }

    @Test
    public void applicationIdByName() throws Exception {
        // Answers are looked up by path only, so the applicationName query does not affect which
        // answer is chosen.
        try (StubController controller = controller().on(APPS + "applicationByName", SHOP)) {
            String output = controller.run(Main.class, "2", "shop");
            assertEquals(controller.requests, List.of(LOGIN, "GET " + APPS + "applicationByName?applicationName=shop"), output);
            assertTrue(lines(output).contains("7"), output);
        }
    }

    /**
     * The transaction configuration services answer and read protobuf messages in the JSON of Jackson's
     * ProtobufModule (the module the UI application's JSON provider finds), which writes each field name
     * in lower case.
     */
    @Test
    public void defaultScopeGetsAllTiersOfTheApplication() throws Exception {
        // A one-element array lets the lambda hand the posted body back to the test.
        String[] posted = new String[1];
        String proto = "/controller/restui/transactionConfigProto/";
        // The default scope is listed first as ALL_TIERS_IN_APP with t2 excluded, and a second
        // scope s2 follows it; allMdsTiers returns tiers t1 and t2.
        try (StubController controller = controller().on(APPS + "applicationByName", SHOP)
                .on(proto + "allMdsTiers/7", "{\"objectsummaries\":[{\"id\":\"t1\",\"type\":\"TIER\",\"accountid\":\"a1\",\"name\":\"web\"},"
                        + "{\"id\":\"t2\",\"type\":\"TIER\",\"accountid\":\"a1\",\"name\":\"db\"}]}")
                .on(proto + "getScopes/7", "{\"scopes\":[{\"summary\":{\"id\":\"s1\",\"name\":\"Default Scope\"},\"type\":\"ALL_TIERS_IN_APP\","
                        + "\"excludedtiers\":[{\"id\":\"t2\"}]},{\"summary\":{\"id\":\"s2\"}}]}")
                .on(proto + "updateScope", (exchange, body) -> {
                    posted[0] = new String(body, "UTF-8");
                    return "{\"resulttype\":\"SUCCESS\"}";
                })) {
            String output = controller.run(Main.class, "3", "shop");
            assertTrue(lines(output).contains("Added all app tiers to default scope"), output);
            // The space after the query shows that the stub appended a JSON body, which it does
            // only for a json Content-Type with a non-empty body.
            assertTrue(controller.requests.get(controller.requests.size() - 1).startsWith("POST " + proto + "updateScope?applicationId=7 "));
            Scope scope = new ObjectMapper().registerModule(new ProtobufModule()).readValue(posted[0], Scope.class);
            // The first (default) scope is sent back as SELECTED_TIERS listing every tier, in order.
            assertEquals(scope.getSummary().getId(), "s1");
            assertEquals(scope.getType(), Scope.Type.SELECTED_TIERS);
            // Both tiers are included, even t2, which getScopes listed as excluded.
            assertEquals(scope.getIncludedTiersCount(), 2);
            // Protobuf text format prints the field as accountId, so the lower-case JSON key
            // "accountid" was read into that field.
            assertEquals(scope.getIncludedTiers(0).toString(), "id: \"t1\"\ntype: \"TIER\"\naccountId: \"a1\"\nname: \"web\"\n");
            assertEquals(scope.getIncludedTiers(1).getName(), "db");
        }
    }

    @Test
    public void defaultScopeUpdateRefusedByTheControllerFails() throws Exception {
        // Minimal answers: no tiers and one empty scope, so the update is still posted and only
        // its FAILURE result stops the option.
        try (StubController controller = controller().on(APPS + "applicationByName", SHOP)
                .on("/controller/restui/transactionConfigProto/allMdsTiers/7", "{}")
                .on("/controller/restui/transactionConfigProto/getScopes/7", "{\"scopes\":[{}]}")
                .on("/controller/restui/transactionConfigProto/updateScope", "{\"resulttype\":\"FAILURE\"}")) {
            String output = controller.run(Main.class, "3", "shop");
            assertTrue(output.startsWith("exit 1\n") && output.contains("Update Default Scope does not succeed"), output);
            // A refused update must not also print the success line.
            assertTrue(!output.contains("Added all app tiers"), output);
        }
    }

    @Test
    public void deleteAllApmApplicationsDeletesEachByName() throws Exception {
        // The empty string makes each delete a 200 with no body, because the stub sends length -1
        // when the output is empty.
        try (StubController controller = controller()
                .on(APPS + "applications", "[{\"id\":1,\"name\":\"shop\"},{\"id\":2,\"name\":\"books\"}]")
                .on(APPS + "delete/shop", "").on(APPS + "delete/books", "")) {
            String output = controller.run(Main.class, "4");
            // One POST per listed application, by name and in list order, after a single list
            // request.
            assertEquals(controller.requests, List.of(LOGIN, "GET " + APPS + "applications",
                    "POST " + APPS + "delete/shop", "POST " + APPS + "delete/books"), output);
            assertTrue(lines(output).contains("Deleted all APM applications"), output);
        }
    }

    @Test
    public void noArgumentPrintsUsageAndUnknownOptionSaysSo() throws Exception {
        // No login answer is registered, so any request the client made would be recorded and get
        // a 404.
        try (StubController controller = new StubController()) {
            String usage = controller.run(Main.class);
            assertTrue(usage.startsWith("exit 0\n") && lines(usage).contains("Usage: java -jar restui-service-client.jar <option> <args>"), usage);
            assertTrue(lines(controller.run(Main.class, "9")).contains("Incorrect Option"));
            // Neither run may contact the controller.
            assertEquals(controller.requests, List.of());
        }
    }

    @Test
    public void unreachableControllerGivesAConnectionError() throws Exception {
        // The server is opened only to obtain a port and then closed, so nothing is listening on
        // that port during the run.
        StubController closed = new StubController();
        int port = closed.port();
        closed.close();
        String output = StubController.run(port, Main.class, List.of(), "1");
        assertTrue(output.startsWith("exit 1\n"), output);
        assertTrue(output.contains("Could not log in to the controller at http://127.0.0.1:" + port + "/controller"), output);
        // The login error includes the underlying exception text.
        assertTrue(output.contains("Connection refused"), output);
    }
}
