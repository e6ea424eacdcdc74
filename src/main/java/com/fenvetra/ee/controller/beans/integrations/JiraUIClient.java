/*
 * Wraps Jira REST calls for the current account. Requests routed through handleRequestInternal
 * first take a permit from a per-account Guava rate limiter, then pick basic or OAuth credentials
 * from the account's configuration, and go out through the shared JiraClient; failures are
 * rethrown as IllegalObjectStateException. Jackson turns the raw JSON replies into projects,
 * users, id/name pairs, field lists grouped by schema type, and issue summaries. Bulk summary
 * loads run on two executors: an outer task splits the ids into batches of 16, and each batch runs
 * one subtask per id, carrying the caller's SecurityContext onto pool threads. The user-search URL
 * is static state that is rebuilt whenever its result limit is set.
 */
package com.fenvetra.ee.controller.beans.integrations;

import com.appdynamics.actionaas.model.integrations.JiraAuthParameters;
import com.appdynamics.actionaas.model.integrations.JiraBasicAuthParameters;
import com.appdynamics.actionaas.model.integrations.JiraClient;
import com.appdynamics.actionaas.model.integrations.JiraExecutorServiceHelper;
import com.appdynamics.actionaas.model.integrations.JiraOAuthParameters;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.RateLimiter;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.dto.JiraOAuthConfig;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.integrations.JiraProject;
import com.fenvetra.ee.controller.api.dto.integrations.JiraSummary;
import com.fenvetra.ee.controller.api.dto.integrations.JiraUrlValidator;
import com.fenvetra.ee.controller.api.dto.integrations.JiraUser;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.integrations.jira.IJiraOAuthConfigManager;
import com.fenvetra.ee.controller.api.services.model.IAccountConfigurationManager;
import com.fenvetra.ee.controller.api.services.model.IJiraUIClient;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.model.FileManagerBean;
import com.fenvetra.ee.controller.beans.model.IAccountManagerInternal;
import com.fenvetra.ee.controller.beans.validation.HostAddressValidationResult;
import com.fenvetra.ee.controller.beans.validation.HostAddressValidator;
import com.sun.enterprise.security.SecurityContext;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BiFunction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class JiraUIClient implements IJiraUIClient {
  private static final Logger logger = LoggerFactory.getLogger(JiraUIClient.class);
  /**
   * Prefix for log messages written by the JSON parsing helpers and the bulk loaders.
   */
  private static final String logIDPrefix = "ID000320: ";

  //Browse jira url is /browse/<JIRA_KEY_OR_ID>
  public static final String BROWSE_URL = "/browse/";

  // Project jira url is /projects/<JIRA_KEY_OR_ID>
  public static final String PROJECT_URL = "/projects/";

  // Server info url is /rest/api/latest/serverInfo
  public static final String VALIDATION_URL = "/rest/api/latest/serverInfo";

  // Project list url is /rest/api/latest/project
  public static final String PROJECT_LIST_URL = "/rest/api/latest/project";

  // Issue type url is /rest/api/latest/issuetype
  public static final String ISSUETYPE_LIST_URL = "/rest/api/latest/issuetype";

  // Priority list url is /rest/api/latest/priority
  public static final String PRIORITY_LIST_URL = "/rest/api/latest/priority";

  // Assignable user list url is /rest/api/latest/user/assignable/search?project=<PROJECT_KEY>&maxResults=<MAX_RESULTS>
  public static final String SEARCH_USER_URL_PLACEHOLDER = "/rest/api/latest/user/assignable/search?project={projectKey}&maxResults={maxResults}";

  // Jira Error
  public static final String UNABLE_TO_RESOLVE_JIRA_HOST_ERROR_MESSAGE = "Unable to resolve jira host";

  // Jira Error
  public static final String RESTRICTED_JIRA_HOST_ERROR_MESSAGE = "Restricted jira host";
  /**
   * Despite its name, this holds whatever limit was last passed to setMaxResultsToSearchUserUrl,
   * because that setter overwrites it.
   */
  public static int DEFAULT_MAX_RESULTS = 1000;

  /**
   * Built from SEARCH_USER_URL_PLACEHOLDER with maxResults already filled in and {projectKey}
   * still open; getJiraUsers fills in the project key on each call.
   */
  public static String SEARCH_USER_URL;
  static {
    // Runs at class load, so SEARCH_USER_URL already carries maxResults=1000 before any caller can
    // use getJiraUsers.
    setMaxResultsToSearchUserUrl(DEFAULT_MAX_RESULTS);
  }

  // Metadata for jira type is /rest/api/2/issue/<JIRA_KEY_OR_ID>?expand=schema,names
  public static final String METADATA_URL = "/rest/api/2/issue/{issueKey}?expand=schema,names";

  // Get jira ticket from jira id/key is /rest/api/latest/issue/<JIRA_KEY_OR_ID>
  public static final String GET_JIRA_TICKET_URL = "/rest/api/latest/issue/{issueKey}";

  // Get jira summary from jira id/key is /rest/api/latest/issue/<JIRA_KEY_OR_ID>?fields=assignee,status
  public static final String GET_JIRA_SUMMARY_URL = "/rest/api/latest/issue/{issueKey}?fields=assignee,status";

  // Add attachment to a jira tiket is /rest/api/latest/issue/<JIRA_KEY_OR_ID>/attachments
  public static final String ADD_ATTACHMENT_TO_ISSUE_URL = "/rest/api/latest/issue/{issueKey}/attachments";

  /**
   * Rejects loopback, site-local and link-local hosts. validateJiraBaseUrl consults it only while
   * ControllerFlags has private addresses disallowed.
   */
  private static final HostAddressValidator HOST_ADDRESS_VALIDATOR = new HostAddressValidator(
      HostAddressValidator.LOOP_BACK_ADDRESS_RESERVED | HostAddressValidator.SITE_LOCAL_ADDRESS_RESERVED
          | HostAddressValidator.LINK_LOCAL_ADDRESS_RESERVED);

  private final IConfigurationManagerInternal configMgr;
  private final JiraClient jiraClient;
  private final IJiraOAuthConfigManager jiraOAuthConfigManager;

  /**
   * Categories for metadata fields. USER and DATE are matched against the schema type, DETAIL is
   * every field that is neither, and ANY skips the schema lookup entirely.
   */
  public enum JIRA_FIELD_TYPE {
    USER, DATE, DETAIL, ANY
  }

  /**
   * One limiter per account id, created on that account's first request. A concurrency level of 4
   * only sizes the map's internal locking.
   */
  private final Map<Long, RateLimiter> accountVsJiraRequestThrottler = new ConcurrentHashMap<>(16, 0.75f, 4);

  /**
   * Read by applyRateLimiter on every request, so a new value applies from the next call on;
   * volatile makes writes from other threads visible.
   */
  public volatile int JIRA_MAX_WAIT_TIME_FOR_PERMIT = 60;

  @Inject
  public JiraUIClient(IConfigurationManagerInternal configMgr, final JiraClient jiraClient,
      IJiraOAuthConfigManager jiraOAuthConfigManager) {
    this.configMgr = configMgr;
    this.jiraClient = jiraClient;
    this.jiraOAuthConfigManager = jiraOAuthConfigManager;
  }

  /**
   * Returns the account's limiter, creating it on first use or retuning it when the configured
   * rate has changed.
   */
  private RateLimiter getJiraRequestRateLimiterForAccount(Long accountId, final int maxAllowedJiraRequestsPerSec) {
    // compute runs atomically per key, so concurrent first requests for one account end up sharing
    // a single limiter instead of each creating their own.
    return accountVsJiraRequestThrottler.compute(accountId, new BiFunction<Long, RateLimiter, RateLimiter>() {
      @Override
      public RateLimiter apply(Long accountId, RateLimiter rateLimiter) {
        if (rateLimiter == null) {
          // Guava rejects a rate that is not positive with IllegalArgumentException; on the
          // request path that surfaces wrapped in IllegalObjectStateException.
          return RateLimiter.create(maxAllowedJiraRequestsPerSec);
        }

        // The stored rate is a double, so it is rounded before comparing. With a stored 10.0 and a
        // configured 10 nothing changes; if the configuration drops to 5, setRate(5) applies to
        // every later caller.
        if (Math.round(rateLimiter.getRate()) != maxAllowedJiraRequestsPerSec) {
          rateLimiter.setRate(maxAllowedJiraRequestsPerSec);
        }

        return rateLimiter;
      }
    });
  }

  public int getJiraMaxWaitTimeForPermit() {
    return JIRA_MAX_WAIT_TIME_FOR_PERMIT;
  }

  public void setJiraMaxWaitTimeForPermit(int jiraMaxWaitTimeForPermit) {
    JIRA_MAX_WAIT_TIME_FOR_PERMIT = jiraMaxWaitTimeForPermit;
  }

  /**
   * Looks up the account manager through the Guice injector on every call and takes the id from
   * the current account summary. Bulk subtasks install the caller's SecurityContext before
   * reaching this from pool threads.
   */
  public long getCurrentAccountId() throws ServerException {
    IAccountManagerInternal accountManager = GuiceEJBInjectorHolder.getInjector().getInstance(
        IAccountManagerInternal.class);
    return accountManager.getCurrentAccountSummary().getId();
  }


  protected String handleRequest(JiraClient.HTTP_REQUEST_METHOD method, String relativeUrl, String jiraKeyOrId,
      String postBody) throws NoSuchAlgorithmException, InvalidKeySpecException, IOException, ServerException {
    // The account id is resolved outside handleRequestInternal's try block, so a ServerException
    // raised here is not rewrapped.
    return handleRequestInternal(getCurrentAccountId(), method, relativeUrl, jiraKeyOrId, postBody);
  }

  /**
   * Reads the configured limit on each call, so a configuration change takes effect on that
   * account's next request.
   */
  protected void applyRateLimiter(long accountId) throws ServerException {
    final int maxJiraRequestsPerSec = configMgr.getAllowedJiraRequestsPerSecPerAccount();
    RateLimiter rateLimiter = getJiraRequestRateLimiterForAccount(accountId, maxJiraRequestsPerSec);
    // Waits at most JIRA_MAX_WAIT_TIME_FOR_PERMIT seconds (60 by default) for a permit; when none
    // is available in time, the request fails instead of being sent.
    if (!rateLimiter.tryAcquire(JIRA_MAX_WAIT_TIME_FOR_PERMIT, TimeUnit.SECONDS)) {
      logger.error("ID000325: "
          + "Failed to execute JIRA request due to too many requests per sec (current limit is " + maxJiraRequestsPerSec
          + " requests per sec)");
      throw new IllegalObjectStateException("Operation timed out. Too many requests.");
    }
  }

  protected String handleRequestInternal(long accountId, JiraClient.HTTP_REQUEST_METHOD method, String relativeUrl,
      String jiraKeyOrId, String postBody) throws NoSuchAlgorithmException, InvalidKeySpecException, IOException,
      ServerException {
    try {
      // The permit is taken before credentials are resolved, so a request for an account with Jira
      // disabled still uses up one permit.
      applyRateLimiter(accountId);
      com.appdynamics.actionaas.model.integrations.JiraAuthParameters authParamters = getJiraAuthParameters(accountId);
      return jiraClient.handleRequestInternal(authParamters, method, relativeUrl, jiraKeyOrId, postBody);
    } catch (Exception e) {
      // Every failure, including the rate-limit and disabled-integration errors thrown above, is
      // rethrown as IllegalObjectStateException carrying only the original message.
      throw new IllegalObjectStateException(e.getMessage());
    }
  }

  /**
   * Sends to an absolute URL without credentials, but still charges the current account's rate
   * limiter.
   */
  protected String handleRequestNoAuth(JiraClient.HTTP_REQUEST_METHOD method, String url, String postBody)
      throws NoSuchAlgorithmException, InvalidKeySpecException, IOException, ServerException {
    try {
      applyRateLimiter(getCurrentAccountId());
      return jiraClient.handleRequestNoAuth(method, url, postBody);
    } catch (com.appdynamics.actionaas.exceptions.ServerException e) {
      throw new IllegalObjectStateException(e.getMessage());
    }
  }

  public JiraAuthParameters getJiraAuthParameters(long accountId) throws ServerException {
    // The enabled check runs first, so neither credential source is read for a disabled account.
    if (isJiraIntegrationEnabled(accountId)) {
      JiraOAuthConfig jiraOAuthConfig = getJiraOAuthConfig(accountId);
      JiraAuthParameters jiraAuthParameters;
      // With no OAuth configuration stored for the account, basic credentials are used; whenever
      // OAuth configuration exists, it takes precedence.
      if (jiraOAuthConfig == null) {
        BasicAuthCredentials authCredentials = JiraBasicAuthConfig.getBasicAuth(accountId);
        JiraBasicAuthParameters basicAuthParameters = new JiraBasicAuthParameters(authCredentials.getJiraBaseUrl());
        basicAuthParameters.setUsername(authCredentials.getUser());
        basicAuthParameters.setPassword(authCredentials.getPassword());
        jiraAuthParameters = basicAuthParameters;
      } else {
        JiraOAuthParameters oAuthParameters = JiraOAuthConfigClient.getOAuthParameters(jiraOAuthConfig);
        jiraAuthParameters = oAuthParameters;
      }
      return jiraAuthParameters;
    }
    throw new IllegalObjectStateException("JIRA integration is disabled for account " + accountId);
  }

  public String validateConfig(long accountId) throws NoSuchAlgorithmException, InvalidKeySpecException, IOException,
      ServerException {
    // An authenticated GET of the serverInfo endpoint with an empty issue key. Credentials that
    // Jira rejects show up as an IllegalObjectStateException.
    return handleRequestInternal(accountId, JiraClient.HTTP_REQUEST_METHOD.GET, VALIDATION_URL, "", null);
  }

  protected String getJiraUrl(String url, String jiraKeyOrId) throws ServerException {
    return getJiraUrlInternal(getCurrentAccountId(), url, jiraKeyOrId);
  }

  /**
   * Builds a URL from the account's configured base URL, a path and an optional key. Unlike the
   * request methods, this neither takes a rate-limit permit nor sends anything.
   */
  protected String getJiraUrlInternal(long accountId, String url, String jiraKeyOrId) throws ServerException {
    try {
      JiraAuthParameters authParamters = getJiraAuthParameters(accountId);
      return jiraClient.getJiraUrl(authParamters.getJiraBaseUrl(), url, jiraKeyOrId);
    } catch (Exception e) {
      throw new IllegalObjectStateException(e.getMessage());
    }

  }

  /**
   * Returns the text of one top-level JSON field. The result is null when the field is absent,
   * when it is not a text node (textValue gives null), or when the JSON cannot be parsed.
   */
  protected String getValueForField(String fieldName, String json) {
    ObjectMapper mapper = new ObjectMapper();
    try {
      JsonNode node = mapper.readTree(json);
      JsonNode fieldNode = node.get(fieldName);
      if (fieldNode == null) {
        return null;
      }
      return fieldNode.textValue();
    } catch (IOException e) {
      logger.error(logIDPrefix + "Error while reading the Json tree: " + e.getMessage());
    }
    return null;
  }

  /**
   * Turns a JSON array such as [{"id":"3","name":"Task"}] into pairs built as
   * NameValuePair("Task", "3"). A non-array root or unparsable text yields an empty array.
   */
  protected NameValuePair[] getIdAndKeyAsMap(String json) {
    ObjectMapper mapper = new ObjectMapper();
    List<NameValuePair> idKeyList = new ArrayList<>();
    try {
      JsonNode root = mapper.readTree(json);
      if (root.isArray()) {
        for (int i = 0; i < root.size(); i++) {
          JsonNode node = root.get(i);
          // Only IOException is caught, so an element lacking "id" or "name" ends the whole call
          // with a NullPointerException rather than being skipped.
          String id = node.get("id").textValue();
          String name = node.get("name").textValue();
          idKeyList.add(new NameValuePair(name, id));
        }
      }
    } catch (IOException e) {
      logger.error(logIDPrefix + "Error while reading the Json tree: " + e.getMessage());
    }

    NameValuePair[] idKeyArray = new NameValuePair[idKeyList.size()];
    int index = 0;
    for (NameValuePair nvp : idKeyList) {
      idKeyArray[index++] = nvp;
    }

    return idKeyArray;
  }

  /**
   * Case-insensitive match on "user"; a null type throws NullPointerException.
   */
  protected boolean isUserField(String type) {
    if (type.equalsIgnoreCase(JIRA_FIELD_TYPE.USER.name())) {
      return true;
    }
    return false;
  }

  protected boolean isDateField(String type) {
    // Jira reports both "date" and "datetime" schema types, and both count as date fields.
    if (type.equalsIgnoreCase(JIRA_FIELD_TYPE.DATE.name()) || type.equalsIgnoreCase("datetime")) {
      return true;
    }
    return false;
  }

  /**
   * Expects the metadata shape with "names" (field key to display name) and "schema" (field key to
   * an object with "type"). Output keeps the iteration order of "names", with each pair built as
   * (display name, field key).
   */
  protected NameValuePair[] getFieldNVPs(String json, JIRA_FIELD_TYPE fieldType) {
    ObjectMapper mapper = new ObjectMapper();
    List<NameValuePair> fieldNVPsList = new ArrayList<>();
    try {
      JsonNode root = mapper.readTree(json);
      JsonNode names = root.get("names");
      JsonNode schemas = root.get("schema");

      Iterator<String> iterator = names.fieldNames();
      while (iterator.hasNext()) {
        String key = iterator.next();
        JsonNode node = names.get(key);
        String displayName = node.textValue();

        // ANY never consults "schema", so fields missing a schema entry are still listed here,
        // whereas the other types would fail on them below.
        if (fieldType == JIRA_FIELD_TYPE.ANY) {
          fieldNVPsList.add(new NameValuePair(displayName, key));
          continue;
        }

        JsonNode schemaNode = schemas.get(key);
        String type = schemaNode.get("type").textValue();

        // Example: names {"assignee":"Assignee","created":"Created","labels":"Labels"} with schema
        // types user, datetime and array gives USER (Assignee, assignee), DATE (Created, created)
        // and DETAIL (Labels, labels).
        switch (fieldType) {
          case USER:
            if (isUserField(type)) {
              fieldNVPsList.add(new NameValuePair(displayName, key));
            }
            break;
          case DATE:
            if (isDateField(type)) {
              fieldNVPsList.add(new NameValuePair(displayName, key));
            }
            break;
          case DETAIL:
            if (!isUserField(type) && !isDateField(type)) {
              fieldNVPsList.add(new NameValuePair(displayName, key));
            }
            break;
          default: break;
        }
      }

    } catch (IOException e) {
      logger.error(logIDPrefix + "Error while reading the Json tree: " + e.getMessage());
    }

    NameValuePair[] fieldNVPs = new NameValuePair[fieldNVPsList.size()];
    int index = 0;
    for (NameValuePair nvp : fieldNVPsList) {
      fieldNVPs[index++] = nvp;
    }
    return fieldNVPs;
  }

  /*
      A sample JSON response is {"names":{"customfield_10031":"Agile Sprint","created":"Created","priority":"Priority",
       "labels":"Labels","timetracking":"Time tracking"...}
   */
  protected String getJiraMetadata(String jiraKeyOrId) throws ServerException, NoSuchAlgorithmException, IOException,
      InvalidKeySpecException {
    // METADATA_URL asks for expand=schema,names, which supplies the two objects that getFieldNVPs
    // and getJiraFieldsByTypeInternal read.
    String response = handleRequest(JiraClient.HTTP_REQUEST_METHOD.GET, METADATA_URL, jiraKeyOrId, null);
    return response;
  }

  protected NameValuePair[] getJiraFieldsInternal(String jiraKeyOrId, JIRA_FIELD_TYPE fieldType)
      throws InvalidKeySpecException, NoSuchAlgorithmException, ServerException, IOException {
    String response = getJiraMetadata(jiraKeyOrId);
    return getFieldNVPs(response, fieldType);
  }

  protected NameValuePair[] nvpListAsArray(List<NameValuePair> nvpList) {
    NameValuePair[] fieldNVPs = new NameValuePair[nvpList.size()];
    int index = 0;
    for (NameValuePair nvp : nvpList) {
      fieldNVPs[index++] = nvp;
    }
    return fieldNVPs;
  }

  /**
   * Classifies in a single pass, placing each field in exactly one bucket using the same
   * precedence as getFieldNVPs: user, then date, then everything else as detail.
   */
  protected NameValuePair[][] getJiraFieldsByTypeInternal(String json) throws InvalidKeySpecException, IOException,
      NoSuchAlgorithmException, ServerException {
    // first array of NVPs should be user fields, second is date fields, and third is detail fields.
    NameValuePair[][] jiraFields = new NameValuePair[3][];

    List<NameValuePair> userFieldList = new ArrayList<>();
    List<NameValuePair> dateFieldList = new ArrayList<>();
    List<NameValuePair> detailFieldList = new ArrayList<>();

    ObjectMapper mapper = new ObjectMapper();
    try {
      JsonNode root = mapper.readTree(json);
      JsonNode names = root.get("names");
      JsonNode schemas = root.get("schema");
      Iterator<String> iterator = names.fieldNames();
      while (iterator.hasNext()) {
        String key = iterator.next();
        JsonNode node = names.get(key);
        String displayName = node.textValue();

        JsonNode schemaNode = schemas.get(key);
        String type = schemaNode.get("type").textValue();
        if (isUserField(type)) {
          userFieldList.add(new NameValuePair(displayName, key));
        } else if (isDateField(type)) {
          dateFieldList.add(new NameValuePair(displayName, key));
        } else {
          detailFieldList.add(new NameValuePair(displayName, key));
        }
      }
    } catch (IOException e) {
      // On unparsable JSON, all three slots still receive arrays, empty ones, so callers can index
      // 0 to 2 without null checks.
      logger.error(logIDPrefix + "Error while reading the Json tree: " + e.getMessage());
    }

    NameValuePair[] userFields = nvpListAsArray(userFieldList);
    NameValuePair[] dateFields = nvpListAsArray(dateFieldList);
    NameValuePair[] detailFields = nvpListAsArray(detailFieldList);

    jiraFields[0] = userFields;
    jiraFields[1] = dateFields;
    jiraFields[2] = detailFields;

    return jiraFields;
  }

  /**
   * Needs "id" (a numeric string) and "key". A missing one throws NullPointerException, and a
   * non-numeric id throws NumberFormatException; neither is caught here, since only IOException
   * is.
   */
  protected JiraSummary buildJiraSummary(String json) throws ServerException {
    JiraSummary jiraSummary = new JiraSummary();
    ObjectMapper mapper = new ObjectMapper();

    try {
      JsonNode root = mapper.readTree(json);
      String jiraId = root.get("id").textValue();
      String jiraKey = root.get("key").textValue();

      jiraSummary.setId(Long.parseLong(jiraId));
      jiraSummary.setKey(jiraKey);
      // getJiraBrowseUrl resolves the current account's base URL, so this only works while a
      // current account is available. The key is appended, giving base + /browse/ + key.
      jiraSummary.setBrowseUrl(getJiraBrowseUrl() + jiraKey);

      JsonNode fields = root.path("fields");
      if (!fields.isMissingNode()) {
        JsonNode assigneeNode = fields.path("assignee");
        // A missing assignee and an explicit JSON null assignee both show as "Unassigned". When an
        // assignee exists, its "avatarUrls" must contain a "24x24" entry.
        if ((!assigneeNode.isMissingNode()) && (!assigneeNode.isNull())) {
          String assignee = assigneeNode.get("displayName").textValue();
          String avatarUrl = assigneeNode.get("avatarUrls").get("24x24").textValue();
          jiraSummary.setAssigneeDisplayName(assignee);
          jiraSummary.setAvatarUrl(avatarUrl);
        } else {
          jiraSummary.setAssigneeDisplayName("Unassigned");
        }
        JsonNode statusNode = fields.path("status");
        // Status is optional; without it, status and icon stay unset on the summary.
        if ((!statusNode.isMissingNode()) && (!statusNode.isNull())) {
          String status = statusNode.get("name").textValue();
          String iconUrl = statusNode.get("iconUrl").textValue();
          jiraSummary.setStatus(status);
          jiraSummary.setStatusIconUrl(iconUrl);
        }
      }
    } catch (IOException e) {
      logger.error(logIDPrefix + "Error while reading the Json tree: " + e.getMessage());
    }

    return jiraSummary;
  }

  /*
      A user entry carries "key", "displayName" and "avatarUrls", the latter keyed by size
      ("16x16", "24x24", "32x32", "48x48").
   */
  protected JiraUser parseJiraUser(JsonNode userNode) {
    JiraUser jiraUser = new JiraUser();
    String key = userNode.get("key").textValue();
    String displayName = userNode.get("displayName").textValue();
    jiraUser.setKey(key);
    jiraUser.setDisplayName(displayName);

    JsonNode avatarUrls = userNode.path("avatarUrls");
    if (!avatarUrls.isMissingNode()) {
      JsonNode avatarUrl = avatarUrls.path("16x16");
      if (!avatarUrl.isMissingNode()) {
        jiraUser.setAvatarUrl(avatarUrl.textValue());
      }
    }

    return jiraUser;
  }

  protected JiraUser[] parseJiraUsersFromResponse(String json) {
    List<JiraUser> jiraUsers = new ArrayList<>();
    ObjectMapper mapper = new ObjectMapper();
    try {
      JsonNode root = mapper.readTree(json);
      if (root.isArray()) {
        for (final JsonNode node : root) {
          // A per-element catch drops only the malformed user, so one bad entry does not discard
          // the rest of the list.
          try {
            JiraUser jiraUser = parseJiraUser(node);
            jiraUsers.add(jiraUser);
          } catch (Exception e) {
            // Ignore
          }
        }
      }
    } catch (Exception e) {
      logger.error(logIDPrefix + "Error while reading the Json tree: " + e.getMessage());
    }
    // On a parse failure, whatever was collected before it is returned, which may be an empty
    // array.
    return jiraUsers.toArray(new JiraUser[jiraUsers.size()]);
  }

  protected JiraProject[] parseJiraProjectsFromResponse(String json) {
    List<JiraProject> jiraProjects = new ArrayList<>();
    ObjectMapper mapper = new ObjectMapper();
    try {
      JsonNode root = mapper.readTree(json);
      if (root.isArray()) {
        // The same skip-bad-entries pattern as the user list. Each project needs id, key and name
        // as text.
        for (final JsonNode node : root) {
          try {
            JiraProject jiraProject = new JiraProject();
            jiraProject.setId(node.get("id").textValue());
            jiraProject.setKey(node.get("key").textValue());
            jiraProject.setName(node.get("name").textValue());
            jiraProjects.add(jiraProject);
          } catch (Exception e) {
            // Ignore
          }
        }
      }
    } catch (Exception e) {
      logger.error(logIDPrefix + "Error while reading the Json tree: " + e.getMessage());
    }
    return jiraProjects.toArray(new JiraProject[jiraProjects.size()]);
  }

  protected JiraOAuthConfig getJiraOAuthConfig() throws ServerException {
    return jiraOAuthConfigManager.getJiraOAuthConfig();
  }

  protected JiraOAuthConfig getJiraOAuthConfig(long accountId) throws ServerException {
    return jiraOAuthConfigManager.getJiraOAuthConfigForAccount(accountId);
  }

  /**
   * Static so it can be called without an instance. Any lookup failure, a missing property, or a
   * value other than "true" (case-insensitive) counts as disabled.
   */
  public static boolean isJiraIntegrationEnabled(long accountId) {
    try {
      IAccountConfigurationManager accountConfigMgr = GuiceEJBInjectorHolder.getInjector().getInstance(
          IAccountConfigurationManager.class);
      NameValuePair jiraEnabled = accountConfigMgr.getConfigurationPropertyForAccount(accountId,
          JiraAuthConfig.JIRA_ENABLED);
      // A property that exists but holds a null value throws NullPointerException, which the catch
      // below turns into false.
      return (jiraEnabled != null && jiraEnabled.getValue().equalsIgnoreCase("true"));
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * Gets the jira url format for the jira base url.
   *
   * @return the jira url format under the base jira url
   */
  @Override
  public String getJiraProjectUrl() throws ServerException {
    return getJiraUrl(PROJECT_URL, "");
  }

  /**
   * Returns the URL to browse jira using this client.
   *
   * @return the jira url format under the base jira url
   */
  @Override
  public String getJiraBrowseUrl() throws ServerException {
    // Ends with /browse/, and buildJiraSummary appends the issue key to it.
    return getJiraUrl(BROWSE_URL, "");
  }

  /**
   * Performs a REST GET operation using this client.
   *
   * @param url
   * @return
   * @throws NoSuchAlgorithmException
   * @throws InvalidKeySpecException
   * @throws IOException
   * @throws ServerException
   */
  @Override
  public String get(String url) throws NoSuchAlgorithmException, InvalidKeySpecException, IOException, ServerException {
    return handleRequest(JiraClient.HTTP_REQUEST_METHOD.GET, url, "", null);
  }

  /**
   * Performs a REST POST operation using this client.
   *
   * @param url
   * @param body
   * @return
   * @throws NoSuchAlgorithmException
   * @throws InvalidKeySpecException
   * @throws IOException
   * @throws ServerException
   */
  @Override
  public String post(String url, String body) throws NoSuchAlgorithmException, InvalidKeySpecException, IOException,
      ServerException {
    return handleRequest(JiraClient.HTTP_REQUEST_METHOD.POST, url, "", body);
  }

  /**
   * Validates the given base jira url.
   *
   * @param jiraBaseUrl
   * @return
   */
  @Override
  public JiraUrlValidator validateJiraBaseUrl(String jiraBaseUrl) {
    // The result starts with both checks false and is upgraded only on success. Each early return
    // leaves the error already recorded in getErrors().
    JiraUrlValidator jiraUrlValidator = new JiraUrlValidator();
    jiraUrlValidator.setJiraBaseUrl(jiraBaseUrl);
    jiraUrlValidator.setValidHost(false);
    jiraUrlValidator.setValidJiraServer(false);

    URI jiraHostUri;
    try {
      // URI.create throws IllegalArgumentException for malformed input; its message becomes the
      // single reported error.
      jiraHostUri = URI.create(jiraBaseUrl);
      // The private-address check runs only when the controller flag is set; otherwise every
      // syntactically valid URI goes on to the network probe.
      if (ControllerFlags.getInstance().isDisallowPrivateAddress()) {
        HostAddressValidationResult result = HOST_ADDRESS_VALIDATOR.validateHostAddress(jiraHostUri.getHost());
        switch (result) {
          case VALID_ADDRESS:
            break;
          case UNABLE_TO_RESOLVE_HOST:
            jiraUrlValidator.getErrors().add(UNABLE_TO_RESOLVE_JIRA_HOST_ERROR_MESSAGE);
            return jiraUrlValidator;
          default:
            jiraUrlValidator.getErrors().add(RESTRICTED_JIRA_HOST_ERROR_MESSAGE);
            return jiraUrlValidator;
        }
      }
    } catch (IllegalArgumentException e) {
      jiraUrlValidator.getErrors().add(e.getMessage());
      return jiraUrlValidator;
    }

    try {
      // An unauthenticated GET of base URL + /rest/api/latest/serverInfo. It still takes a permit
      // from the current account's rate limiter.
      String response = handleRequestNoAuth(JiraClient.HTTP_REQUEST_METHOD.GET, jiraBaseUrl + VALIDATION_URL, null);
      ObjectMapper mapper = new ObjectMapper();
      JsonNode root = mapper.readTree(response);
      String baseUrlFromResponse = root.get("baseUrl").textValue();
      // The host counts as valid once any parseable reply carrying baseUrl comes back, even if the
      // server check that follows fails.
      jiraUrlValidator.setValidHost(true);
      // The comparison is exact apart from letter case, so an input that differs from the server's
      // reported baseUrl only by a trailing slash still fails the server check.
      if (baseUrlFromResponse.equalsIgnoreCase(jiraBaseUrl)) {
        jiraUrlValidator.setValidJiraServer(true);
      } else {
        jiraUrlValidator.getErrors().add("JIRA server validation failed");
      }
    } catch (Exception e) {
      // Network, rate-limit and parse failures all land here, and only their message is recorded.
      jiraUrlValidator.getErrors().add(e.getMessage());
    }

    return jiraUrlValidator;
  }

  /**
   * Validates the jira connection.
   *
   * @return
   */
  @Override
  public String validateConfig() throws NoSuchAlgorithmException, InvalidKeySpecException, IOException, ServerException {
    return validateConfig(getCurrentAccountId());
  }

  /**
   * Gets the jira ticket details for the given jira id or key.
   *
   * @param jiraKeyOrId
   * @return
   * @throws NoSuchAlgorithmException
   * @throws InvalidKeySpecException
   * @throws IOException
   * @throws ServerException
   */
  @Override
  public String getJira(String jiraKeyOrId) throws NoSuchAlgorithmException, InvalidKeySpecException, IOException,
      ServerException {
    String response = handleRequest(JiraClient.HTTP_REQUEST_METHOD.GET, GET_JIRA_TICKET_URL, jiraKeyOrId, null);
    return response;
  }

  @Override
  public JiraProject[] getJiraProjects() throws NoSuchAlgorithmException, InvalidKeySpecException, IOException,
      ServerException {
    String response = handleRequest(JiraClient.HTTP_REQUEST_METHOD.GET, PROJECT_LIST_URL, "", null);
    return parseJiraProjectsFromResponse(response);
  }

  @Override
  public NameValuePair[] getJiraIssueTypes() throws NoSuchAlgorithmException, InvalidKeySpecException, IOException,
      ServerException {
    String response = handleRequest(JiraClient.HTTP_REQUEST_METHOD.GET, ISSUETYPE_LIST_URL, "", null);
    return getIdAndKeyAsMap(response);
  }

  @Override
  public NameValuePair[] getJiraPriorities() throws NoSuchAlgorithmException, InvalidKeySpecException, IOException,
      ServerException {
    String response = handleRequest(JiraClient.HTTP_REQUEST_METHOD.GET, PRIORITY_LIST_URL, "", null);
    return getIdAndKeyAsMap(response);
  }

  @Override
  public NameValuePair[] getJiraFields(String jiraKeyOrId) throws NoSuchAlgorithmException, InvalidKeySpecException,
      IOException, ServerException {
    return getJiraFieldsInternal(jiraKeyOrId, JIRA_FIELD_TYPE.ANY);
  }

  @Override
  public JiraSummary getJiraSummary(String jiraKeyOrId) throws NoSuchAlgorithmException, InvalidKeySpecException,
      IOException, ServerException {
    JiraSummary jiraSummary;
    try {
      // Any failure, including a disabled integration or rate limiting, falls back to
      // getEmptyJiraSummary, so this call does not fail because of Jira.
      String response = handleRequest(JiraClient.HTTP_REQUEST_METHOD.GET, GET_JIRA_SUMMARY_URL, jiraKeyOrId, null);
      jiraSummary = buildJiraSummary(response);
    } catch (Exception e) {
      jiraSummary = getEmptyJiraSummary(jiraKeyOrId);
      logger.error("ID000320 Error fetching jira summary " + e.getMessage());
    }
    return jiraSummary;
  }

  @Override
  public JiraSummary[] getJiraSummaries(final Long[] ids) throws IllegalObjectStateException {
    // The SecurityContext is captured on the caller's thread, because the work below runs on
    // executor threads.
    final SecurityContext sc = SecurityContext.getCurrent();
    java.util.concurrent.Callable<JiraSummary[]> bulkLoadTask = new java.util.concurrent.Callable() {
      @Override
      public JiraSummary[] call() throws Exception {
        return getBulkJiraSummariesWithTimeout(ids, sc);
      }
    };
    // Blocks for at most 300 seconds; a timeout or failure reaches the caller as
    // IllegalObjectStateException.
    JiraSummary[] jiraSummaries = call(bulkLoadTask);
    return jiraSummaries;
  }

  @Override
  public JiraUser[] getJiraUsers(String projectKey) throws InvalidKeySpecException, NoSuchAlgorithmException,
      ServerException, IOException {
    if ((projectKey == null) || (projectKey.isEmpty())) {
      throw new IllegalArgumentException("Project key cannot be empty.");
    }

    // The project key is substituted as given into the {projectKey} slot of the prebuilt search
    // URL.
    String response = handleRequest(JiraClient.HTTP_REQUEST_METHOD.GET,
        SEARCH_USER_URL.replace("{projectKey}", projectKey), "", null);
    return parseJiraUsersFromResponse(response);
  }

  @Override
  public NameValuePair[][] getJiraFieldsByType(String jiraKeyOrId) throws NoSuchAlgorithmException,
      InvalidKeySpecException, IOException, ServerException {
    String json = getJiraMetadata(jiraKeyOrId);
    return getJiraFieldsByTypeInternal(json);
  }

  @Override
  public String uploadJiraAttachment(String token, String jiraKeyOrId, String filename) throws ServerException,
      IOException, InvalidKeySpecException, NoSuchAlgorithmException {
    // The uploaded contents are looked up by token before the try block, so a failed lookup leaves
    // nothing to delete.
    File fileUploadContents = FileManagerBean.getFileUploadContents(token);
    Optional<String> response = Optional.empty();
    try {
      // Unlike the other request methods, the upload goes straight to jiraClient and takes no
      // rate-limiter permit.
      com.appdynamics.actionaas.model.integrations.JiraAuthParameters authParamters = getJiraAuthParameters(
          getCurrentAccountId());
      String url = jiraClient.getJiraUrl(authParamters.getJiraBaseUrl(), ADD_ATTACHMENT_TO_ISSUE_URL, jiraKeyOrId);
      response = jiraClient.handleFileUploadRequest(authParamters, url, fileUploadContents, filename);
    } catch (Exception e) {
      throw new IllegalObjectStateException(e.getMessage());
    } finally {
      // The uploaded file is deleted whether the upload succeeds or fails, so a token's contents
      // can be attached only once.
      fileUploadContents.delete();
    }

    // An empty Optional from the upload makes get() throw NoSuchElementException.
    return response.get();
  }

  /**
   * Returns the jira summary with only the jira key/id no other information.
   * Used as a fallback if fetching jira summary info failed for any reason.
   *
   * @param jiraKeyOrId
   * @return
   */
  public JiraSummary getEmptyJiraSummary(String jiraKeyOrId) {
    JiraSummary jiraSummary = new JiraSummary();
    try {
      // A numeric input such as "1234" fills only the id; anything else, such as "ABC-12", fills
      // only the key.
      long id = Long.parseLong(jiraKeyOrId);
      jiraSummary.setId(id);
    } catch (Exception ex) {
      jiraSummary.setKey(jiraKeyOrId);
    }
    return jiraSummary;
  }

  public JiraSummary getEmptyJiraSummary(Long jiraId) {
    JiraSummary jiraSummary = new JiraSummary();
    jiraSummary.setId(jiraId);
    return jiraSummary;
  }

  public NameValuePair[] getJiraUserFields(String jiraKeyOrId) throws NoSuchAlgorithmException, InvalidKeySpecException,
      IOException, ServerException {
    return getJiraFieldsInternal(jiraKeyOrId, JIRA_FIELD_TYPE.USER);
  }

  public NameValuePair[] getJiraDateFields(String jiraKeyOrId) throws NoSuchAlgorithmException, InvalidKeySpecException,
      IOException, ServerException {
    return getJiraFieldsInternal(jiraKeyOrId, JIRA_FIELD_TYPE.DATE);
  }

  public NameValuePair[] getJiraDetailsFields(String jiraKeyOrId) throws NoSuchAlgorithmException,
      InvalidKeySpecException, IOException, ServerException {
    return getJiraFieldsInternal(jiraKeyOrId, JIRA_FIELD_TYPE.DETAIL);
  }

  /**
   * Runs the task on the bulk-summary executor and waits up to 300 seconds. Timeout, interruption
   * and task failure are all rethrown as IllegalObjectStateException.
   */
  private static <T> T call(java.util.concurrent.Callable<T> c) throws IllegalObjectStateException {
    FutureTask<T> t = new FutureTask<T>(c);
    try {
      JiraExecutorServiceHelper.JIRA_BULK_SUMMARY_LOAD_EXECUTOR.execute(t);
      return t.get(300L, TimeUnit.SECONDS);
    } catch (Exception e) {
      throw new IllegalObjectStateException(e.getMessage());
    } finally {
      // cancel(true) interrupts the worker if it is still running, which stops the batch loop at
      // its next interrupt check; on a task that already finished, it has no effect.
      t.cancel(true);
    }
  }

  private static final int MAX_BATCH_SIZE_FOR_BULK_LOAD = 16;

  /**
   * Loads summaries batch by batch. For example, 40 ids become batches of 16, 16 and 8, and each
   * batch runs in parallel before the next one starts.
   */
  private JiraSummary[] getBulkJiraSummariesWithTimeout(Long[] ids, SecurityContext sc)
      throws IllegalObjectStateException {
    List<Long> jiraIds = Arrays.asList(ids);
    List<List<Long>> jiraIdPartitions = Lists.partition(jiraIds, MAX_BATCH_SIZE_FOR_BULK_LOAD);
    List<JiraSummary> allJiraSummaries = new ArrayList<>();
    for (List<Long> jiraIdPartition : jiraIdPartitions) {
      // Checked between batches, so a cancelled outer task stops before starting another batch but
      // lets the current one finish.
      if (Thread.currentThread().isInterrupted()) {
        break;
      }
      List<JiraSummary> jiraSummaries = getJiraSummariesByJiraIds(jiraIdPartition, sc);
      allJiraSummaries.addAll(jiraSummaries);
    }

    // Each completed batch adds exactly one entry per id in input order. If the loop stops early,
    // the slots for the remaining ids stay null in the array of length ids.length.
    return allJiraSummaries.toArray(new JiraSummary[ids.length]);
  }

  private List<JiraSummary> getJiraSummariesByJiraIds(List<Long> jiraIds, SecurityContext sc)
      throws IllegalObjectStateException {
    List<JiraSummary> jiraSummaries = new ArrayList<>(jiraIds.size());
    List<java.util.concurrent.Callable<JiraSummary>> jiraBulkLoadTasks = new ArrayList<>(jiraIds.size());
    List<Future<JiraSummary>> futures = null;
    try {
      for (long jiraId : jiraIds) {
        JiraBulkLoadSubTask jiraBulkLoadTask = new JiraBulkLoadSubTask(jiraId, sc);
        jiraBulkLoadTasks.add(jiraBulkLoadTask);
      }

      // invokeAll returns futures in task order and cancels any task still running when the 300
      // seconds run out.
      futures = JiraExecutorServiceHelper.BULK_LOAD_TASK_EXECUTOR.invokeAll(jiraBulkLoadTasks,
          300L, TimeUnit.SECONDS);

      for (Future<JiraSummary> future : futures) {
        // get() on a future cancelled by the timeout throws CancellationException, so one slow
        // issue fails the whole batch and, with it, the whole bulk load.
        jiraSummaries.add(future.get());
      }
    } catch (Exception e) {
      logger.error(logIDPrefix + "Error fetching jira summaries in bulk " + e.getMessage());
      throw new IllegalObjectStateException(e.getMessage());
    } finally {
      if (futures != null) {
        // Cancelling futures that are already done has no effect; this only stops subtasks that
        // are still running after an exception.
        for (Future future : futures) {
          future.cancel(true);
        }
      }
    }
    return jiraSummaries;
  }

  /**
   * An inner class, so call() uses the enclosing client's getJiraSummary and its rate limiter.
   */
  public class JiraBulkLoadSubTask implements java.util.concurrent.Callable {

    private final Long jiraId;

    private final SecurityContext sc;

    public JiraBulkLoadSubTask(Long jiraId, SecurityContext sc) {
      this.jiraId = jiraId;
      this.sc = sc;
    }

    @Override
    public JiraSummary call() throws Exception {
      try {
        // Installs the captured SecurityContext so that getCurrentAccountId sees the caller's
        // account on this pool thread.
        SecurityContext.setCurrent(sc);
        return getJiraSummary(Long.toString(jiraId));
      } catch (Exception e) {
        logger.error(logIDPrefix + " Get Jira Summary failed for " + jiraId + " " + e.getMessage());
        // Since getJiraSummary already falls back to an empty summary, this null is reached only
        // if something outside that fallback throws, for example the context switch.
        return null;
      } finally {
        // Resets the pooled thread to the default context so the caller's identity does not carry
        // over to later tasks.
        SecurityContext.reset(SecurityContext.getDefaultSecurityContext());
      }
    }
  }

  /**
   * Overwrites both statics. For example, 50 gives a URL ending in
   * project={projectKey}&maxResults=50, which later getJiraUsers calls use on every thread.
   */
  public static void setMaxResultsToSearchUserUrl(int maxResults) {
    JiraUIClient.DEFAULT_MAX_RESULTS = maxResults;
    JiraUIClient.SEARCH_USER_URL = SEARCH_USER_URL_PLACEHOLDER.replace("{maxResults}", String.valueOf(maxResults));
  }
}
