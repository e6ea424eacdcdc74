/*
 * Persists an HTTP request action plan (method, URL parts, auth, headers, optional payload,
 * timeouts, redirect limit, response match criteria and test data) as a JPA entity and converts it
 * to and from the HttpRequestActionPlan DTO. doFromDTO pushes each DTO field through a setter that
 * mostly calls firePropertyChange with old and new values, and getPropertyChanges later returns
 * those events plus the payload's own. The auth password is kept encrypted in authPassword with
 * its scheme beside it, while the transient decodedPassword holds the plain text for DTO output.
 * encryptAndSetAuthPassword picks SCS first, BASIC (jasypt BasicTextEncryptor) when SCS fails, and
 * NONE for an empty password. The JPA post-load hook runs that step once per load, and
 * doToSummaryDTO runs it itself only when the hook has not run.
 */
package com.fenvetra.ee.controller.entity;

import com.appdynamics.platform.scs.IScsDecryptionUtilityManager;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.HttpRequestActionAuthEncScheme;
import com.fenvetra.ee.controller.api.constants.HttpRequestActionAuthType;
import com.fenvetra.ee.controller.api.constants.HttpRequestActionCharset;
import com.fenvetra.ee.controller.api.constants.HttpRequestActionMethod;
import com.fenvetra.ee.controller.api.constants.HttpRequestActionScheme;
import com.fenvetra.ee.controller.api.constants.TemplateActionLogLevel;
import com.fenvetra.ee.controller.api.dto.EventTypeCountPair;
import com.fenvetra.ee.controller.api.dto.HttpRequestActionPayload;
import com.fenvetra.ee.controller.api.dto.HttpRequestActionPlan;
import com.fenvetra.ee.controller.api.dto.HttpRequestActionResponseMatchCriteria;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.beans.Markers;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;
import com.fenvetra.ee.controller.beans.model.AConfigObjectPersistorBean;
import com.fenvetra.ee.util.scs.SCSDecryptionUtilityManager;

import java.beans.PropertyChangeEvent;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.persistence.CascadeType;
import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.MapKeyColumn;
import javax.persistence.OneToOne;
import javax.persistence.OrderColumn;
import javax.persistence.PostLoad;
import javax.persistence.Table;
import javax.persistence.TableGenerator;
import javax.persistence.Transient;

import org.apache.commons.lang.StringUtils;
import org.hibernate.annotations.ForeignKey;
import org.hibernate.annotations.Sort;
import org.hibernate.annotations.SortType;
import org.jasypt.util.text.BasicTextEncryptor;
import org.slf4j.Logger;
import org.slf4j.Marker;

/**
 * Mapped to table http_request_action_plan and tagged with the HTTP_REQUEST_ACTION_PLAN_CONFIG
 * entity type; scoping, account, name and the base DTO fields come from AScopedConfigEntity
 * through super.doFromDTO, super.populate and super.getPropertyChanges.
 */
@Entity
@Table(name = "http_request_action_plan")
@MappedEntityType(EntityType.HTTP_REQUEST_ACTION_PLAN_CONFIG)
public class HttpRequestActionPlanEntity extends AScopedConfigEntity<HttpRequestActionPlan>
{
    private static final String UTF8 = "UTF8";
    /**
     * Password for BasicTextEncryptor, used both to encrypt and to decrypt BASIC-scheme passwords,
     * so changing it leaves rows already stored with the BASIC scheme unreadable by
     * getDecryptedAuthPassword.
     */
    private static final String passKey = "<BASIC_ENCRYPTION_KEY>";
    /**
     * Logger used only for the encryption messages below, created with the SCS_ENCRYPTOR marker;
     * the long argument evaluates to 5 * 60 * 1000 = 300000, five minutes in milliseconds, and how
     * it and the count of 1 are applied is up to RepetitiveMessageLogManager.
     */
    private static final Logger repetitiveMessageLogger = RepetitiveMessageLogManager.getLogger(
            HttpRequestActionPlanEntity.class.getName(),
            1,
            5 * 60 * 1000L,
            new Marker[] {Markers.SCS_ENCRYPTOR}
    );

    /**
     * Ids come from the row keyed "http_request_action_plan" in the shared sequence table; with
     * allocationSize 1 every insert reads and bumps that row, so no block of ids is reserved in
     * memory.
     */
    @TableGenerator(name = "http_request_action_plan", table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value", pkColumnValue = "http_request_action_plan", allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "http_request_action_plan")
    private Long id;

    @Column(name = "one_request_per_event", nullable = false)
    private boolean oneRequestPerEvent;

    @Column(name = "event_clamp_limit", nullable = false)
    private int eventClampLimit;

    /**
     * Loaded eagerly with the plan and kept in natural key order; the key column uses a binary
     * collation, so names differing only in case, such as "Host" and "host", are separate entries,
     * and values may be up to 5000 characters.
     */
    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(
            name = "http_request_action_plan_property_default",
            joinColumns = {@JoinColumn(name = "plan_id", columnDefinition = "integer", nullable = false)}
    )
    @ForeignKey(name = "FK_http_request_action_plan_property_default")
    @MapKeyColumn(name = "name", length = 255, nullable = false, columnDefinition = "varchar(255) COLLATE utf8_bin")
    @Sort(type = SortType.NATURAL)
    @Column(name = "value", length = 5000, nullable = false, columnDefinition = "varchar(5000)")
    private SortedMap<String, String> customPropertyDefaults = new TreeMap<String, String>();

    @Enumerated(EnumType.STRING)
    @Column(name = "method", nullable = false)
    private HttpRequestActionMethod method;

    @Enumerated(EnumType.STRING)
    @Column(name = "scheme", nullable = false)
    private HttpRequestActionScheme scheme;

    @Column(name = "host", nullable = false)
    private String host;

    @Column(name = "port", nullable = false)
    private int port;

    @Column(name = "path", nullable = false)
    private String path;

    @Column(name = "query", nullable = false)
    private String query;

    @Enumerated(EnumType.STRING)
    @Column(name = "url_charset", nullable = false)
    private HttpRequestActionCharset urlCharset;

    @Enumerated(EnumType.STRING)
    @Column(name = "auth_type", nullable = false)
    private HttpRequestActionAuthType authType;

    /**
     * Holds ciphertext when the scheme is SCS or BASIC and plain text when it is NONE, so it must
     * always be read together with authPasswordEncryptionScheme.
     */
    @Column(name = "auth_username", nullable = true)
    private String authUsername;

    @Column(name = "auth_password", nullable = true)
    private String authPassword;

    /**
     * Null in the column is read as NONE by getAuthPasswordEncryptionScheme.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "auth_password_encryption_scheme", nullable = true)
    private HttpRequestActionAuthEncScheme authPasswordEncryptionScheme;

    /**
     * Header order is kept through plan_ordinal, so the list order a caller sets is the order
     * reloaded.
     */
    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(
            name = "http_request_action_header_value",
            joinColumns = {@JoinColumn(name = "plan_id", nullable = false)}
    )
    @OrderColumn(name = "plan_ordinal", nullable = false)
    private List<HeaderValueComponent> headerValues = new ArrayList<HeaderValueComponent>();

    /**
     * Cascade ALL with orphan removal ties the payload row to this plan: it is saved with the
     * plan, and dropping the reference deletes the row.
     */
    @OneToOne(cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER, optional = true)
    @JoinColumn(name = "payload_id")
    private HttpRequestActionPayloadEntity payload;

    @Column(name = "connect_timeout_in_millis", nullable = false)
    private int connectTimeoutInMillis;

    @Column(name = "socket_timeout_in_millis", nullable = false)
    private int socketTimeoutInMillis;

    @Column(name = "max_follow_redirect", nullable = false)
    private int maxFollowRedirects;

    /**
     * Stored in its own ordered table, separate from the "none" list below; property change events
     * call this list responseMatchSuccessCriteria.
     */
    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(
            name = "http_request_action_response_match_criteria_any",
            joinColumns = {@JoinColumn(name = "plan_id", nullable = false)}
    )
    @OrderColumn(name = "plan_ordinal", nullable = false)
    private List<HttpRequestActionResponseMatchCriteriaComponent> responseMatchCriteriaAny = new ArrayList<HttpRequestActionResponseMatchCriteriaComponent>();

    /**
     * Stored in its own ordered table; property change events call this list
     * responseMatchFailureCriteria.
     */
    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(
            name = "http_request_action_response_match_criteria_none",
            joinColumns = {@JoinColumn(name = "plan_id", nullable = false)}
    )
    @OrderColumn(name = "plan_ordinal", nullable = false)
    private List<HttpRequestActionResponseMatchCriteriaComponent> responseMatchCriteriaNone = new ArrayList<HttpRequestActionResponseMatchCriteriaComponent>();

    ///////////////////// BEGIN test data /////////////////////
    @Enumerated(EnumType.STRING)
    @Column(name = "test_log_level", nullable = false)
    private TemplateActionLogLevel testLogLevel;

    /**
     * Lazily fetched; only doToDTO reads it, so a summary DTO does not load this table.
     */
    @ElementCollection(fetch = FetchType.LAZY)
    @CollectionTable(
            name = "http_request_action_plan_test_property",
            joinColumns = {@JoinColumn(name = "plan_id", columnDefinition = "integer", nullable = false)}
    )
    @ForeignKey(name = "FK_http_request_action_plan_test_property")
    @MapKeyColumn(name = "name", length = 255, nullable = false, columnDefinition = "varchar(255) COLLATE utf8_bin")
    @Sort(type = SortType.NATURAL)
    @Column(name = "value", length = 5000, nullable = false, columnDefinition = "varchar(5000)")
    private SortedMap<String, String> testProperties = new TreeMap<String, String>();

    /**
     * Lazily fetched like the test properties and read only by doToDTO, not by doToSummaryDTO.
     */
    @ElementCollection(fetch = FetchType.LAZY)
    @CollectionTable(
            name = "http_request_action_plan_test_event",
            joinColumns = {@JoinColumn(name = "plan_id", nullable = false)}
    )
    @OrderColumn(name = "plan_ordinal", nullable = false)
    private List<EventTypeCountPairComponent> testEvents = new ArrayList<EventTypeCountPairComponent>();

    ///////////////////// END test data /////////////////////

    @Transient
    private String decodedPassword;

    /**
     * Set by postLoadLifeCycleEvent so doToSummaryDTO skips a second decrypt and re-encrypt on a
     * loaded entity; stays false on entities built from a DTO.
     */
    @Transient
    private boolean postLoadPerformed;

    @Override
    public Long getId()
    {
        return id;
    }

    @Override
    public void setId(Long id)
    {
        this.id = id;
    }

    public boolean isOneRequestPerEvent()
    {
        return oneRequestPerEvent;
    }

    public void setOneRequestPerEvent(boolean oneRequestPerEvent)
    {
        // The event is fired before the assignment so the field still holds the old value; the
        // other scalar setters keep this same order.
        firePropertyChange("oneRequestPerEvent", Boolean.valueOf(this.oneRequestPerEvent), Boolean.valueOf(oneRequestPerEvent));
        this.oneRequestPerEvent = oneRequestPerEvent;
    }

    public int getEventClampLimit()
    {
        return eventClampLimit;
    }

    public void setEventClampLimit(int eventClampLimit)
    {
        firePropertyChange("eventClampLimit", Integer.valueOf(this.eventClampLimit), Integer.valueOf(eventClampLimit));
        this.eventClampLimit = eventClampLimit;
    }

    public SortedMap<String, String> getCustomPropertyDefaults()
    {
        return customPropertyDefaults;
    }

    /**
     * Snapshots the map first because NameValuePairComponentUtil.fromDTOs updates the same map
     * instance, so without the copy the old and new values of the event would be one object; the
     * event is reported under the name "customTemplatingVariables".
     */
    private void setCustomPropertyDefaults(NameValuePair[] customPropertyDefaultNVPs)
    {
        final TreeMap<String, String> oldCustomPropertyDefaults = new TreeMap<String, String>(customPropertyDefaults);
        NameValuePairComponentUtil.fromDTOs(customPropertyDefaults, customPropertyDefaultNVPs);
        firePropertyChange("customTemplatingVariables", oldCustomPropertyDefaults, customPropertyDefaults);
    }

    public HttpRequestActionMethod getMethod()
    {
        return method;
    }

    public void setMethod(HttpRequestActionMethod method)
    {
        firePropertyChange("method", this.method, method);
        this.method = method;
    }

    public HttpRequestActionScheme getScheme()
    {
        return scheme;
    }

    public void setScheme(HttpRequestActionScheme scheme)
    {
        firePropertyChange("scheme", this.scheme, scheme);
        this.scheme = scheme;
    }

    public String getHost()
    {
        return host;
    }

    public void setHost(String host)
    {
        firePropertyChange("host", this.host, host);
        this.host = host;
    }

    public int getPort()
    {
        return port;
    }

    public void setPort(int port)
    {
        firePropertyChange("port", Integer.valueOf(this.port), Integer.valueOf(port));
        this.port = port;
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        firePropertyChange("path", this.path, path);
        this.path = path;
    }

    public String getQuery()
    {
        return query;
    }

    public void setQuery(String query)
    {
        firePropertyChange("query", this.query, query);
        this.query = query;
    }

    public HttpRequestActionCharset getUrlCharset()
    {
        return urlCharset;
    }

    public void setUrlCharset(HttpRequestActionCharset urlCharset)
    {
        firePropertyChange("urlCharset", this.urlCharset, urlCharset);
        this.urlCharset = urlCharset;
    }

    public HttpRequestActionAuthType getAuthType()
    {
        return authType;
    }

    public void setAuthType(HttpRequestActionAuthType authType)
    {
        firePropertyChange("authType", this.authType, authType);
        this.authType = authType;
    }

    public String getAuthUsername()
    {
        return authUsername;
    }

    public void setAuthUsername(String authUsername)
    {
        firePropertyChange("authUsername", this.authUsername, authUsername);
        this.authUsername = authUsername;
    }

    /**
     * Delegates to the static overload with this plan's id, stored ciphertext and effective
     * scheme; id is unboxed to long, so this needs an entity with a non-null id.
     */
    public String getDecryptedAuthPassword()
    {
        return getDecryptedAuthPassword(id, authPassword, getAuthPasswordEncryptionScheme());
    }

    public static String getBasicEncKey()
    {
        return passKey;
    }

    /**
     * SCS ciphertext goes to the SCS manager and a GeneralSecurityException becomes an
     * IllegalStateException naming the plan id; BASIC ciphertext is decrypted with a fresh
     * BasicTextEncryptor keyed with getBasicEncKey; for NONE the input is returned unchanged.
     */
    public static String getDecryptedAuthPassword(long id, String cipherText, HttpRequestActionAuthEncScheme encScheme)
    {
        if (encScheme == HttpRequestActionAuthEncScheme.SCS) {

            final IScsDecryptionUtilityManager encryptionUtilityManager = SCSDecryptionUtilityManager.getInstance();

            try {
                return encryptionUtilityManager.decryptCipherText(cipherText);
            } catch (GeneralSecurityException cryptoOperationFailureException) {
                throw new IllegalStateException("ID000412 Unable to decrypt HTTP action password for plan id " + id, cryptoOperationFailureException);
            }
        } else if (encScheme == HttpRequestActionAuthEncScheme.BASIC) {
            final BasicTextEncryptor textEncryptor = new BasicTextEncryptor();
            textEncryptor.setPassword(getBasicEncKey());
            return textEncryptor.decrypt(cipherText);
        }

        return cipherText;
    }

    public String getAuthPassword()
    {
        return authPassword;
    }

    public void setAuthPassword(String authPassword)
    {
        this.authPassword = authPassword;
    }

    public HttpRequestActionAuthEncScheme getAuthPasswordEncryptionScheme()
    {
        // Treats a missing scheme as NONE, so a row whose scheme column is null has its password
        // returned as stored by the decrypt path.
        if (authPasswordEncryptionScheme == null) {
            return HttpRequestActionAuthEncScheme.NONE;
        }

        return authPasswordEncryptionScheme;
    }

    public void setAuthPasswordEncryptionScheme(HttpRequestActionAuthEncScheme authPasswordEncryptionScheme)
    {
        this.authPasswordEncryptionScheme = authPasswordEncryptionScheme;
    }

    public List<HeaderValueComponent> getHeaderValues()
    {
        return headerValues;
    }

    /**
     * Copies the current headers into an immutable list before HeaderValueComponent.fromDTOs
     * rewrites this.headerValues in place; the old list is turned back into NameValuePairs only
     * when non-empty, so an empty old list is passed on as null, and the event compares both sides
     * as maps.
     */
    private void setHeaderValues(NameValuePair[] headerValueNVPs) throws IllegalObjectStateException
    {
        final List<HeaderValueComponent> oldHeaderValueList = ImmutableList.copyOf(headerValues);
        HeaderValueComponent.fromDTOs("Header", this.headerValues, headerValueNVPs);

        NameValuePair[] oldHeaderValueNVPs = null;
        if (oldHeaderValueList != null && oldHeaderValueList.size() > 0) {
            oldHeaderValueNVPs = HeaderValueComponent.toDTOs(oldHeaderValueList, NameValuePair.class);
        }

        firePropertyChange("headerValues", NameValuePair.convertNameValuePairsToMap(oldHeaderValueNVPs), NameValuePair.convertNameValuePairsToMap(headerValueNVPs));
    }

    public HttpRequestActionPayloadEntity getPayload()
    {
        return payload;
    }

    /**
     * A null DTO or a DTO with no payload drops the reference; otherwise the existing entity is
     * reused, so its row is updated rather than replaced and its own setters record field changes.
     */
    private void setPayload(HttpRequestActionPayload dto, final EntityManager entityManager) throws IllegalObjectStateException
    {
        if (dto == null || dto.getPayload() == null) {
            if (payload != null) {
                // clearing the reference lets orphan removal delete the old payload row
                payload = null;
            }
        } else {
            if (payload == null) {
                payload = new HttpRequestActionPayloadEntity();
            }
            payload.fromDTO(dto, entityManager);
        }

        // no property change event fired here. firePropertyChange on changed properties inside HttpRequestActionPayloadEntity fromDTO above will fire events,
        // and HttpRequestActionPlanEntity.getPropertyChanges() will aggregate and return the change
    }

    public int getConnectTimeoutInMillis()
    {
        return connectTimeoutInMillis;
    }

    public void setConnectTimeoutInMillis(int connectTimeoutInMillis)
    {
        firePropertyChange("connectTimeoutInMillis", Integer.valueOf(this.connectTimeoutInMillis), Integer.valueOf(connectTimeoutInMillis));
        this.connectTimeoutInMillis = connectTimeoutInMillis;
    }

    public int getSocketTimeoutInMillis()
    {
        return socketTimeoutInMillis;
    }

    public void setSocketTimeoutInMillis(int socketTimeoutInMillis)
    {
        firePropertyChange("socketTimeoutInMillis", Integer.valueOf(this.socketTimeoutInMillis), Integer.valueOf(socketTimeoutInMillis));
        this.socketTimeoutInMillis = socketTimeoutInMillis;
    }

    public int getMaxFollowRedirects()
    {
        return maxFollowRedirects;
    }

    public void setMaxFollowRedirects(int maxFollowRedirects)
    {
        firePropertyChange("maxFollowRedirects", Integer.valueOf(this.maxFollowRedirects), Integer.valueOf(maxFollowRedirects));
        this.maxFollowRedirects = maxFollowRedirects;
    }

    public List<HttpRequestActionResponseMatchCriteriaComponent> getResponseMatchCriteriaAny()
    {
        return responseMatchCriteriaAny;
    }

    /**
     * Criteria components are updated in place, so the old state is captured as toString values
     * before AComponent.fromDTOs runs and compared with the same form afterwards.
     */
    public void setResponseMatchCriteriaAny(HttpRequestActionResponseMatchCriteria[] matchCriteria, final EntityManager em) throws IllegalObjectStateException
    {
        List<String> oldResponseMatchCriteriaAny = responseMatchCriteriaAny.stream().map(Object::toString).collect(Collectors.toList());
        AComponent.fromDTOs(responseMatchCriteriaAny, matchCriteria, HttpRequestActionResponseMatchCriteriaComponent.class, em);

        List<String> newResponseMatchCriteriaAny = responseMatchCriteriaAny.stream().map(Object::toString).collect(Collectors.toList());
        firePropertyChange("responseMatchSuccessCriteria", oldResponseMatchCriteriaAny, newResponseMatchCriteriaAny);
    }

    public List<HttpRequestActionResponseMatchCriteriaComponent> getResponseMatchCriteriaNone()
    {
        return responseMatchCriteriaNone;
    }

    /**
     * Same snapshot-and-compare steps as setResponseMatchCriteriaAny, applied to the "none" list.
     */
    public void setResponseMatchCriteriaNone(HttpRequestActionResponseMatchCriteria[] matchCriteria, final EntityManager em) throws IllegalObjectStateException
    {
        List<String> oldResponseMatchCriteriaNone = responseMatchCriteriaNone.stream().map(Object::toString).collect(Collectors.toList());
        AComponent.fromDTOs(responseMatchCriteriaNone, matchCriteria, HttpRequestActionResponseMatchCriteriaComponent.class, em);

        List<String> newResponseMatchCriteriaNone = responseMatchCriteriaNone.stream().map(Object::toString).collect(Collectors.toList());
        firePropertyChange("responseMatchFailureCriteria", oldResponseMatchCriteriaNone, newResponseMatchCriteriaNone);
    }

    ///////////////////// BEGIN test data /////////////////////
    public TemplateActionLogLevel getTestLogLevel()
    {
        return testLogLevel;
    }

    public void setTestLogLevel(TemplateActionLogLevel testLogLevel)
    {
        firePropertyChange("testLogLevel", this.testLogLevel, testLogLevel);
        this.testLogLevel = testLogLevel;
    }

    public SortedMap<String, String> getTestProperties()
    {
        return testProperties;
    }

    /**
     * Same in-place update and snapshot steps as setCustomPropertyDefaults; the event is reported
     * as "testVariables".
     */
    private void setTestProperties(NameValuePair[] testProperties) throws IllegalObjectStateException
    {
        final TreeMap<String, String> oldTestProperties = new TreeMap<String, String>(this.testProperties);
        NameValuePairComponentUtil.fromDTOs(this.testProperties, testProperties);
        firePropertyChange("testVariables", oldTestProperties, this.testProperties);
    }

    public List<EventTypeCountPairComponent> getTestEvents()
    {
        return testEvents;
    }

    /**
     * Snapshots the events before the in-place update and reports both sides converted to maps
     * under the name "eventTypeTrigger".
     */
    public void setTestEvents(EventTypeCountPair[] testEvents, final EntityManager em) throws IllegalObjectStateException
    {
        final List<EventTypeCountPairComponent> oldTestEvents = ImmutableList.copyOf(this.testEvents);
        AComponent.fromDTOs(this.testEvents, testEvents, EventTypeCountPairComponent.class, em);
        firePropertyChange("eventTypeTrigger", convertEventTypeCountPairListToMap(oldTestEvents), convertEventTypeCountPairListToMap(this.testEvents));
    }

    ///////////////////// END test data /////////////////////

    @Override
    protected void doFromDTO(HttpRequestActionPlan dto, final EntityManager entityManager, final Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException
    {
        // the special identifier "9a9f25f23db72db8" in place of a password means the
        // password stored in the database should be reused
        if ((this.getId() != null) && "9a9f25f23db72db8".equals(dto.getAuthPassword())) { // if http request action plan with this id does exist in database
            // Looks up the stored plan with the same account and id so its password and scheme can
            // be copied onto this entity.
            HttpRequestActionPlanEntity existingHttpRequestActionPlanEntity = AConfigObjectPersistorBean.findScopedConfig(entityManager, this.getAccount().getId(), this.getId(), HttpRequestActionPlanEntity.class);

            // When no stored plan is found, authPassword, its scheme and decodedPassword are left
            // as they were.
            if (existingHttpRequestActionPlanEntity != null) {
                // keep the decoded password of the stored plan for internal use
                this.decodedPassword = existingHttpRequestActionPlanEntity.getDecryptedAuthPassword();
                // the identifier has no real meaning, so reuse the stored authPassword
                this.setAuthPassword(existingHttpRequestActionPlanEntity.authPassword);
                // whenever authPassword is set, also take over its encryption scheme
                this.setAuthPasswordEncryptionScheme(existingHttpRequestActionPlanEntity.getAuthPasswordEncryptionScheme());
            }
        } else { // otherwise we try to set the plain text password in place
            // Otherwise the DTO value is taken as plain text, and passing NONE as the current
            // scheme makes encryptAndSetAuthPassword encrypt it anew; for example "secret" is
            // stored SCS-encrypted, or BASIC-encrypted if SCS fails, while null or "" is stored as
            // is with scheme NONE.
            this.decodedPassword = dto.getAuthPassword();
            this.encryptAndSetAuthPassword(decodedPassword, decodedPassword, HttpRequestActionAuthEncScheme.NONE);
        }
        // Runs after the password handling and before the plan's own fields, so base-class changes
        // precede the events fired by the setters below.
        super.doFromDTO(dto, entityManager, AppOrComponentEntityForBatchInsert);

        setOneRequestPerEvent(dto.isOneRequestPerEvent());
        setEventClampLimit(dto.getEventClampLimit());
        setCustomPropertyDefaults(dto.getCustomPropertyDefaults());
        setMethod(dto.getMethod());
        setScheme(dto.getScheme());
        setHost(dto.getHost());
        setPort(dto.getPort());
        setPath(dto.getPath());
        setQuery(dto.getQuery());
        setUrlCharset(dto.getUrlCharset());
        setAuthType(dto.getAuthType());
        setAuthUsername(dto.getAuthUsername());
        setHeaderValues(dto.getHeaderValues());
        // Passes the EntityManager so the payload entity can resolve what its own fromDTO needs.
        setPayload(dto.getPayload(), entityManager);
        setConnectTimeoutInMillis(dto.getConnectTimeoutInMillis());
        setSocketTimeoutInMillis(dto.getSocketTimeoutInMillis());
        setMaxFollowRedirects(dto.getMaxFollowRedirects());
        setResponseMatchCriteriaAny(dto.getResponseMatchCriteriaAny(), entityManager);
        setResponseMatchCriteriaNone(dto.getResponseMatchCriteriaNone(), entityManager);

        // test data
        setTestLogLevel(dto.getTestLogLevel());
        setTestProperties(dto.getTestProperties());
        setTestEvents(dto.getTestEvents(), entityManager);
    }

    @Override
    protected HttpRequestActionPlan doToDTO()
    {
        // Builds on the summary DTO, so the password and every non-test field are filled the same
        // way in both outputs.
        final HttpRequestActionPlan dto = doToSummaryDTO();

        // test data is only part of the full DTO, not the summary
        dto.setTestLogLevel(getTestLogLevel());
        // Touching the lazy test collections here needs the entity to still be attached or already
        // initialized.
        dto.setTestProperties(NameValuePairComponentUtil.toDTOs(getTestProperties()));
        dto.setTestEvents(AComponent.toDTOs(getTestEvents(), EventTypeCountPair.class));

        return dto;
    }

    @Override
    protected HttpRequestActionPlan doToSummaryDTO()
    {
        final HttpRequestActionPlan dto = new HttpRequestActionPlan();
        // Fills the base-class fields before the plan-specific ones are set.
        super.populate(dto);

        dto.setOneRequestPerEvent(isOneRequestPerEvent());
        dto.setEventClampLimit(getEventClampLimit());
        dto.setCustomPropertyDefaults(NameValuePairComponentUtil.toDTOs(getCustomPropertyDefaults()));
        dto.setMethod(getMethod());
        dto.setScheme(getScheme());
        dto.setHost(getHost());
        dto.setPort(getPort());
        dto.setPath(getPath());
        dto.setQuery(getQuery());
        dto.setUrlCharset(getUrlCharset());
        dto.setAuthType(getAuthType());
        dto.setAuthUsername(getAuthUsername());
        // An entity built from a DTO never went through the post-load hook, so the decrypt and
        // re-encrypt step runs here, on every call, until such a hook run happens.
        if (!postLoadPerformed) {
            scsOperationsDoToDTO();
        }
        // The DTO carries the plain-text password, never the stored ciphertext.
        dto.setAuthPassword(decodedPassword);
        dto.setHeaderValues(AComponent.toDTOs(getHeaderValues(), NameValuePair.class));
        dto.setPayload(getPayload() == null ? null : getPayload().toDTO());
        dto.setConnectTimeoutInMillis(getConnectTimeoutInMillis());
        dto.setSocketTimeoutInMillis(getSocketTimeoutInMillis());
        dto.setMaxFollowRedirects(getMaxFollowRedirects());
        dto.setResponseMatchCriteriaAny(AComponent.toDTOs(getResponseMatchCriteriaAny(), HttpRequestActionResponseMatchCriteria.class));
        dto.setResponseMatchCriteriaNone(AComponent.toDTOs(getResponseMatchCriteriaNone(), HttpRequestActionResponseMatchCriteria.class));

        return dto;
    }

    /**
     * Runs after JPA loads the row: decodedPassword gets the plain text and authPassword may be
     * re-encrypted in memory, which, as for any change to a managed entity, is written back if the
     * entity is later flushed.
     */
    @PostLoad
    private void postLoadLifeCycleEvent()
    {
        scsOperationsDoToDTO();
        postLoadPerformed = true;
    }

    private void scsOperationsDoToDTO()
    {
        // Resets to "" first so an empty stored password yields "" rather than a value left from
        // an earlier call.
        decodedPassword = "";
        if (StringUtils.isEmpty(authPassword)) {
            return;
        }

        // Decrypts with the stored scheme, then hands both plain text and stored ciphertext on so
        // SCS or BASIC ciphertext can be kept when re-encryption is not needed or fails.
        decodedPassword = getDecryptedAuthPassword();
        encryptAndSetAuthPassword(decodedPassword, authPassword, getAuthPasswordEncryptionScheme());
    }

    /**
     * With SCS as the current scheme the given cipherText is kept untouched; any other scheme with
     * non-empty plain text is re-encrypted with SCS, and on SCS failure BASIC ciphertext is kept
     * while other input is BASIC-encrypted; empty plain text is stored as is with scheme NONE.
     */
    private void encryptAndSetAuthPassword(String plainText, String cipherText, HttpRequestActionAuthEncScheme currentEncScheme)
    {
        if (currentEncScheme == HttpRequestActionAuthEncScheme.SCS) {
            setAuthPasswordEncryptionScheme(HttpRequestActionAuthEncScheme.SCS);
            setAuthPassword(cipherText);
            return;
        }

        // prefer SCS encryption; fall back to basic encryption if SCS fails
        final IScsDecryptionUtilityManager encryptionUtilityManager = SCSDecryptionUtilityManager.getInstance();
        // StringUtils.isNotEmpty is false for both null and "", so both reach the NONE branch.
        if (StringUtils.isNotEmpty(plainText)) {
            try {
                String scsEncryptedPassword = encryptionUtilityManager.encryptPlainText(plainText);
                setAuthPasswordEncryptionScheme(HttpRequestActionAuthEncScheme.SCS);
                setAuthPassword(scsEncryptedPassword);
                // Logged at debug through the repetitive-message logger; the plan name comes from
                // getName in the base class.
                repetitiveMessageLogger.debug("ID000412 encrypted password for http request plan {0}", getName());
            } catch (GeneralSecurityException cryptoOperationFailureException) {
                repetitiveMessageLogger.error(Markers.SCS_ENCRYPTOR, "ID000412 Unable to encrypt HTTP action password.", cryptoOperationFailureException);
                // Keeping the existing BASIC ciphertext avoids encrypting again with the same key
                // when nothing changed.
                if (currentEncScheme == HttpRequestActionAuthEncScheme.BASIC) {
                    setAuthPasswordEncryptionScheme(HttpRequestActionAuthEncScheme.BASIC);
                    setAuthPassword(cipherText);
                } else {
                    // A fresh encryptor keyed with getBasicEncKey, so getDecryptedAuthPassword can
                    // decrypt the result with the same key.
                    final BasicTextEncryptor textEncryptor = new BasicTextEncryptor();
                    textEncryptor.setPassword(getBasicEncKey());

                    setAuthPasswordEncryptionScheme(HttpRequestActionAuthEncScheme.BASIC);
                    setAuthPassword(textEncryptor.encrypt(plainText));

                    repetitiveMessageLogger.debug("ID000412 base64 encoded password for http request plan {0}", getName());
                }
            }
        } else {
            // Example: an empty DTO password yields scheme NONE and an empty or null authPassword,
            // which getDecryptedAuthPassword returns unchanged.
            setAuthPasswordEncryptionScheme(HttpRequestActionAuthEncScheme.NONE);
            setAuthPassword(plainText);
        }

    }


    /**
     * Collects the base-class events and, when a payload exists and reported changes, adds one
     * "payload" event whose old value is null and whose new value is the payload's own event
     * collection; removing the payload fires no event here.
     */
    @Override
    public Collection<PropertyChangeEvent> getPropertyChanges()
    {
        final Collection<PropertyChangeEvent> changes = new ArrayList<PropertyChangeEvent>();

        changes.addAll(super.getPropertyChanges());

        if (payload != null) {
            final Collection<PropertyChangeEvent> changesOfPayload = payload.getPropertyChanges();
            if ((changesOfPayload != null) && (!changesOfPayload.isEmpty())) {
                changes.add(new PropertyChangeEvent(this, "payload", null, changesOfPayload));
            }
        }

        return changes;
    }

}
