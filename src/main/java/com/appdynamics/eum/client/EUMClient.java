/*
 * Sends JSON requests over one pooled Apache HttpClient to three base URLs: the EUM service, the
 * shepherd and the scheduler. Each public method builds a path from a template, filling account
 * and application placeholders with encoded values through account and app, or prefixing synthetic
 * paths through synth, and uri then appends the non-null query pairs. get, post and put funnel
 * into execute, which calls executeForBytes to add headers, send the request and turn failure
 * statuses into exceptions, then reads the body with a shared ObjectMapper. The client and mapper
 * are built once in the constructor and shared by every call.
 */
package com.appdynamics.eum.client;

import com.appdynamics.eum.EUMRestUrls;
import com.appdynamics.eum.credentials.BasicAuthCredentials;
import com.appdynamics.eum.credentials.Credentials;
import com.appdynamics.eum.dto.EUMBTCorrelationItems;
import com.appdynamics.eum.dto.EUMEventItems;
import com.appdynamics.eum.dto.EUMLicense;
import com.appdynamics.eum.dto.configuration.EUMApplicationConfiguration;
import com.appdynamics.eum.dto.mobile.EUMMobileAppBuilds;
import com.appdynamics.eum.dto.mobile.EUMMobileApplications;
import com.appdynamics.eum.dto.registration.EUMApplicationRegistration;
import com.appdynamics.eum.dto.registration.EUMEventServiceKey;
import com.appdynamics.eum.dto.registration.EUMGetResourceTiming;
import com.appdynamics.eum.dto.registration.EUMGetResourceTimingViolations;
import com.appdynamics.eum.dto.registration.EUMRegisteredApplication;
import com.appdynamics.eum.dto.web.EUMResetResourceTimingConfig;
import com.appdynamics.eum.dto.web.EUMResourceSnapshot;
import com.appdynamics.eum.dto.web.EUMResourceTimingConfig;
import com.appdynamics.eum.eventgrouper.dto.EUMCrashGroups;
import com.appdynamics.eum.eventgrouper.dto.EUMCrashSymbolFile;
import com.appdynamics.eum.eventgrouper.dto.EUMEventGroups;
import com.appdynamics.eum.eventgrouper.dto.EUMEventGroupsQuery;
import com.appdynamics.eum.eventgrouper.dto.EUMEventSnapshot;
import com.appdynamics.eum.eventgrouper.dto.EUMMobileCrashDetails;
import com.appdynamics.eum.platform.geomap.api.GeoMappingQuery;
import com.appdynamics.eum.platform.geomap.api.GeoMappingResults;
import com.appdynamics.eum.platform.license.dto.EUMUnifiedLicenseUsage;
import com.appdynamics.eum.rest.client.JaxRsClient;
import com.appdynamics.eum.rest.client.ProxyInformation;
import com.appdynamics.eum.rest.client.exception.ClientException;
import com.appdynamics.eum.rest.client.exception.ConcurrentUpdateException;
import com.appdynamics.eum.rest.client.exception.NotFoundException;
import com.appdynamics.eum.rest.client.exception.UserErrorClientException;
import com.appdynamics.eum.rest.dto.Pageable;
import com.appdynamics.synthetic.SynthConfiguration;
import com.appdynamics.synthetic.SynthCoordinateEvents;
import com.appdynamics.synthetic.SynthCredential;
import com.appdynamics.synthetic.SynthCredentialSortField;
import com.appdynamics.synthetic.SynthDeviceEmulationProfile;
import com.appdynamics.synthetic.SynthMeasurement;
import com.appdynamics.synthetic.SynthMeasurementSpec;
import com.appdynamics.synthetic.SynthNetworkProfile;
import com.appdynamics.synthetic.SynthSchedule;
import com.appdynamics.synthetic.SynthSchedulePAUtilization;
import com.appdynamics.synthetic.SynthSchedulerAccountLimit;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.guava.GuavaModule;
import com.google.common.base.Optional;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHeaders;
import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

/**
 * Client of the EUM service (collector and API host) and of the synthetic shepherd (on-demand
 * measurements) and scheduler (schedules, credentials, configurations). Requests and responses
 * are JSON. An HTTP 404 is thrown as {@link NotFoundException}, a 409 as
 * {@link ConcurrentUpdateException}, any other 4xx as {@link UserErrorClientException} and the
 * rest as {@link ClientException}.
 */
public class EUMClient {

    /**
     * The synthetic paths below all start with /v1 and are passed through synth, so a prefix such
     * as "/synth" turns SCHEDULE into "/synth/v1/schedule"; whether they go to the shepherd or the
     * scheduler depends on the calling method.
     */
    private static final String SYNTH_VERSION = "/v1";
    private static final String SCHEDULE = SYNTH_VERSION + "/schedule";
    private static final String CREDENTIAL = SYNTH_VERSION + "/credential";
    private static final String CONFIGURATION = SYNTH_VERSION + "/configuration";
    private static final String DEVICE_EMULATION_PROFILE = SYNTH_VERSION + "/device-emulation-profile";
    private static final String NETWORK_PROFILE = SYNTH_VERSION + "/network-profile";
    private static final String ACCOUNT_LIMIT = SYNTH_VERSION + "/account-limit";
    private static final String MEASUREMENT = SYNTH_VERSION + "/measurement";
    private static final String COORDINATE_EVENTS = SYNTH_VERSION + "/coordinate-events";
    private static final String SCREENSHOT = SYNTH_VERSION + "/screenshot";
    /**
     * These build on EUMRestUrls constants and go to eumUrl without synth; LICENSE_USAGE and
     * GEO_MAPPING are passed through account, so an account placeholder in them is filled, while
     * CAPABILITIES is used as it stands.
     */
    private static final String CAPABILITIES = EUMRestUrls.VERSION + "/capabilities";
    private static final String LICENSE_USAGE = EUMRestUrls.LICENSE + "/usage";
    private static final String GEO_MAPPING = EUMRestUrls.VERSION_ACCOUNT + "/geo-mapping";

    /**
     * Sent on every request when schemaVersion is non-null, and left off entirely when it is null.
     */
    private static final String SCHEMA_VERSION_HEADER = "X-Controller-Schema-Version";

    private final String eumUrl;
    private final String shepherdUrl;
    private final String schedulerUrl;
    private final String schemaVersion;
    /**
     * Absent means synth returns paths unchanged.
     */
    private final Optional<String> syntheticPathPrefix;
    /**
     * Shared by all calls; its pooling connection manager lets concurrent calls reuse connections
     * up to the limit set in buildHttpClient.
     */
    private final CloseableHttpClient httpClient;
    /**
     * Used both to write request bodies and to read responses; once configured in the constructor
     * it is not changed again.
     */
    private final ObjectMapper objectMapper;

    /**
     * Nothing here contacts a service; a malformed base URL only surfaces later, as a
     * ClientException from uri on the first call that uses it.
     */
    public EUMClient(String eumUrl, String shepherdUrl, String schedulerUrl, String schemaVersion,
                     JaxRsClient.TimingSettings timingSettings, int maxConnections,
                     Optional<String> syntheticPathPrefix, Optional<ProxyInformation> proxyInformation) {
        this.eumUrl = eumUrl;
        this.shepherdUrl = shepherdUrl;
        this.schedulerUrl = schedulerUrl;
        this.schemaVersion = schemaVersion;
        this.syntheticPathPrefix = syntheticPathPrefix;
        // GuavaModule lets Guava types such as Optional be read and written; turning off
        // FAIL_ON_UNKNOWN_PROPERTIES means JSON fields that a DTO lacks are skipped instead of
        // failing the whole read.
        this.objectMapper = new ObjectMapper()
                .registerModule(new GuavaModule())
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        this.httpClient = buildHttpClient(timingSettings, maxConnections, proxyInformation);
    }

    /**
     * Timeouts and the proxy both go on one RequestConfig that becomes the client default, so they
     * apply to every request without per-call setup.
     */
    private static CloseableHttpClient buildHttpClient(JaxRsClient.TimingSettings timingSettings, int maxConnections,
                                                       Optional<ProxyInformation> proxyInformation) {
        RequestConfig.Builder requestConfig = RequestConfig.custom()
                .setConnectTimeout(timingSettings.getConnectTimeoutMillis())
                .setSocketTimeout(timingSettings.getReadTimeoutMillis())
                .setConnectionRequestTimeout(timingSettings.getConnectionRequestTimeoutMillis());
        // With a time-to-live, a pooled connection older than that many minutes is not reused;
        // without one the manager sets no age limit.
        PoolingHttpClientConnectionManager connectionManager = timingSettings.getConnectionTimeToLiveMins().isPresent()
                ? new PoolingHttpClientConnectionManager(timingSettings.getConnectionTimeToLiveMins().get(), TimeUnit.MINUTES)
                : new PoolingHttpClientConnectionManager();
        // A maxConnections of zero or below still yields a pool of one. The same count caps both
        // the total and each route, so one host can use the whole pool: maxConnections 20 allows
        // 20 parallel requests to eumUrl alone.
        int connections = Math.max(1, maxConnections);
        connectionManager.setMaxTotal(connections);
        connectionManager.setDefaultMaxPerRoute(connections);
        HttpClientBuilder builder = HttpClientBuilder.create().setConnectionManager(connectionManager);
        // The null check admits a null Optional as well as an absent one, both meaning no proxy.
        if (proxyInformation != null && proxyInformation.isPresent()) {
            ProxyInformation proxy = proxyInformation.get();
            HttpHost proxyHost = new HttpHost(proxy.getHost(), proxy.getPort());
            requestConfig.setProxy(proxyHost);
            // Proxy credentials are registered only when a user is set, scoped to that proxy's
            // host and port; a missing password becomes the empty string.
            if (proxy.getUser().isPresent()) {
                CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
                credentialsProvider.setCredentials(new AuthScope(proxyHost),
                        new UsernamePasswordCredentials(proxy.getUser().get(), proxy.getPassword().or("")));
                builder.setDefaultCredentialsProvider(credentialsProvider);
            }
        }
        // The request config is built only here, after the proxy step has changed it, so the proxy
        // setting is part of the default.
        return builder.setDefaultRequestConfig(requestConfig.build()).build();
    }

    public String getEumUrl() {
        return eumUrl;
    }

    public String getShepherdUrl() {
        return shepherdUrl;
    }

    public String getSchedulerUrl() {
        return schedulerUrl;
    }

    public Optional<String> getSyntheticPathPrefix() {
        return syntheticPathPrefix;
    }

    // ---- service ----

    /**
     * @return the EUM service clock, epoch millis
     */
    public long fetchCurrentTime() {
        // No credentials are passed, so no Authorization header is sent.
        return get(eumUrl, EUMRestUrls.CURRENT_TIME, null, Long.class);
    }

    public boolean isSessionsSupported() {
        return capability("sessions");
    }

    public boolean isSyntheticSupported() {
        return capability("synthetic");
    }

    public boolean isSyntheticOnDemandSupported() {
        return capability("synthetic-on-demand");
    }

    /**
     * Each call fetches the whole capability map again, without credentials; a missing name, a
     * false or null value, or an empty response all yield false.
     */
    private boolean capability(String name) {
        Map<String, Boolean> capabilities = execute(new HttpGet(uri(eumUrl, CAPABILITIES)), null,
                objectMapper.getTypeFactory().constructMapType(Map.class, String.class, Boolean.class));
        return capabilities != null && Boolean.TRUE.equals(capabilities.get(name));
    }

    // ---- account, license, registration ----

    public boolean validateAccount(Credentials credentials) {
        // An empty response counts as invalid, but a rejected request still throws from
        // executeForBytes rather than returning false.
        Boolean valid = get(eumUrl, account(EUMRestUrls.VALIDATE_ACCOUNT, credentials), credentials, Boolean.class);
        return Boolean.TRUE.equals(valid);
    }

    public EUMLicense getLicense(BasicAuthCredentials credentials) {
        return get(eumUrl, account(EUMRestUrls.LICENSE, credentials), credentials, EUMLicense.class);
    }

    public List<EUMUnifiedLicenseUsage> fetchEUMUnifiedLicenseUsageTrendForAccount(BasicAuthCredentials credentials,
                                                                                  long startTime, long endTime,
                                                                                  String agentType) {
        // Times are sent as decimal strings, e.g. start-time=1000&end-time=2000, and a null
        // agentType leaves out the agent-type parameter.
        URI uri = uri(eumUrl, account(LICENSE_USAGE, credentials), "start-time", startTime, "end-time", endTime,
                "agent-type", agentType);
        return execute(new HttpGet(uri), credentials, listOf(EUMUnifiedLicenseUsage.class));
    }

    public EUMEventServiceKey getEUMEventServiceKey(Credentials credentials) {
        return get(eumUrl, account(EUMRestUrls.EVENT_SERVICE_KEY, credentials), credentials, EUMEventServiceKey.class);
    }

    /**
     * @param controllerHeaders extra headers identifying the controller
     */
    public EUMRegisteredApplication registerApplication(Credentials credentials, Map<String, String> controllerHeaders,
                                                        EUMApplicationRegistration registration) {
        HttpPost post = new HttpPost(uri(eumUrl, account(EUMRestUrls.REGISTER_APPLICATION, credentials)));
        // These headers are set before executeForBytes adds its own with setHeader, so a
        // controller header named Accept, Authorization or the schema header is replaced there
        // whenever that later header is set.
        if (controllerHeaders != null) {
            controllerHeaders.forEach(post::setHeader);
        }
        return execute(withBody(post, registration), credentials, type(EUMRegisteredApplication.class));
    }

    public void uploadApplicationConfiguration(Credentials credentials, String appKey,
                                               EUMApplicationConfiguration configuration) {
        // The Void response type makes execute discard whatever body the service returns.
        put(eumUrl, app(EUMRestUrls.CONFIGURE_APPLICATION, credentials, appKey), credentials, configuration, Void.class);
    }

    public void uploadBTInfo(Credentials credentials, EUMBTCorrelationItems items) {
        post(eumUrl, account(EUMRestUrls.UPLOAD_BT_INFO, credentials), credentials, items, Void.class);
    }

    // ---- events ----

    /**
     * @param purpose what the events are fetched for, sent as the "purpose" parameter
     * @param timestamp EUM cloud time the events are fetched up to, epoch millis
     * @return the events, absent when the service has none (HTTP 204)
     */
    public Optional<EUMEventItems> fetchEvents(Credentials credentials, String appKey, String purpose, long timestamp) {
        // The two templates are joined before placeholders are filled, so placeholders in either
        // part are replaced. A 204, or an empty body, makes execute return null, which becomes an
        // absent Optional.
        URI uri = uri(eumUrl, app(EUMRestUrls.DOWNLOAD_COMMON + EUMRestUrls.DOWNLOAD_EVENTS, credentials, appKey),
                "purpose", purpose, "timestamp", timestamp);
        return Optional.fromNullable(execute(new HttpGet(uri), credentials, type(EUMEventItems.class)));
    }

    public Optional<EUMEventItems> fetchCrashAlertEvents(Credentials credentials, String appKey, long timestamp) {
        URI uri = uri(eumUrl, app(EUMRestUrls.CRASH_ALERT, credentials, appKey), "timestamp", timestamp);
        return Optional.fromNullable(execute(new HttpGet(uri), credentials, type(EUMEventItems.class)));
    }

    public EUMEventSnapshot fetchEventSnapshot(Credentials credentials, String appKey, String eventId) {
        // String.replace fills every occurrence of the placeholder; encoding keeps an id with a
        // slash inside one path segment.
        String path = app(EUMRestUrls.EVENT_SNAPSHOT, credentials, appKey).replace("{event-snapshot-id}", encode(eventId));
        return get(eumUrl, path, credentials, EUMEventSnapshot.class);
    }

    public EUMResourceSnapshot fetchResourceSnapshot(Credentials credentials, String appKey, String snapshotId) {
        String path = app(EUMRestUrls.RESOURCE_SNAPSHOT, credentials, appKey).replace("{snapshot-id}", encode(snapshotId));
        return get(eumUrl, path, credentials, EUMResourceSnapshot.class);
    }

    public GeoMappingResults fetchGeoMappingResults(Credentials credentials, GeoMappingQuery query) {
        return post(eumUrl, account(GEO_MAPPING, credentials), credentials, query, GeoMappingResults.class);
    }

    // ---- mobile ----

    public EUMCrashGroups fetchCrashGroups(Credentials credentials, String appKey, Optional<String> groupIds,
                                           Optional<?> startTime, Optional<?> endTime, Optional<?> offset,
                                           Optional<?> limit) {
        // Each absent Optional becomes null and its parameter is left out; present values go
        // through String.valueOf, so limit Optional.of(50) sends limit=50.
        URI uri = uri(eumUrl, app(EUMRestUrls.CRASH_GROUP, credentials, appKey),
                "group-ids", groupIds.orNull(), "start-time", startTime.orNull(), "end-time", endTime.orNull(),
                "offset", offset.orNull(), "limit", limit.orNull());
        return execute(new HttpGet(uri), credentials, type(EUMCrashGroups.class));
    }

    public void setCrashGroupStatus(Credentials credentials, String appKey, String groupId, String status) {
        // groupId and status are each encoded as their own segment; the null body makes withBody
        // send the PUT with no entity.
        String path = app(EUMRestUrls.CRASH_GROUP, credentials, appKey) + "/" + encode(groupId)
                + EUMRestUrls.CRASH_GROUP_STATUS_ENDPOINT + "/" + encode(status);
        put(eumUrl, path, credentials, null, Void.class);
    }

    public EUMEventGroups fetchEventGroups(Credentials credentials, String appKey, EUMEventGroupsQuery query) {
        return post(eumUrl, app(EUMRestUrls.EVENT_GROUP, credentials, appKey), credentials, query, EUMEventGroups.class);
    }

    public EUMMobileCrashDetails fetchMobileCrashDetails(Credentials credentials, String appKey, String crashId) {
        return get(eumUrl, crashReport(credentials, appKey, crashId), credentials, EUMMobileCrashDetails.class);
    }

    public EUMMobileCrashDetails symbolicateAndFetchdMobileCrashDetails(Credentials credentials, String appKey,
                                                                        String crashId) {
        // The symbolicate endpoint is appended after the filled crash report path, so it shares
        // the same account, application and crash id segments.
        return get(eumUrl, crashReport(credentials, appKey, crashId) + EUMRestUrls.CRASH_REPORT_SYMBOLICATE_ENDPOINT,
                credentials, EUMMobileCrashDetails.class);
    }

    private String crashReport(Credentials credentials, String appKey, String crashId) {
        return app(EUMRestUrls.MOBILE_CRASH_REPORT, credentials, appKey).replace("{crash-report-id}", encode(crashId));
    }

    public EUMMobileApplications fetchLatestMobileApplications(Credentials credentials) {
        return get(eumUrl, account(EUMRestUrls.LATEST_MOBILE_APP, credentials), credentials, EUMMobileApplications.class);
    }

    public EUMMobileAppBuilds fetchMobileAppBuilds(Credentials credentials, String appKey, String platform,
                                                   String mobileAppName) {
        URI uri = uri(eumUrl, app(EUMRestUrls.MOBILE_APP_BUILDS, credentials, appKey),
                "platform", platform, "mobile-app-name", mobileAppName);
        return execute(new HttpGet(uri), credentials, type(EUMMobileAppBuilds.class));
    }

    public byte[] fetchMobileScreenshotTileByHash(Credentials credentials, String appKey, String tileHash) {
        // Only the application id and tile hash are filled here; the bytes are returned without
        // JSON parsing, and a 204 gives null.
        String path = EUMRestUrls.SCREENSHOT_SERVICE_PATH + EUMRestUrls.GET_TILE_PATH
                .replace(EUMRestUrls.APPLICATION_ID_PARAMETER, encode(appKey))
                .replace("{" + EUMRestUrls.TILE_HASH + "}", encode(tileHash));
        return executeForBytes(new HttpGet(uri(eumUrl, path)), credentials);
    }

    public void uploadDSymFile(Credentials credentials, EUMCrashSymbolFile symbolFile) {
        post(eumUrl, account(EUMRestUrls.IOS_DSYM, credentials), credentials, symbolFile, Void.class);
    }

    public void uploadNdkSymFile(Credentials credentials, EUMCrashSymbolFile symbolFile) {
        post(eumUrl, account(EUMRestUrls.ANDROID_NDKSYM, credentials), credentials, symbolFile, Void.class);
    }

    public void uploadProguardMappingFile(Credentials credentials, String packageName, String versionCode,
                                          EUMCrashSymbolFile symbolFile) {
        // Package name and version code each fill a braced placeholder after the account is
        // filled, and are encoded so separators in them stay inside their segments.
        String path = account(EUMRestUrls.PROGUARD_MAPPING, credentials)
                .replace("{" + EUMRestUrls.MOBILE_APP_NAME + "}", encode(packageName))
                .replace("{" + EUMRestUrls.MOBILE_APP_VERSION + "}", encode(versionCode));
        post(eumUrl, path, credentials, symbolFile, Void.class);
    }

    // ---- resource timing ----

    public EUMGetResourceTiming getResourceTiming(Credentials credentials, String appKey) {
        return get(eumUrl, resourceTiming(EUMRestUrls.GET_RESOURCE_TIMING, appKey), credentials, EUMGetResourceTiming.class);
    }

    public EUMGetResourceTimingViolations getResourceTimingViolations(Credentials credentials, String appKey) {
        return get(eumUrl, resourceTiming(EUMRestUrls.GET_RTA_VIOLATIONS, appKey), credentials,
                EUMGetResourceTimingViolations.class);
    }

    public EUMResourceTimingConfig getResourceTimingConfig(Credentials credentials, String appKey) {
        return get(eumUrl, manageResourceTiming(credentials, appKey), credentials, EUMResourceTimingConfig.class);
    }

    public void putResourceTimingConfig(Credentials credentials, String appKey, EUMResourceTimingConfig config) {
        put(eumUrl, manageResourceTiming(credentials, appKey), credentials, config, Void.class);
    }

    public EUMResourceTimingConfig resetResourceTimingConfig(Credentials credentials, String appKey,
                                                             EUMResetResourceTimingConfig reset) {
        return post(eumUrl, manageResourceTiming(credentials, appKey), credentials, reset, EUMResourceTimingConfig.class);
    }

    /**
     * Only the application id placeholder is filled and no account segment is added; the
     * credentials still go out as the Authorization header.
     */
    private static String resourceTiming(String template, String appKey) {
        return EUMRestUrls.VERSION + EUMRestUrls.APPLICATION + template.replace(EUMRestUrls.APPLICATION_ID_PARAMETER,
                encode(appKey));
    }

    /**
     * The account name fills the placeholder in MANAGE_RESOURCE_TIMING and the app key is appended
     * as the last segment; GET, PUT and POST on this one path read, replace and reset the config.
     */
    private static String manageResourceTiming(Credentials credentials, String appKey) {
        return EUMRestUrls.VERSION + EUMRestUrls.ACCOUNT + EUMRestUrls.MANAGE_RESOURCE_TIMING
                .replace(EUMRestUrls.ACCOUNT_ID_PARAMETER, encode(credentials.getAccountName()))
                + "/" + encode(appKey);
    }

    // ---- synthetic ----

    public SynthSchedule createSchedule(Credentials credentials, SynthSchedule schedule) {
        // Create posts and update puts to the same collection path; nothing in that path names the
        // schedule, so an update depends on what the body carries.
        return post(schedulerUrl, synth(SCHEDULE), credentials, schedule, SynthSchedule.class);
    }

    public SynthSchedule updateSchedule(Credentials credentials, SynthSchedule schedule) {
        return put(schedulerUrl, synth(SCHEDULE), credentials, schedule, SynthSchedule.class);
    }

    public SynthSchedule fetchSchedule(Credentials credentials, String scheduleId) {
        return get(schedulerUrl, synth(SCHEDULE) + "/" + encode(scheduleId), credentials, SynthSchedule.class);
    }

    public void deleteSchedule(Credentials credentials, String scheduleId) {
        // The Void type skips reading any body; an unknown id answered with 404 comes back as
        // NotFoundException.
        execute(new HttpDelete(uri(schedulerUrl, synth(SCHEDULE) + "/" + encode(scheduleId))), credentials,
                type(Void.class));
    }

    public Collection<SynthSchedule> fetchAllSchedules(Credentials credentials, Optional<String> appKey) {
        // An absent app key leaves out the app-key parameter.
        URI uri = uri(schedulerUrl, synth(SCHEDULE), "app-key", appKey.orNull());
        return execute(new HttpGet(uri), credentials, listOf(SynthSchedule.class));
    }

    public Collection<SynthSchedulePAUtilization> fetchSchedulePAUtilizations(Credentials credentials, String appKey,
                                                                              Set<String> scheduleIds) {
        // Ids are joined with commas in the set's iteration order, e.g. {a, b} gives a,b; a null
        // set leaves out the parameter, while an empty set sends it with an empty value.
        URI uri = uri(schedulerUrl, synth(SCHEDULE) + "/pa-utilization", "app-key", appKey,
                "schedule-ids", scheduleIds == null ? null : String.join(",", scheduleIds));
        return execute(new HttpGet(uri), credentials, listOf(SynthSchedulePAUtilization.class));
    }

    public Collection<SynthConfiguration> fetchAllConfigurations(Credentials credentials) {
        return execute(new HttpGet(uri(schedulerUrl, synth(CONFIGURATION))), credentials, listOf(SynthConfiguration.class));
    }

    public Collection<SynthDeviceEmulationProfile> fetchDeviceEmulationProfiles(Credentials credentials) {
        return execute(new HttpGet(uri(schedulerUrl, synth(DEVICE_EMULATION_PROFILE))), credentials,
                listOf(SynthDeviceEmulationProfile.class));
    }

    public Collection<SynthNetworkProfile> fetchNetworkProfiles(Credentials credentials) {
        return execute(new HttpGet(uri(schedulerUrl, synth(NETWORK_PROFILE))), credentials,
                listOf(SynthNetworkProfile.class));
    }

    public SynthSchedulerAccountLimit fetchAccountLimit(Credentials credentials) {
        return get(schedulerUrl, synth(ACCOUNT_LIMIT), credentials, SynthSchedulerAccountLimit.class);
    }

    /**
     * @param requestId id to make a repeated request idempotent, absent for a new one
     */
    public SynthMeasurement requestMeasurement(Credentials credentials, SynthMeasurementSpec spec,
                                               Optional<?> requestId) {
        // Measurements go to shepherdUrl, not the scheduler; request-id is added only when
        // present, its value sent through String.valueOf.
        URI uri = uri(shepherdUrl, synth(MEASUREMENT), "request-id", requestId.orNull());
        return execute(withBody(new HttpPost(uri), spec), credentials, type(SynthMeasurement.class));
    }

    public SynthCoordinateEvents fetchCoordinateEvents(Credentials credentials, String appKey,
                                                       Optional<String> afterEventId) {
        // An absent afterEventId leaves out the after parameter.
        URI uri = uri(shepherdUrl, synth(COORDINATE_EVENTS), "app-key", appKey, "after", afterEventId.orNull());
        return execute(new HttpGet(uri), credentials, type(SynthCoordinateEvents.class));
    }

    public byte[] fetchScreenshotByHash(Credentials credentials, String imageHash) {
        // Returns the raw response bytes with no JSON parsing; a 204 gives null.
        return executeForBytes(new HttpGet(uri(schedulerUrl, synth(SCREENSHOT) + "/" + encode(imageHash))), credentials);
    }

    public byte[] fetchScreenshotThumbnailByHash(Credentials credentials, String imageHash, int width) {
        // The width is sent as a decimal string, e.g. width=200.
        URI uri = uri(schedulerUrl, synth(SCREENSHOT) + "/" + encode(imageHash) + "/thumbnail", "width", width);
        return executeForBytes(new HttpGet(uri), credentials);
    }

    public SynthCredential fetchCredential(Credentials credentials, String key) {
        return get(schedulerUrl, synth(CREDENTIAL) + "/" + encode(key), credentials, SynthCredential.class);
    }

    /**
     * @return credential key to value, values redacted by the service
     */
    public Map<String, String> fetchCredentialList(Credentials credentials) {
        // The map type tells Jackson to read both keys and values as strings.
        return execute(new HttpGet(uri(schedulerUrl, synth(CREDENTIAL) + "/list")), credentials,
                objectMapper.getTypeFactory().constructMapType(Map.class, String.class, String.class));
    }

    public Pageable<SynthCredential> fetchCredentials(Credentials credentials, boolean redacted,
                                                      SynthCredentialSortField sort, boolean ascending,
                                                      java.util.Optional<String> search,
                                                      java.util.Optional<String> pageId) {
        // This method takes java.util.Optional, hence orElse instead of orNull. The sort field is
        // sent by enum name and a null sort is left out; both booleans are always sent, e.g.
        // redacted=true&ascending=false.
        URI uri = uri(schedulerUrl, synth(CREDENTIAL), "redacted", redacted, "sort", sort == null ? null : sort.name(),
                "ascending", ascending, "search", search.orElse(null), "page-id", pageId.orElse(null));
        // The parametric type keeps the element type, so page items are read as SynthCredential;
        // with a bare Pageable class Jackson would read them as plain maps.
        return execute(new HttpGet(uri), credentials,
                objectMapper.getTypeFactory().constructParametricType(Pageable.class, SynthCredential.class));
    }

    public void saveCredential(Credentials credentials, SynthCredential credential) {
        post(schedulerUrl, synth(CREDENTIAL), credentials, credential, Void.class);
    }

    public void saveCredentials(Credentials credentials, Set<SynthCredential> credentialSet) {
        // The set is written as a JSON array in one request.
        post(schedulerUrl, synth(CREDENTIAL) + "/batch", credentials, credentialSet, Void.class);
    }

    public void updateCredential(Credentials credentials, SynthCredential credential) {
        // The key comes from the credential's key field, so a null credential throws
        // NullPointerException here before any request is made.
        put(schedulerUrl, synth(CREDENTIAL) + "/" + encode(credential.key), credentials, credential, Void.class);
    }

    public void deleteCredentials(Credentials credentials, Set<String> keys) {
        // Keys travel in the query because HttpDelete takes no entity; a null set leaves out the
        // parameter.
        URI uri = uri(schedulerUrl, synth(CREDENTIAL), "keys", keys == null ? null : String.join(",", keys));
        execute(new HttpDelete(uri), credentials, type(Void.class));
    }

    // ---- plumbing ----

    private String synth(String path) {
        // With no prefix the path is returned unchanged, e.g. "/v1/schedule".
        return syntheticPathPrefix.or("") + path;
    }

    private static String account(String template, Credentials credentials) {
        // String.replace fills every occurrence of the placeholder; a template without one is
        // returned unchanged.
        return template.replace(EUMRestUrls.ACCOUNT_ID_PARAMETER, encode(credentials.getAccountName()));
    }

    private static String app(String template, Credentials credentials, String appKey) {
        // The account placeholder is filled first, then the application id, both encoded.
        return account(template, credentials).replace(EUMRestUrls.APPLICATION_ID_PARAMETER, encode(appKey));
    }

    private static String encode(String pathSegment) {
        try {
            // The URI constructor quotes characters that are illegal in a path and always quotes
            // percent, so a space becomes %20 and "50%" becomes "50%25", but it keeps '/' because
            // a path may contain it; the manual replace turns "a b/c" into "a%20b%2Fc", one
            // segment.
            return new URI(null, null, pathSegment, null).getRawPath().replace("/", "%2F");
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("Invalid path segment: " + pathSegment, e);
        }
    }

    /**
     * @param query name, value pairs; pairs with a null value are left out
     */
    private static URI uri(String baseUrl, String path, Object... query) {
        try {
            // Base and path are joined with no separator added, so the slash between them must
            // come from one of the two strings.
            URIBuilder builder = new URIBuilder(baseUrl + path);
            for (int i = 0; i + 1 < query.length; i += 2) {
                if (query[i + 1] != null) {
                    builder.addParameter(String.valueOf(query[i]), String.valueOf(query[i + 1]));
                }
            }
            return builder.build();
        } catch (URISyntaxException e) {
            // A malformed URL is rethrown as ClientException, so callers see the same exception
            // family as for a failed request.
            throw new ClientException("Invalid EUM service URL " + baseUrl + path, e);
        }
    }

    private JavaType type(Class<?> type) {
        return objectMapper.getTypeFactory().constructType(type);
    }

    private JavaType listOf(Class<?> elementType) {
        // Lists come back as a List of the element type, which is what the Collection-returning
        // methods hand on.
        return objectMapper.getTypeFactory().constructCollectionType(List.class, elementType);
    }

    private <T> T get(String baseUrl, String path, Credentials credentials, Class<T> responseType) {
        return execute(new HttpGet(uri(baseUrl, path)), credentials, type(responseType));
    }

    private <T> T post(String baseUrl, String path, Credentials credentials, Object body, Class<T> responseType) {
        // A null body sends the POST with no entity.
        return execute(withBody(new HttpPost(uri(baseUrl, path)), body), credentials, type(responseType));
    }

    private <T> T put(String baseUrl, String path, Credentials credentials, Object body, Class<T> responseType) {
        return execute(withBody(new HttpPut(uri(baseUrl, path)), body), credentials, type(responseType));
    }

    /**
     * The body is written to bytes up front and marked application/json; a serialization failure
     * becomes ClientException naming the target URI.
     */
    private <R extends org.apache.http.client.methods.HttpEntityEnclosingRequestBase> R withBody(R request, Object body) {
        if (body != null) {
            try {
                request.setEntity(new ByteArrayEntity(objectMapper.writeValueAsBytes(body), ContentType.APPLICATION_JSON));
            } catch (IOException e) {
                throw new ClientException("Cannot write request body for " + request.getURI(), e);
            }
        }
        return request;
    }

    /**
     * @return the response read as responseType; null for an empty response or a Void type
     */
    private <T> T execute(HttpRequestBase request, Credentials credentials, JavaType responseType) {
        byte[] body = executeForBytes(request, credentials);
        // The Void check comes after the request is sent, so status errors still throw and only
        // the body is ignored.
        if (body == null || body.length == 0 || responseType.getRawClass() == Void.class) {
            return null;
        }
        try {
            return objectMapper.readValue(body, responseType);
        } catch (IOException e) {
            // A body that does not fit responseType becomes ClientException naming the method and
            // URI.
            throw new ClientException("Cannot read response of " + request.getMethod() + " " + request.getURI(), e);
        }
    }

    private byte[] executeForBytes(HttpRequestBase request, Credentials credentials) {
        // Set on every request, including the byte fetches.
        request.setHeader(HttpHeaders.ACCEPT, ContentType.APPLICATION_JSON.getMimeType());
        if (credentials != null) {
            // The header value comes from Credentials; null credentials send no Authorization, as
            // in the capability and current-time calls.
            request.setHeader(HttpHeaders.AUTHORIZATION, credentials.getAuthorizationHeaderValue());
        }
        if (schemaVersion != null) {
            request.setHeader(SCHEMA_VERSION_HEADER, schemaVersion);
        }
        // try-with-resources closes the response, which frees its pooled connection; the body has
        // already been copied into memory by toByteArray, so it stays usable after the close.
        try (CloseableHttpResponse response = httpClient.execute(request)) {
            int status = response.getStatusLine().getStatusCode();
            HttpEntity entity = response.getEntity();
            byte[] body = entity == null ? null : EntityUtils.toByteArray(entity);
            if (status >= 200 && status < 300) {
                // Any 2xx counts as success; only 204 is forced to null, and another 2xx with no
                // entity gives a null or empty array that execute also treats as no result.
                return status == 204 ? null : body;
            }
            // The error body, decoded as UTF-8, is appended to the message so the service's
            // explanation reaches the caller.
            String message = request.getMethod() + " " + request.getURI() + " failed with HTTP " + status
                    + (body == null ? "" : ": " + new String(body, StandardCharsets.UTF_8));
            // 404 and 409 are tested before the general 4xx range, or they would become
            // UserErrorClientException: 409 gives ConcurrentUpdateException, 422 gives
            // UserErrorClientException, and 500 or an unfollowed 3xx gives ClientException.
            if (status == 404) {
                throw new NotFoundException(status, message);
            } else if (status == 409) {
                throw new ConcurrentUpdateException(status, message);
            } else if (status >= 400 && status < 500) {
                throw new UserErrorClientException(status, message);
            }
            throw new ClientException(status, message);
        } catch (IOException e) {
            // Transport failures such as timeouts from the request config become ClientException
            // carrying the cause, with no status.
            throw new ClientException(request.getMethod() + " " + request.getURI() + " failed", e);
        }
    }
}
