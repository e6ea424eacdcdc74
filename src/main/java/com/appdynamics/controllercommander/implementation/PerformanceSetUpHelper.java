/*
 * Runs set-up steps for performance testing against a controller and an EUM aggregator, picking
 * the steps from the task name given to the constructor. Settings are held in fields with
 * defaults, and the chained with* setters change them before getRunnableTask is called. Each
 * returned Runnable reads those fields when it runs, not when it is built. The per-account steps
 * share a line file at eumLicenseFilePath with one "accountName,licenseKey" per line:
 * createEUMAccount or getEUMLicKey write it, and the update, application, EUM, app-key and
 * deletion steps read lines startIndex through endIndex from it. The other steps work on the one
 * account and application named by accountName and applicationName.
 */
package com.appdynamics.controllercommander.implementation;

import com.amazonaws.util.json.JSONObject;
import com.appdynamics.controllercommander.entities.InformationPointDefinitionBuilder;
import com.appdynamics.controllercommander.entities.runbookcommon.ActionExecutionWrapperBuilder;
import com.appdynamics.controllercommander.entities.runbookcommon.CustomActionBuilder;
import com.appdynamics.controllercommander.entities.runbookcommon.DiagnosticSessionActionBuilder;
import com.appdynamics.controllercommander.entities.runbookcommon.EventReactorBuilder;
import com.appdynamics.controllercommander.entities.runbookcommon.EventStreamItemFilterBuilder;
import com.appdynamics.controllercommander.interfaces.TaskPerformer;
import com.appdynamics.controllercommander.proxy.ControllerClient;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.dto.Action;
import com.fenvetra.ee.controller.api.dto.ActionExecutionWrapper;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.EventNotificationTypeWrapper;
import com.fenvetra.ee.controller.api.dto.RunbookThresholdType;
import com.fenvetra.ee.controller.api.dto.policies.PolicyTemplate;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.POJOMatchType;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * Runs performance set-up tasks (EUM accounts, controller accounts, applications,
 * BT groups, health rules, info points, policies) selected by task name.
 */
public class PerformanceSetUpHelper implements TaskPerformer {

    /**
     * A single static logger is shared by every instance and task.
     */
    public static Logger logger = LoggerFactory.getLogger(PerformanceSetUpHelper.class);
    /**
     * Must not be null: getRunnableTask calls equals on it before checking anything else.
     */
    public String runTask = null;
    /**
     * These client and manager fields are rebuilt by each task for the account it is working on.
     * After a task runs they hold that task's last client, not anything configured in advance.
     */
    ControllerClient controllerClient;
    EUMManager eumManager;
    ApplicationManager applicationManager;
    BusinessTransactionManager businessTransactionManager;
    PolicyManager policyManager;
    BackendDetectionConfigManager backendDetectionConfigManager;
    EventReactorManager eventReactorManager;
    /**
     * Reassigned on every readPropertiesFile call, so it refers only to the reader of the last
     * file read.
     */
    BufferedReader bufferedReader = null;
    /**
     * Host and port are joined into controller URLs as plain strings. The port must parse as an
     * int in the authenticated restRequest.
     */
    String controllerHost = "localhost";
    String controllerPort = "8090";
    /**
     * Controller user for per-account work. createControllerAccount also sends these values as the
     * new account's user name and password.
     */
    String userName = "admin";
    String password = "CONTROLLER_PASSWORD_PLACEHOLDER";
    /**
     * Root credentials, used only for the createAccount endpoint calls (create, update, delete).
     */
    String rootUserName = "root@system";
    String rootUserPassword = "changeme";
    /**
     * Account, key and application used by the single-account tasks: BT groups, health rule
     * removal, policies and info points.
     */
    String accountName = "customer1";
    String accountKey = "ACCOUNT_KEY_PLACEHOLDER";
    String applicationName = "perf-app";
    /**
     * Read by most per-account tasks and written by createEUMAccount and getEUMLicKey. Each line
     * is "accountName,licenseKey".
     */
    String eumLicenseFilePath = "eumAccountInfo.properties";
    /**
     * Output of saveAppKeysIntoFile for web load, with lines "licenseKey,appKey".
     */
    String appKeyFile = "eumAppKeyInfo.properties";
    /**
     * Output of saveAppKeysIntoFile for mobile load, with one app key per line.
     */
    String mobileAppKeyFile = "mobileAppKeyInfo.properties";
    /**
     * startIndex and endIndex form an inclusive, 1-based range over lines of eumLicenseFilePath.
     * Line counter-1 is used, so 3..5 reads the third to fifth lines. The file must have at least
     * endIndex lines.
     */
    int startIndex = 1;
    int endIndex = 10;
    /**
     * Number of applications createApplication makes in each account, named <account>_App1 to
     * _AppN.
     */
    int appPerAccount = 5;
    /**
     * Base URL only; each EUM task appends its own path and query.
     */
    String eumAggURL = "http://localhost:7001";
    String btGroupName = "BTGroup1";
    /**
     * Split on "," with no trimming, so "BT1, BT2" gives the names "BT1" and " BT2".
     */
    String btNamesCommaSeparated = "BT1,BT2";
    String className = "ClassName";
    String methodName = "methodName";
    /**
     * Kept as a string and parsed with Integer.parseInt inside the info point task, so a
     * non-numeric value fails there, not at set-up.
     */
    String configCount = "100";
    /**
     * Matched case-insensitively against java, dotnet and php. Any other value ends the program
     * through printHelpAndExit.
     */
    String agentType = "java";
    /**
     * fileName and fileLocation build the script command "sh <fileLocation>/<fileName>.sh
     * <fileLocation>".
     */
    String fileName = "configure";
    String fileLocation = "/opt";
    /**
     * %s is replaced with an account name such as customer4 to form the body of the get-account
     * request.
     */
    private static final String GET_ACCOUNT_JSON = "{'accountName':'%s'}";

    public PerformanceSetUpHelper(String runTask) {
        this.runTask = runTask;
    }

    /**
     * Maps runTask to the tasks to run. Every branch except "all" returns a one-element list.
     */
    @Override
    public List<Runnable> getRunnableTask() {
        // Exact, case-sensitive comparison: "CreateEUMAccount" matches nothing and falls through
        // to the null return.
        if (runTask.equals("createEUMAccount")) {
            return Arrays.asList(getRunnableTaskForCreateEUMAccount());
        } else if (runTask.equals("getEUMLicKey")) {
            return Arrays.asList(getRunnableTaskForEUMLicenseKeyCollection());
        } else if (runTask.equals("updateEUMAccount")) {
            return Arrays.asList(getRunnableTaskForUpdateEUMAccount());
        } else if (runTask.equals("createApplication")) {
            return Arrays.asList(getRunnableTaskForCreateApplication());
        } else if (runTask.equals("enableEUMForApplication")) {
            return Arrays.asList(getRunnableTaskForEnableEUMForApplications());
        } else if (runTask.equals("saveAppKeysIntoFile")) {
            return Arrays.asList(getRunnableTaskForSaveAppKeyFile());
        } else if (runTask.equals("deleteControllerAccount")) {
            return Arrays.asList(getRunnableTaskForAccountDeletion());
        } else if (runTask.equals("createBTGroups")) {
            return Arrays.asList(getRunnableTaskForCreateBTGroups());
        } else if (runTask.equals("createHealthRules")) {
            return Arrays.asList(getRunnableTaskForCreateHealthRules());
        } else if (runTask.equals("removeHealthRules")) {
            return Arrays.asList(getRunnableTaskForRemoveHealthRules());
        } else if (runTask.equals("createInfoPoints")) {
            return Arrays.asList(getRunnableTaskForCreateInfoPoints());
        } else if (runTask.equals("createPolicyWithActions")) {
            return Arrays.asList(getRunnableTaskForCreatePolicyWithActions());
        } else if (runTask.equals("all")) {
            // Runs eight steps in this order: update accounts, create applications, enable EUM,
            // save keys, run the health rule script, info points, BT groups, then policies. It
            // leaves out EUM account creation, license fetching, deletion and health rule removal,
            // so the license file must already exist.
            return Arrays.asList(getRunnableTaskForUpdateEUMAccount(),
                    getRunnableTaskForCreateApplication(), getRunnableTaskForEnableEUMForApplications(),
                    getRunnableTaskForSaveAppKeyFile(), getRunnableTaskForCreateHealthRules(),
                    getRunnableTaskForCreateInfoPoints(), getRunnableTaskForCreateBTGroups(),
                    getRunnableTaskForCreatePolicyWithActions());
        } else if (runTask.equals("help")) {
            // printHelpAndExit ends the JVM, so "help" never reaches the null return.
            printHelpAndExit();
        }
        // Any unrecognised task name returns null, so callers must check for it before iterating.
        return null;
    }

    public Runnable getRunnableTaskForCreateEUMAccount() {
        return new Runnable() {
            @Override
            public void run() {
                // The query ends in "accountName=customer" and the loop appends the counter. With
                // the default range this registers customer1 to customer10.
                String createEUMAccountRequestURL =
                        eumAggURL +
                                "/eumaggregator/register-account?sharedKey=EUM_SHARED_KEY_PLACEHOLDER&accountName=customer";
                try {
                    // FileWriter without append replaces any existing license file at the start of
                    // each run.
                    FileWriter fileWriter = new FileWriter(eumLicenseFilePath);

                    for (int counter = startIndex; counter <= endIndex; counter++) {
                        // The first line of the response body is taken as the license key, as
                        // returned by the one-argument restRequest.
                        String eumLicKey = restRequest(createEUMAccountRequestURL
                                + counter);
                        // Writes "customerN,<key>", the same two-column format the other tasks
                        // split on ",".
                        fileWriter.write("customer" + counter + "," + eumLicKey);
                        fileWriter.write("\n");
                    }
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public Runnable getRunnableTaskForEUMLicenseKeyCollection() {
        return new Runnable() {
            @Override
            public void run() {
                // Fetches existing EUM accounts by name instead of creating them, and rewrites the
                // license file from the responses.
                String eumLicenseRequestURL =
                        eumAggURL
                                + "/eumaggregator/get-account?sharedKey=EUM_SHARED_KEY_PLACEHOLDER";
                // Declared outside the loop so the catch block can log the account that failed.
                // Counting starts at 1 up to endIndex, not at startIndex, so file line N holds
                // customerN.
                int counter = 1;

                try {
                    FileWriter fileWriter = new FileWriter(eumLicenseFilePath);

                    for (; counter <= endIndex; counter++) {
                        // A new HTTP client is built for each account.
                        CloseableHttpClient httpClients = HttpClientBuilder.create().build();
                        // For counter 2 the body is the template with customer2 substituted.
                        String jsonString = String.format(GET_ACCOUNT_JSON, "customer" + counter);
                        HttpEntity entity = new StringEntity(jsonString, ContentType.APPLICATION_JSON);
                        HttpPost httpPost = new HttpPost(eumLicenseRequestURL);
                        httpPost.setEntity(entity);
                        CloseableHttpResponse response = httpClients.execute(httpPost);
                        // Only the first line of the response is parsed, as a single JSON object
                        // that must have accountName and licenseKey.
                        JSONObject jsonObject = new JSONObject(new BufferedReader(
                                new InputStreamReader(response.getEntity().getContent())).readLine());
                        fileWriter.write(jsonObject.getString("accountName") + ","
                                + jsonObject.getString("licenseKey"));
                        fileWriter.write("\n");
                    }
                    fileWriter.close();
                } catch (Exception ex) {
                    // Any exception ends the loop, so accounts after the failing one are not
                    // fetched or written.
                    logger.error("License not found for account : customer" + counter);
                    ex.getMessage();
                }
            }
        };
    }

    public Runnable getRunnableTaskForUpdateEUMAccount() {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    // Reads the whole license file once, then uses only the lines inside the index
                    // range.
                    List<String> propertiesList = readPropertiesFile(eumLicenseFilePath);
                    for (int counter = startIndex; counter <= endIndex; counter++) {
                        // counter is 1-based and the list is 0-based. With startIndex 1, the first
                        // file line is used.
                        String[] accountInfo = propertiesList.get(counter - 1).split(",");
                        String licenseKey = accountInfo[1];
                        // Creates the account before updating it. createControllerAccount catches
                        // its own errors, so an account that already exists still goes on to the
                        // update.
                        createControllerAccount(accountInfo[0]);
                        // The controller account name is also passed as the EUM account name,
                        // pairing each controller account with the EUM account of the same name.
                        updateEUMAccount(accountInfo[0], licenseKey, accountInfo[0]);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
    }

    public Runnable getRunnableTaskForCreateApplication() {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    List<String> propertiesList = readPropertiesFile(eumLicenseFilePath);
                    for (int counter = startIndex; counter <= endIndex; counter++) {

                        String[] accountInfo = propertiesList.get(counter - 1).split(",");
                        // A client is built per account from the file's account name and the
                        // shared userName and password.
                        controllerClient = new ControllerClient.ControllerClientBuilder().controllerHost(controllerHost)
                                .controllerPort(controllerPort).controllerUser(userName).controllerPassword(password)
                                .controllerAccount(accountInfo[0]).build();
                        applicationManager = new ApplicationManager(controllerClient);

                        for (int appCounter = 1; appCounter <= appPerAccount; appCounter++) {
                            // For account customer3 with appPerAccount 2, this makes
                            // customer3_App1 and customer3_App2.
                            String applicationName = accountInfo[0] + "_App" + appCounter;
                            // The inner try keeps one failed application, such as a name that
                            // already exists, from stopping the rest of that account's
                            // applications.
                            try {
                                applicationManager.createApplication(applicationName);
                                System.out.println("Application Created : " + applicationName);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                System.out.print("Application already exist : " + applicationName);
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
    }

    public Runnable getRunnableTaskForEnableEUMForApplications() {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    List<String> propertiesList = readPropertiesFile(eumLicenseFilePath);
                    for (int counter = startIndex; counter <= endIndex; counter++) {

                        String[] accountInfo = propertiesList.get(counter - 1).split(",");

                        // A client is built per account, as in createApplication.
                        controllerClient = new ControllerClient.ControllerClientBuilder().controllerHost(controllerHost)
                                .controllerPort(controllerPort).controllerUser(userName).controllerPassword(password)
                                .controllerAccount(accountInfo[0]).build();
                        applicationManager = new ApplicationManager(controllerClient);

                        // Acts on whatever applications the controller lists for the account, not
                        // only those made by createApplication.
                        Application[] visibleApplication = applicationManager.getAllVisibleApplications();

                        for (Application applicationName : visibleApplication) {
                            // Turns on both browser EUM and mobile settings for every listed
                            // application.
                            applicationManager.toggleEumSettingsForApplication(applicationName.getName(), true);
                            applicationManager.toggleMobileSettingsForApplication(applicationName.getName(), true);
                            System.out.println("EUM enabled for  : " + applicationName);
                        }

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
    }

    public Runnable getRunnableTaskForSaveAppKeyFile() {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    // All three output files are opened up front and truncated. The no-key list
                    // always goes to noAppKeyFound.properties in the working directory.
                    FileWriter appKeyFileForWebLoad = new FileWriter(appKeyFile);
                    FileWriter appKeyFileForMobileLoad = new FileWriter(mobileAppKeyFile);
                    FileWriter appWithNoAppKeyFound = new FileWriter("noAppKeyFound.properties");

                    // Account names and license keys come from the same license file the earlier
                    // tasks wrote.
                    List<String> propertiesList = readPropertiesFile(eumLicenseFilePath);
                    for (int counter = startIndex; counter <= endIndex; counter++) {

                        String[] accountInfo = propertiesList.get(counter - 1).split(",");
                        controllerClient = new ControllerClient.ControllerClientBuilder().controllerHost(controllerHost)
                                .controllerPort(controllerPort).controllerUser(userName).controllerPassword(password)
                                .controllerAccount(accountInfo[0]).build();
                        eumManager = new EUMManager(controllerClient);
                        ApplicationManager eumAppManger = new ApplicationManager(controllerClient);
                        Application[] visibleApplications = eumAppManger.getAllVisibleApplications();
                        System.out.println("List of Application " + visibleApplications.length);
                        for (Application application : visibleApplications) {
                            // Looks the key up by application name within the current account's
                            // client.
                            String appKey = eumManager.getEumApplicationKey(application.getName());
                            // A null or empty key sends the application to the no-key file and
                            // leaves it out of both load files.
                            if (appKey != null && !appKey.equalsIgnoreCase("")) {
                                // Pairs the account's license key (second column) with the
                                // application key, for example "<licenseKey>,<appKey>". An account
                                // with five keyed applications gives five such lines.
                                appKeyFileForWebLoad.write(accountInfo[1] + "," + appKey);
                                appKeyFileForWebLoad.write("\n");

                                // The mobile file gets the bare app key only, one per line.
                                appKeyFileForMobileLoad.write(appKey);
                                appKeyFileForMobileLoad.write("\n");
                                System.out.println(String.format("Application Key found for %s : %s", application, appKey));
                            } else {
                                System.out.println("Application Key not Found for : " + application);
                                appWithNoAppKeyFound.write(accountInfo[0] + "," + application);
                                appWithNoAppKeyFound.write("\n");
                            }
                        }
                    }
                    // The writers are closed only after every account in the range has been
                    // processed.
                    appKeyFileForWebLoad.close();
                    appKeyFileForMobileLoad.close();
                    appWithNoAppKeyFound.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public Runnable getRunnableTaskForAccountDeletion() {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    List<String> propertiesList = readPropertiesFile(eumLicenseFilePath);
                    for (int counter = startIndex; counter <= endIndex; counter++) {
                        // Only the first column, the account name, is needed for deletion.
                        String[] splitValue = propertiesList.get(counter - 1).split(",");
                        String accountName = splitValue[0];
                        // deleteControllerAccount catches its own errors, so the loop continues to
                        // the next account even when one does not exist.
                        deleteControllerAccount(accountName);
                        System.out.println("Account Deleted :" + accountName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public Runnable getRunnableTaskForCreateBTGroups() {
        return new Runnable() {
            @Override
            public void run() {
                // With the default "BT1,BT2" this yields two names, grouped under btGroupName in
                // applicationName.
                String delimiter = ",";
                try {
                    String[] btNames = btNamesCommaSeparated.split(delimiter);
                    // Unlike the per-account tasks, this client also carries accountKey and
                    // targets the single configured account.
                    controllerClient = new ControllerClient.ControllerClientBuilder().
                            controllerHost(controllerHost).
                            controllerPort(controllerPort).
                            controllerUser(userName).
                            controllerPassword(password).
                            controllerAccount(accountName).
                            controllerAccountKey(accountKey).
                            build();
                    businessTransactionManager = new BusinessTransactionManager(controllerClient);
                    businessTransactionManager.createBusinessTransactionGroup(applicationName, btGroupName, btNames);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public Runnable getRunnableTaskForCreateHealthRules() {
        return new Runnable() {
            @Override
            public void run() {

                // With the defaults the command is "sh /opt/configure.sh /opt", passing the
                // script's folder as its only argument. exec(String) splits it on whitespace with
                // no quoting.
                String cmd = "sh " + fileLocation + "/" + fileName + ".sh " + fileLocation;
                logger.info("******** " + cmd);

                try {
                    // Whatever the script does to the controller happens outside this class. This
                    // task only starts the script and relays its output.
                    Process proc = Runtime.getRuntime().exec(cmd);
                    InputStream es = proc.getErrorStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(es));
                    String s;
                    // Prints all of stderr, then all of stdout. It never calls waitFor or checks
                    // the exit value, so a failing script does not fail the task.
                    while ((s = br.readLine()) != null) {
                        System.out.println(s);
                    }
                    InputStream is = proc.getInputStream();
                    br = new BufferedReader(new InputStreamReader(is));
                    while ((s = br.readLine()) != null) {
                        System.out.println(s);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public Runnable getRunnableTaskForRemoveHealthRules() {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    controllerClient = new ControllerClient.ControllerClientBuilder().
                            controllerHost(controllerHost).
                            controllerPort(controllerPort).
                            controllerUser(userName).
                            controllerPassword(password).
                            controllerAccount(accountName).
                            controllerAccountKey(accountKey).
                            build();
                    policyManager = new PolicyManager(controllerClient);
                    applicationManager = new ApplicationManager(controllerClient);

                    // Resolves the application name to its ID, then fetches every policy template
                    // defined for that application.
                    PolicyTemplate[] policyTemplates =
                            policyManager.getAllPoliciesForApplication(
                                    applicationManager.getApplicationId(applicationName));

                    // Deletes each returned template by ID. An empty array deletes nothing.
                    for (PolicyTemplate pt : policyTemplates) {
                        policyManager.deleteHealthRule(pt.getId());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public Runnable getRunnableTaskForCreatePolicyWithActions() {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    controllerClient = new ControllerClient.ControllerClientBuilder().
                            controllerHost(controllerHost).
                            controllerPort(controllerPort).
                            controllerUser(userName).
                            controllerPassword(password).
                            controllerAccount(accountName).
                            controllerAccountKey(accountKey).
                            build();
                    eventReactorManager = new EventReactorManager(controllerClient);
                    EventStreamItemFilterBuilder filterBuilder = new EventStreamItemFilterBuilder();
                    // The filter subscribes to ten policy events covering open, continue, close,
                    // cancel, upgrade and downgrade at warning and critical levels.
                    List<EventNotificationTypeWrapper> wrapperList = new ArrayList<EventNotificationTypeWrapper>();
                    wrapperList.add(new EventNotificationTypeWrapper(EventType.POLICY_UPGRADED.name()));
                    wrapperList.add(new EventNotificationTypeWrapper(EventType.POLICY_DOWNGRADED.name()));
                    wrapperList.add(new EventNotificationTypeWrapper(EventType.POLICY_CLOSE_WARNING.name()));
                    wrapperList.add(new EventNotificationTypeWrapper(EventType.POLICY_CLOSE_CRITICAL.name()));
                    wrapperList.add(new EventNotificationTypeWrapper(EventType.POLICY_CANCELED_WARNING.name()));
                    wrapperList.add(new EventNotificationTypeWrapper(EventType.POLICY_CANCELED_CRITICAL.name()));
                    wrapperList.add(new EventNotificationTypeWrapper(EventType.POLICY_CONTINUES_WARNING.name()));
                    wrapperList.add(new EventNotificationTypeWrapper(EventType.POLICY_CONTINUES_CRITICAL.name()));
                    wrapperList.add(new EventNotificationTypeWrapper(EventType.POLICY_OPEN_CRITICAL.name()));
                    wrapperList.add(new EventNotificationTypeWrapper(EventType.POLICY_OPEN_WARNING.name()));
                    // The filter's boolean flags are derived from the wrapper list just added, so
                    // the list must be complete before this call.
                    filterBuilder.addEventWrappers(wrapperList).setupBooleanFlagsFromEventsAndUserExperiences();
                    List<ActionExecutionWrapper> aewList = new ArrayList<ActionExecutionWrapper>();
                    //Diagnostic session action for the application
                    DiagnosticSessionActionBuilder dsaBuilder = new DiagnosticSessionActionBuilder();
                    dsaBuilder.addApplication(applicationName);
                    //CustomActionBuilder for the application
                    CustomActionBuilder caBuilder = new CustomActionBuilder();
                    caBuilder.addApplication(applicationName);
                    // createAction registers the action on the controller first and returns it for
                    // the wrapper. For DIAGNOSTIC_SESSION and CUSTOM, buildActionExecutionWrapper
                    // adds neither notes nor a threshold, so "", null and 0 go unused.
                    aewList.add(buildActionExecutionWrapper(EventType.DIAGNOSTIC_SESSION, "", null, 0,
                            eventReactorManager.createAction(dsaBuilder.build())).build());
                    aewList.add(buildActionExecutionWrapper(EventType.CUSTOM, "", null, 0,
                            eventReactorManager.createAction(caBuilder.build())).build());
                    EventReactorBuilder eventReactorBuilder = new EventReactorBuilder();
                    // Ties the application, both action wrappers and the event filter into one
                    // policy.
                    eventReactorBuilder.addApplication(applicationName).
                            addActionWrappers(aewList).addEventStreamItemFilter(filterBuilder.build());
                    // Sends the assembled policy to the controller.
                    eventReactorManager.createPolicy(eventReactorBuilder.build());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public Runnable getRunnableTaskForCreateInfoPoints() {
        return new Runnable() {
            @Override
            public void run() {
                // Stays null until a recognised agentType sets it. An unrecognised type exits
                // before any definition is sent.
                AgentType agent = null;

                try {
                    controllerClient = new ControllerClient.ControllerClientBuilder().
                            controllerHost(controllerHost).
                            controllerPort(controllerPort).
                            controllerUser(userName).
                            controllerPassword(password).
                            controllerAccount(accountName).
                            controllerAccountKey(accountKey).
                            build();
                    // configCount is parsed on every iteration. The default "100" creates
                    // definitions IP1 to IP100.
                    for (int i = 1; i <= Integer.parseInt(configCount); i++) {
                        // The agent mapping is recomputed on each pass, though agentType does not
                        // change within the loop.
                        if (agentType.equalsIgnoreCase("java")) {
                            agent = AgentType.APP_AGENT;
                        } else if (agentType.equalsIgnoreCase("dotnet")) {
                            agent = AgentType.DOT_NET_APP_AGENT;
                        } else if (agentType.equalsIgnoreCase("php")) {
                            agent = AgentType.PHP_APP_AGENT;
                        } else {
                            logger.info("Wrong agent type. Please re-run the test by providing java/dotnet/php");
                            printHelpAndExit();
                        }
                        // A new manager is built for each definition, all on the same client.
                        backendDetectionConfigManager = new BackendDetectionConfigManager(controllerClient);
                        // Each definition matches the class className and the method methodName,
                        // so all of them point at the same method under different names.
                        backendDetectionConfigManager.
                                createInformationPointDefinition(agent, applicationName,
                                        new InformationPointDefinitionBuilder("IP" + i, POJOMatchType.MATCHES_CLASS,
                                                className, methodName).build());
                    }
                } catch (Exception e) {
                }
            }
        };
    }

    /**
     * Creates a controller account through a root-authenticated GET to the createAccount endpoint.
     * The query fixes the license counts and makes userName and password the account's user.
     * Values are concatenated without URL encoding, so names and passwords must be URL-safe.
     */
    public void createControllerAccount(String accountName) {
        logger.info("Creating account for : " + accountName);
        try {
            restRequest("http://" + controllerHost + ":" + controllerPort
                            + "/controller/createAccount?auto=true" + "&name=" + accountName
                            + "&displayName=" + accountName + "&accountAccessKey=ACCESS_KEY_PLACEHOLDER" +
                            "&numberOfAppAgentLicenseUnits=1&numberOfMachineAgents=2&accountExpirationDate=2217686275000" +
                            "&user_name=" + userName + "&user_displayName=" + userName + "&password=" + password +
                            "&rePassword=" + password + "&email=test@test.com&numberOfDotNETLicenseUnits=3" +
                            "&first-name=Customer&last-name=customer&company-name=Appdynamics" +
                            "&edition=ENTERPRISE", rootUserName,
                    rootUserPassword);
        } catch (Exception ex) {
            // Any exception is logged as an existing account, and the success line that follows is
            // logged in either case.
            logger.info("Account already exist : " + accountName);
        }
        logger.info("Account creation successful : " + accountName);
    }

    /**
     * Deletes through the same createAccount endpoint with action=delete-account. Errors are
     * caught and logged, so callers carry on.
     */
    public void deleteControllerAccount(String accountName) {
        logger.info("Deleting account for : " + accountName);
        try {
            restRequest("http://" + controllerHost + ":" + controllerPort
                            + "/controller/createAccount?action=delete-account" + "&name=" + accountName,
                    rootUserName, rootUserPassword);
        } catch (Exception ex) {
            logger.info("account does not exist");
        }
        logger.info("Account Deleted successfully : " + accountName);
    }

    /**
     * Attaches an EUM Pro and a mobile Pro license, one unit each with overages allowed, to an
     * existing account. Unlike create and delete it lets exceptions through, so the caller's loop
     * stops at the first failure.
     */
    public void updateEUMAccount(String accountName, String eumLicenseKey, String eumAccountName) throws Exception {
        logger.info("Updating account for : " + accountName);
        restRequest("http://" + controllerHost + ":" + controllerPort
                + "/controller/createAccount?" +
                "action=update-account" +
                "&name=" + accountName +
                "&accountExpirationDate=2217686275000" +
                "&eumAccountName=" + eumAccountName +
                "&eumLicenseKey=" + eumLicenseKey +
                "&eumLicenseType=EUM_PRO" +
                "&eumLicenseUnits=" + 1 +
                "&mobileLicenseType=MOBILE_PRO" +
                "&mobileLicenseUnits=" + 1 +
                "&mobileLicenseAllowsOverages=" + true +
                "&eumLicenseAllowsOverages=" + true, rootUserName, rootUserPassword);
        logger.info("Account updated successfully : " + accountName);
    }

    /**
     * Sends an authenticated GET and ignores the response body. The password parameter hides the
     * field of the same name inside this method.
     */
    public void restRequest(String url, String user, String password)
            throws IOException {
        // The target and the credential scope come from the controllerHost and controllerPort
        // fields, not from the URL. The URL must point at that same controller for the credentials
        // to be sent.
        HttpHost target = new HttpHost(controllerHost, Integer.parseInt(controllerPort));
        CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
        credentialsProvider.setCredentials(new AuthScope(target.getHostName(), target.getPort()),
                new UsernamePasswordCredentials(user, password));
        CloseableHttpClient httpClient = HttpClients.custom().setDefaultCredentialsProvider(credentialsProvider).build();
        try {
            // HttpClient does not throw on 4xx or 5xx status codes, so only transport failures
            // reach the callers' catch blocks.
            httpClient.execute(target, new HttpGet(url));
        } finally {
            // The client is closed in finally, whether or not the request succeeded.
            httpClient.close();
        }
    }

    /**
     * Sends an unauthenticated GET and returns just the first line of the body. readLine gives
     * null for an empty body, and createEUMAccount would then write "null" as the key.
     */
    public String restRequest(String url) throws IOException {
        CloseableHttpClient httpClient = HttpClientBuilder.create().build();
        HttpGet httpGet = new HttpGet(url);
        HttpResponse httpResponse = httpClient.execute(httpGet);
        return new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent())).readLine();
    }

    /**
     * Reads every line of the file into a list, in file order and without trimming.
     */
    public List<String> readPropertiesFile(String propertiesFile) {
        List<String> propertiesList = new ArrayList<String>();
        try {
            bufferedReader = new BufferedReader(
                    new FileReader(propertiesFile));
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                propertiesList.add(line);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return propertiesList;
    }

    /**
     * Each with* setter replaces one field and returns this for chaining. Setters called after
     * getRunnableTask still take effect, because the tasks read the fields when they run.
     */
    public PerformanceSetUpHelper withControllerHost(String controllerHost) {
        this.controllerHost = controllerHost;
        return this;
    }

    public PerformanceSetUpHelper withControllerPort(String controllerPort) {
        this.controllerPort = controllerPort;
        return this;
    }

    public PerformanceSetUpHelper withRootUserName(String rootUserName) {
        this.rootUserName = rootUserName;
        return this;
    }

    public PerformanceSetUpHelper withRootUserPassword(String rootUserPassword) {
        this.rootUserPassword = rootUserPassword;
        return this;
    }

    public PerformanceSetUpHelper withEUMLicenseFilePath(String eumLicenseFilePath) {
        this.eumLicenseFilePath = eumLicenseFilePath;
        return this;
    }

    public PerformanceSetUpHelper withAppKeyFile(String appKeyFile) {
        this.appKeyFile = appKeyFile;
        return this;
    }

    public PerformanceSetUpHelper withMobileAppKeyFile(String mobileAppKeyFile) {
        this.mobileAppKeyFile = mobileAppKeyFile;
        return this;
    }

    public PerformanceSetUpHelper withUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public PerformanceSetUpHelper withPassword(String password) {
        this.password = password;
        return this;
    }

    /**
     * Sets the first 1-based line of the license file that the per-account tasks process.
     */
    public PerformanceSetUpHelper withStartIndex(int eumStartIndex) {
        this.startIndex = eumStartIndex;
        return this;
    }

    /**
     * Sets the last line processed, inclusive. getEUMLicKey also uses it as its upper account
     * number.
     */
    public PerformanceSetUpHelper withEndIndex(int eumEndIndex) {
        this.endIndex = eumEndIndex;
        return this;
    }

    public PerformanceSetUpHelper withEUMAggURL(String eumAggHost) {
        this.eumAggURL = eumAggHost;
        return this;
    }

    public PerformanceSetUpHelper withAppPerAccount(int appPerAccount) {
        this.appPerAccount = appPerAccount;
        return this;
    }

    public PerformanceSetUpHelper withAccountName(String accountName) {
        this.accountName = accountName;
        return this;
    }

    public PerformanceSetUpHelper withAccountKey(String accountKey) {
        this.accountKey = accountKey;
        return this;
    }

    public PerformanceSetUpHelper withApplicationName(String applicationName) {
        this.applicationName = applicationName;
        return this;
    }

    public PerformanceSetUpHelper withBTGroupName(String btGroupName) {
        this.btGroupName = btGroupName;
        return this;
    }

    public PerformanceSetUpHelper withBTNames(String btNames) {
        this.btNamesCommaSeparated = btNames;
        return this;
    }

    public PerformanceSetUpHelper withFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public PerformanceSetUpHelper withFileLocation(String fileLocation) {
        this.fileLocation = fileLocation;
        return this;
    }

    public PerformanceSetUpHelper withConfigClassName(String className) {
        this.className = className;
        return this;
    }

    public PerformanceSetUpHelper withConfigMethodName(String methodName) {
        this.methodName = methodName;
        return this;
    }

    /**
     * Must hold a decimal integer, which the info point task parses with Integer.parseInt.
     */
    public PerformanceSetUpHelper withConfigCount(String configCount) {
        this.configCount = configCount;
        return this;
    }

    public PerformanceSetUpHelper withAgentType(String agentType) {
        this.agentType = agentType;
        return this;
    }

    /**
     * Builds an action wrapper around the given action. Notes are added only for EMAIL_SENT. A
     * threshold type and value are added only for thread dump and local script events, and other
     * event types ignore those arguments.
     */
    private ActionExecutionWrapperBuilder buildActionExecutionWrapper(EventType eventType,
                                                                      String notes,
                                                                      RunbookThresholdType thresholdType,
                                                                      int thresholdValue,
                                                                      Action action) {
        ActionExecutionWrapperBuilder wrapperBuilder = new ActionExecutionWrapperBuilder();
        wrapperBuilder.addAction(action);
        if (eventType == EventType.EMAIL_SENT) {
            wrapperBuilder.addNotes(notes);
        }
        if ((eventType == EventType.THREAD_DUMP_ACTION_STARTED) ||
                (eventType == EventType.RUN_LOCAL_SCRIPT_ACTION_STARTED)) {
            wrapperBuilder.addRunbookThresholdType(thresholdType).addValue(thresholdValue);
        }
        return wrapperBuilder;
    }

    /**
     * Prints the expected system properties and the task list, then terminates the JVM with status
     * 0.
     */
    private void printHelpAndExit() {
        System.out.println("java \n" +
                "-Dcontroller.host=<controller Host> \n" +
                "-Dcontroller.port=<controller port> \n" +
                "-Dcontroller.user=<username> \n" +
                "-Dcontroller.protocol=http \n" +
                "-Dcontroller.password=<userPassord> \n" +
                "-DstartIndex=1 \n" +
                "-DendIndex=10 \n" +
                "-DrootUserPassword=<controllerRootPassword \n" +
                "-Dagg.url=<aggregator url> \n" +
                "-DappPerAccount=<App count per Account> \n" +
                "-Dcontroller.account=<Controller account name> \n" +
                "-Dapplication.name=<Application name> \n" +
                "-Dbt.group.name=<Name for the BT group> \n" +
                "-Dbt.names=<Comma separated BT names to create a BT group > \n" +
                "-Dfile.name=<Name of the file without its extension name> \n" +
                "-Dfile.location=<Location of the file> \n" +
                "-Dclass.name=<Name of the class to instrument> \n" +
                "-Dmethod.name=<Name of the method to instrument> \n" +
                "_Dconfig.count=<no of instrumentation definitions> \n" +
                "-Dagent.type=<agent type for configuration values : java/dotnet/php> \n" +
                "-jar controller-commander.jar perfSetup <task Name>");
        System.out.println("Task list : \n" +
                "createEUMAccount : create EUM account in EUM cloud\n" +
                "getEUMLicKey : gets EUM account and license keys \n" +
                "updateEUMAccount : update/create controller account\n" +
                "createApplication : create applications\n" +
                "enableEUMForApplication : enable EUM in each application\n" +
                "saveAppKeysIntoFile : gets AppKey for each application\n" +
                "deleteControllerAccount : delete accounts\n" +
                "createBTGroups : create BT groups in an application\n" +
                "createHealthRules : create health rules in an application\n" +
                "removeHealthRules : remove all the health rules in an application\n" +
                "createInfoPoints : create InfoPoints in an application\n" +
                "createPolicyWithActions : create policy with actions\n" +
                "all");
        // System.exit stops the whole process, including other running tasks, and does not return
        // to the caller.
        System.exit(0);
    }

}
