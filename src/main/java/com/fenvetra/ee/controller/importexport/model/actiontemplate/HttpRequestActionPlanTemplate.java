/*
 * Holds an exportable copy of an HTTP request action plan as a JavaBean and converts it to and
 * from HttpRequestActionPlanEntity by way of the HttpRequestActionPlan DTO. On export, fromEntity
 * turns the entity into a DTO and rebuilds the array fields and the payload template with inverse
 * transformers, then blanks the password. On import, toEntity copies same-named bean properties
 * onto a new DTO, converts the arrays and the payload explicitly, and resolves the payload media
 * type by name through the action plan manager taken from the Guice injector. It then builds a new
 * entity with the import context's entity manager.
 */
package com.fenvetra.ee.controller.importexport.model.actiontemplate;

import static com.fenvetra.ee.controller.importexport.model.util.TransformationUtils.transform;

import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.fenvetra.ee.controller.api.constants.HttpRequestActionAuthEncScheme;
import com.fenvetra.ee.controller.api.constants.HttpRequestActionAuthType;
import com.fenvetra.ee.controller.api.constants.HttpRequestActionCharset;
import com.fenvetra.ee.controller.api.constants.HttpRequestActionMethod;
import com.fenvetra.ee.controller.api.constants.HttpRequestActionScheme;
import com.fenvetra.ee.controller.api.constants.TemplateActionLogLevel;
import com.fenvetra.ee.controller.api.dto.EventTypeCountPair;
import com.fenvetra.ee.controller.api.dto.HttpRequestActionMediaType;
import com.fenvetra.ee.controller.api.dto.HttpRequestActionPayload;
import com.fenvetra.ee.controller.api.dto.HttpRequestActionPlan;
import com.fenvetra.ee.controller.api.dto.HttpRequestActionResponseMatchCriteria;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.services.action.IAlertActionPlanManager;
import com.fenvetra.ee.controller.entity.HttpRequestActionPlanEntity;
import com.fenvetra.ee.controller.importexport.model.shared.importcontext.ConfigImportContext;
import com.fenvetra.ee.controller.importexport.model.util.TransformationUtils.EventTypeCountTransformer;
import com.fenvetra.ee.controller.importexport.model.util.TransformationUtils.EventTypeCountTransformerInverse;
import com.fenvetra.ee.controller.importexport.model.util.TransformationUtils.HttpRequestActionResponseMatchCriteriaTransformer;
import com.fenvetra.ee.controller.importexport.model.util.TransformationUtils.HttpRequestActionResponseMatchCriteriaTransformerInverse;
import com.fenvetra.ee.controller.importexport.model.util.TransformationUtils.NameValuePairTransformer;
import com.fenvetra.ee.controller.importexport.model.util.TransformationUtils.NameValuePairTransformerInverse;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * The type arguments bind the generic base to the HTTP plan entity and to ConfigImportContext,
 * whose entity manager toEntity hands to the entity.
 */
public class HttpRequestActionPlanTemplate extends ActionPlanTemplate<HttpRequestActionPlanEntity, ConfigImportContext>
{
    /**
     * The scalar fields from here to maxFollowRedirects have no conversion code in this class. On
     * import they reach the DTO only through PropertyUtils.copyProperties, which matches by
     * property name, so renaming a getter/setter pair stops that value from being copied unless
     * the DTO has the same name.
     */
    private boolean oneRequestPerEvent;
    private int eventClampLimit;
    /**
     * Starts as the shared empty array so that toEntity can read .length when no setter was
     * called. The other array fields below follow the same rule, and a setter given null would
     * break that.
     */
    private NameValuePair[] defaultCustomProperties = NameValuePair.EMPTY_NAME_VALUE_PAIR_ARRAY;
    private HttpRequestActionMethod method; 
    private HttpRequestActionScheme scheme; 
    private String host; 
    private int port; 
    private String path; 
    private String query; 
    private HttpRequestActionCharset urlCharset; 
    private HttpRequestActionAuthType authType; 
    private String authUsername; 
    /**
     * Blanked by fromEntity on export. On import its value passes through getDecryptedAuthPassword
     * with the NONE scheme before it reaches the DTO.
     */
    private String authPassword; 
    private NameValuePair[] headers = NameValuePair.EMPTY_NAME_VALUE_PAIR_ARRAY;
    /**
     * Unlike the arrays, this field has no default value. toEntity reads it without a null check,
     * so a template being imported must carry a payload.
     */
    private HttpRequestActionPayloadTemplate payloadTemplate;
    private int connectTimeoutInMillis; 
    private int socketTimeoutInMillis; 
    private int maxFollowRedirects; 
    
    /**
     * The response criteria are kept in two lists, "any" and "none". In toEntity each list is
     * converted into a HttpRequestActionResponseMatchCriteria array sized to the same length.
     */
    private HttpRequestActionResponseMatchCriteriaTemplate[] responseMatchCriteriaAnyTemplate = new HttpRequestActionResponseMatchCriteriaTemplate[0];
    private HttpRequestActionResponseMatchCriteriaTemplate[] responseMatchCriteriaNoneTemplate = new HttpRequestActionResponseMatchCriteriaTemplate[0];
    
    /**
     * The test log level is copied onto the DTO by name, while the two test arrays below are
     * converted explicitly in toEntity.
     */
    private TemplateActionLogLevel testLogLevel; 
    private NameValuePair[] testPropertiesPairs = NameValuePair.EMPTY_NAME_VALUE_PAIR_ARRAY;
    private EventTypeCountPairTemplate[] eventTypeCountPairs = new EventTypeCountPairTemplate[0];

    public boolean isOneRequestPerEvent() {
		return oneRequestPerEvent;
	}
	public void setOneRequestPerEvent(boolean oneRequestPerEvent) {
		this.oneRequestPerEvent = oneRequestPerEvent;
	}
	public int getEventClampLimit() {
		return eventClampLimit;
	}
	public void setEventClampLimit(int eventClampLimit) {
		this.eventClampLimit = eventClampLimit;
	}
	public NameValuePair[] getDefaultCustomProperties() {
		return defaultCustomProperties;
	}
	public void setDefaultCustomProperties(NameValuePair[] defaultCustomProperties) {
		this.defaultCustomProperties = defaultCustomProperties;
	}
	public HttpRequestActionMethod getMethod() {
		return method;
	}
	public void setMethod(HttpRequestActionMethod method) {
		this.method = method;
	}
	public HttpRequestActionScheme getScheme() {
		return scheme;
	}
	public void setScheme(HttpRequestActionScheme scheme) {
		this.scheme = scheme;
	}
	public String getHost() {
		return host;
	}
	public void setHost(String host) {
		this.host = host;
	}
	public int getPort() {
		return port;
	}
	public void setPort(int port) {
		this.port = port;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getQuery() {
		return query;
	}
	public void setQuery(String query) {
		this.query = query;
	}
	public HttpRequestActionCharset getUrlCharset() {
		return urlCharset;
	}
	public void setUrlCharset(HttpRequestActionCharset urlCharset) {
		this.urlCharset = urlCharset;
	}
	public HttpRequestActionAuthType getAuthType() {
		return authType;
	}
	public void setAuthType(HttpRequestActionAuthType authType) {
		this.authType = authType;
	}
	public String getAuthUsername() {
		return authUsername;
	}
	public void setAuthUsername(String authUsername) {
		this.authUsername = authUsername;
	}
	public String getAuthPassword() {
		return authPassword;
	}
	public void setAuthPassword(String authPassword) {
		this.authPassword = authPassword;
	}
	public NameValuePair[] getHeaders() {
		return headers;
	}
	public void setHeaders(NameValuePair[] headers) {
		this.headers = headers;
	}
	public HttpRequestActionPayloadTemplate getPayloadTemplate() {
		return payloadTemplate;
	}
	public void setPayloadTemplate(HttpRequestActionPayloadTemplate payloadTemplate) {
		this.payloadTemplate = payloadTemplate;
	}
	public int getConnectTimeoutInMillis() {
		return connectTimeoutInMillis;
	}
	public void setConnectTimeoutInMillis(int connectTimeoutInMillis) {
		this.connectTimeoutInMillis = connectTimeoutInMillis;
	}
	public int getSocketTimeoutInMillis() {
		return socketTimeoutInMillis;
	}
	public void setSocketTimeoutInMillis(int socketTimeoutInMillis) {
		this.socketTimeoutInMillis = socketTimeoutInMillis;
	}
	public int getMaxFollowRedirects() {
		return maxFollowRedirects;
	}
	public void setMaxFollowRedirects(int maxFollowRedirects) {
		this.maxFollowRedirects = maxFollowRedirects;
	}
	public HttpRequestActionResponseMatchCriteriaTemplate[] getResponseMatchCriteriaAnyTemplate() {
		return responseMatchCriteriaAnyTemplate;
	}
	public void setResponseMatchCriteriaAnyTemplate(
			HttpRequestActionResponseMatchCriteriaTemplate[] responseMatchCriteriaAnyTemplate) {
		this.responseMatchCriteriaAnyTemplate = responseMatchCriteriaAnyTemplate;
	}
	public HttpRequestActionResponseMatchCriteriaTemplate[] getResponseMatchCriteriaNoneTemplate() {
		return responseMatchCriteriaNoneTemplate;
	}
	public void setResponseMatchCriteriaNoneTemplate(
			HttpRequestActionResponseMatchCriteriaTemplate[] responseMatchCriteriaNoneTemplate) {
		this.responseMatchCriteriaNoneTemplate = responseMatchCriteriaNoneTemplate;
	}
	public TemplateActionLogLevel getTestLogLevel() {
		return testLogLevel;
	}
	public void setTestLogLevel(TemplateActionLogLevel testLogLevel) {
		this.testLogLevel = testLogLevel;
	}
	public NameValuePair[] getTestPropertiesPairs() {
		return testPropertiesPairs;
	}
	public void setTestPropertiesPairs(NameValuePair[] testPropertiesPairs) {
		this.testPropertiesPairs = testPropertiesPairs;
	}
	public EventTypeCountPairTemplate[] getEventTypeCountPairs() {
		return eventTypeCountPairs;
	}
	public void setEventTypeCountPairs(EventTypeCountPairTemplate[] eventTypeCountPairs) {
		this.eventTypeCountPairs = eventTypeCountPairs;
	}

	/**
	 * Supplies the runtime class for the entity type parameter, because generics erase it.
	 */
	@Override
    protected Class<HttpRequestActionPlanEntity> getEntityClass() {
        return HttpRequestActionPlanEntity.class;
    }

	/**
	 * Export direction. It reads from the entity's DTO rather than from the entity itself, so the
	 * arrays and the payload arrive as API types that the inverse transformers turn into template
	 * types. Each transform receives the current field as its target argument.
	 */
	@Override
    public void fromEntity(HttpRequestActionPlanEntity entity) throws Exception
    {
		super.fromEntity(entity);
		
		HttpRequestActionPlan dto = entity.toDTO();
		defaultCustomProperties = transform(dto.getCustomPropertyDefaults(), this.defaultCustomProperties, new NameValuePairTransformerInverse());
		headers = transform(dto.getHeaderValues(), this.headers, new NameValuePairTransformerInverse());
		// Only the media type's name is kept, so toEntity has to look it up again by that name.
		// The DTO's payload and its content type are dereferenced directly, so both must be
		// present.
		payloadTemplate = new HttpRequestActionPayloadTemplate(dto.getPayload().getContentType().getName(), dto.getPayload().getCharset(), transform(dto.getPayload().getFormData(), NameValuePair.EMPTY_NAME_VALUE_PAIR_ARRAY, new NameValuePairTransformerInverse()), dto.getPayload().getPayload());
		responseMatchCriteriaAnyTemplate = transform(dto.getResponseMatchCriteriaAny(), this.responseMatchCriteriaAnyTemplate, new HttpRequestActionResponseMatchCriteriaTransformerInverse());
		responseMatchCriteriaNoneTemplate = transform(dto.getResponseMatchCriteriaNone(), this.responseMatchCriteriaNoneTemplate, new HttpRequestActionResponseMatchCriteriaTransformerInverse());
		testPropertiesPairs = transform(dto.getTestProperties(), this.testPropertiesPairs, new NameValuePairTransformerInverse());
		eventTypeCountPairs = transform(dto.getTestEvents(), this.eventTypeCountPairs, new EventTypeCountTransformerInverse());
		// This runs after every other step, so the blank value wins whatever the earlier steps
		// assigned.
		this.authPassword = ""; // the password is never exported
    }

	/**
	 * Import direction. It builds a fresh DTO and then a fresh entity, and it never modifies this
	 * template.
	 */
	@Override
	public HttpRequestActionPlanEntity toEntity(ConfigImportContext importContext) throws Exception {
		HttpRequestActionPlan actionPlan = new HttpRequestActionPlan();
		// Copies each readable template property that has a writable same-named DTO property.
		// Everything set below runs afterwards and replaces what this copy put there. It also
		// covers arrays whose DTO names differ (customPropertyDefaults, headerValues,
		// testProperties, testEvents) or whose element types need conversion.
		PropertyUtils.copyProperties(actionPlan, this);
		// The target array is sized from the source; for example, three default properties give a
		// new NameValuePair[3] for the transformer to fill.
		actionPlan.setCustomPropertyDefaults(transform(this.defaultCustomProperties, new NameValuePair[this.defaultCustomProperties.length], new NameValuePairTransformer()));
		actionPlan.setHeaderValues(transform(this.headers, new NameValuePair[this.headers.length], new NameValuePairTransformer()));
		
		// The manager is fetched from the static Guice injector holder on every call instead of
		// being held as a field.
		IAlertActionPlanManager alertActionPlanManager = GuiceEJBInjectorHolder.getInjector().getInstance(IAlertActionPlanManager.class);
		HttpRequestActionPayload payload = new HttpRequestActionPayload();
		// The media type is resolved by the name stored at export. An unknown name throws
		// ObjectNotFoundException carrying that name and stops this plan's conversion before any
		// entity is created.
		HttpRequestActionMediaType contentType = alertActionPlanManager.getHttpRequestActionMediaTypeByName(this.getPayloadTemplate().getHttpRequestActionMediaType());
		if (contentType != null) {
			payload.setContentType(contentType);
		}
		else {
			throw new ObjectNotFoundException("httpRequestActionMediaType " + this.getPayloadTemplate().getHttpRequestActionMediaType() + " not found");
		}
		payload.setCharset(this.payloadTemplate.getCharset());
		payload.setPayload(this.payloadTemplate.getPayload());
		// formDataPairs must not be null, because its length sizes the target array.
		payload.setFormData(transform(this.payloadTemplate.getFormDataPairs(), new NameValuePair[this.payloadTemplate.getFormDataPairs().length], new NameValuePairTransformer()));
		actionPlan.setPayload(payload);
		actionPlan.setResponseMatchCriteriaAny(transform(this.responseMatchCriteriaAnyTemplate, new HttpRequestActionResponseMatchCriteria[this.responseMatchCriteriaAnyTemplate.length], new HttpRequestActionResponseMatchCriteriaTransformer()));
		actionPlan.setResponseMatchCriteriaNone(transform(this.responseMatchCriteriaNoneTemplate, new HttpRequestActionResponseMatchCriteria[this.responseMatchCriteriaNoneTemplate.length], new HttpRequestActionResponseMatchCriteriaTransformer()));
		actionPlan.setTestProperties(transform(this.testPropertiesPairs, new NameValuePair[this.testPropertiesPairs.length], new NameValuePairTransformer()));
		actionPlan.setTestEvents(transform(this.eventTypeCountPairs, new EventTypeCountPair[this.eventTypeCountPairs.length], new EventTypeCountTransformer()));
		
        // This runs after copyProperties, so it replaces any password that copy set. A template
        // produced by fromEntity carries the blanked password, so re-importing it unchanged passes
        // that blank value through here.
        actionPlan.setAuthPassword(HttpRequestActionPlanEntity.getDecryptedAuthPassword(0L, this.getAuthPassword(), HttpRequestActionAuthEncScheme.NONE));
		
		HttpRequestActionPlanEntity entity = new HttpRequestActionPlanEntity();
		// The new entity is filled from the finished DTO, using the entity manager taken from the
		// import context.
		entity.fromDTO(actionPlan, importContext.getEntityManager());
		
		return entity;
	}

}
