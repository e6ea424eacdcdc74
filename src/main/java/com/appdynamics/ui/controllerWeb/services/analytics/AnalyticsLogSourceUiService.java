package com.appdynamics.ui.controllerWeb.services.analytics;

import com.appdynamics.analytics.client.common.exceptions.RestException;
import com.appdynamics.analytics.log.shared.dto.AutoRegexFieldExtractionConfiguration;
import com.appdynamics.analytics.log.shared.dto.FieldConfigType;
import com.appdynamics.analytics.log.shared.dto.FieldConfiguration;
import com.appdynamics.analytics.log.shared.dto.FieldExtractionConfiguration;
import com.appdynamics.analytics.log.shared.dto.FieldInfo;
import com.appdynamics.analytics.log.shared.dto.GrokFieldExtractionConfiguration;
import com.appdynamics.analytics.log.shared.dto.KeyValueExtractionConfiguration;
import com.appdynamics.analytics.log.shared.dto.LogCollectionType;
import com.appdynamics.analytics.log.shared.dto.LogSourceConfigurationDTO;
import com.appdynamics.analytics.log.shared.dto.ManualRegexFieldExtractionConfiguration;
import com.appdynamics.analytics.log.shared.dto.RenameConfiguration;
import com.appdynamics.analytics.log.shared.dynamic.DslConfiguration;
import com.appdynamics.analytics.log.shared.dynamic.DslConfigurationV2;
import com.appdynamics.analytics.log.shared.dynamic.GenericJobConfiguration;
import com.appdynamics.analytics.log.shared.field.FieldExtractor;
import com.appdynamics.analytics.log.shared.preview.PreviewLogLinesHelper;
import com.appdynamics.common.util.concurrent.TransientLocks;
import com.appdynamics.common.util.configuration.Reader;
import com.appdynamics.common.util.type.ValueType;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.util.AnalyticsLogSourceConfigUtil;
import com.appdynamics.ui.controllerWeb.util.LogSourceConfigurationUtil;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Multiset;
import com.google.common.collect.SetMultimap;
import com.google.common.util.concurrent.UncheckedExecutionException;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsAgentScopeDTO;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsAgentScopeInfoDTO;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsLogSourceConfigAgentScopeMappingDTO;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsLogSourceConfigDTO;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsLogSourceInfoDTO;
import com.fenvetra.ee.controller.api.dto.analytics.log.FlagStatusResponse;
import com.fenvetra.ee.controller.api.dto.analytics.log.JobFileImportRequest;
import com.fenvetra.ee.controller.api.dto.analytics.log.LogField;
import com.fenvetra.ee.controller.api.dto.analytics.log.PreviewLogLine;
import com.fenvetra.ee.controller.api.dto.analytics.log.PreviewLogLinesRequest;
import com.fenvetra.ee.controller.api.dto.analytics.log.PreviewLogLinesResponse;
import com.fenvetra.ee.controller.api.dto.analytics.log.ValueTypeDTO;
import com.fenvetra.ee.controller.api.dto.analytics.rest.RestErrorBody;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.ObjectAlreadyExistsException;
import com.fenvetra.ee.controller.api.exceptions.ObjectVersionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * JAX-RS resource mounted at analytics/logsources. Unless a method overrides it, each method reads
 * and writes JSON.
 */
@Path("analytics/logsources")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
@UiCodeGen
public class AnalyticsLogSourceUiService extends AAnalyticsUiService {

	/**
	 * Shared Bean Validation validator built once from the default factory. It is used only by the
	 * private validateLogSourceConfiguration to collect constraint violations.
	 */
	private static final Validator VALIDATOR = Validation.buildDefaultValidatorFactory().getValidator();
	/**
	 * Used only to turn the sorted violation map into the JSON string sent as the error message,
	 * for example {"Grok":["may not be null"]}.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper();
	
	/**
	 * Upper bound on the number of accounts whose existing config fields are cached at once.
	 */
	private static final long CONFIG_FIELDS_CACHE_SIZE = 1000;
	/**
	 * A cached account entry is dropped after 30 minutes without a read, so stale field sets also
	 * age out when no write invalidates them.
	 */
	private static final long CONFIG_FIELDS_CACHE_EXPIRE_AFTER_ACCESS_MINS = 30;
	
	/**
	 * Suffixes stripped from a violating bean's class name when violations are grouped. Order
	 * matters because the first match wins: "Configuration" is tested before "DTO".
	 */
	private static final List<String> SUFFIXES = new ArrayList<String>() {{ add("Configuration"); add("DTO"); }};
	/**
	 * Compared case-insensitively, so "EventTimestamp" is exempt from the type-conflict check as
	 * well.
	 */
	private static final String EVENT_TIMESTAMP = "eventTimestamp";
	
	/* Existing log source configuration fields, cached per account name. */
	private final LoadingCache<String, SetMultimap<String, ValueType>> CONFIG_FIELDS_CACHE = CacheBuilder.newBuilder()
			.maximumSize(CONFIG_FIELDS_CACHE_SIZE)
			.expireAfterAccess(CONFIG_FIELDS_CACHE_EXPIRE_AFTER_ACCESS_MINS, TimeUnit.MINUTES)
			.build(new CacheLoader<String, SetMultimap<String, ValueType>>() {
				// The loader ignores its key and rebuilds the field set from every configuration
				// that getAllLogSourceConfig returns. The union of fields and types is then cached
				// under the account name passed to get or invalidate.
				@Override
				public SetMultimap<String, ValueType> load(String account) throws ServerException {
					return getExistingConfigFields();
				}
			});
	
	/* This is used to serialize log source configuration writes and the following cache invalidation for a given account. */
	private static final TransientLocks<String> CONFIG_WRITE_LOCKS = new TransientLocks<>();
	
	/* Error codes */
	public static final String INVALID_CONSTRAINT_VIOLATIONS = "Invalid.ConstraintViolations";
	/**
	 * Used for a missing scope-mapping body, create and update conflicts, failures in the
	 * validateSourceConfig endpoint, duplicate or non-string mask fields, and a null
	 * extract-fields body.
	 */
	public static final String INVALID_LOG_SOURCE_CONFIGURATION = "Invalid.LogSourceConfiguration";
	public static final String INVALID_CASE_INCONSISTENT_FIELDS = "Invalid.CaseInconsistentFields";
	public static final String INVALID_TYPE_INCONSISTENT_FIELDS = "Invalid.TypeInconsistentFields";
	public static final String INVALID_PREVIEW_CONSTRAINT_VIOLATIONS = "Invalid.PreviewConstraintViolations";
	public static final String INVALID_JOB_FILE_CONSTRAINT_VIOLATIONS = "Invalid.JobFileConstraintViolations";
	
	/**
	 * Returns every stored configuration unchanged from the config manager. A ServerException
	 * becomes a bare 500 with no error body.
	 */
	@GET
	@Path("/")
	public AnalyticsLogSourceConfigDTO[] getAllLogSourceConfigurations() throws ServerException {

		try {
			final AnalyticsLogSourceConfigDTO[] logSourceConfigDTOs = getUIServiceLocator().getAnalyticsLogSourceConfigManager().getAllLogSourceConfig();
			return logSourceConfigDTOs;
		} catch (ServerException e) {
			throw new WebApplicationException(e, Response.status(Response.Status.INTERNAL_SERVER_ERROR).build());
		}

	}
	
	/**
	 * Filters every stored configuration by sourceType with exact, case-sensitive String.equals.
	 * An unknown type yields an empty list, not an error.
	 */
	@GET
	@Path("/sourceConfig/{sourceType}")
	public List<AnalyticsLogSourceConfigDTO> getLogSourceConfigsBySourceType(@PathParam("sourceType") String sourceType) throws ServerException {
		List<AnalyticsLogSourceConfigDTO> filteredLogSourceConfigs = new ArrayList<>();
		try {
			final AnalyticsLogSourceConfigDTO[] logSourceConfigDTOs = getUIServiceLocator().getAnalyticsLogSourceConfigManager().getAllLogSourceConfig();
			for (AnalyticsLogSourceConfigDTO logSourceConfig : logSourceConfigDTOs) {
				if (logSourceConfig.getSourceType().equals(sourceType)) {
					filteredLogSourceConfigs.add(logSourceConfig);
				}
			}
			return filteredLogSourceConfigs;
		} catch (ServerException e) {
			throw new WebApplicationException(e, Response.status(Response.Status.INTERNAL_SERVER_ERROR).build());
		}

	}

	/**
	 * Returns the identifier records from the config manager. Any ServerException becomes a 500.
	 */
	@GET
	@Path("/ids")
	public AnalyticsLogSourceInfoDTO[] getLogSourceConfigurationIds() throws ServerException {
		try {
			final AnalyticsLogSourceInfoDTO[] logSourceIdentifiers = getUIServiceLocator().getAnalyticsLogSourceConfigManager().getLogSourceConfigIds();
			return logSourceIdentifiers;
		} catch (ServerException e) {
			throw new WebApplicationException(e, Response.status(Response.Status.INTERNAL_SERVER_ERROR).build());
		}

	}

	/**
	 * Lists the template names. Unlike most endpoints here, any Exception, not just
	 * ServerException, is mapped to a 500.
	 */
	@GET
	@Path("/templates")
	public String[] getLogSourceConfigurationTemplates() throws ServerException {
		final String[] logSourceTypeTemplates;
		try {
			logSourceTypeTemplates = getUIServiceLocator().getAnalyticsLogSourceConfigManager().getLogSourceConfigTemplateNames();
			return logSourceTypeTemplates;
		} catch (Exception e) {
			throw new WebApplicationException(e, Response.status(Response.Status.INTERNAL_SERVER_ERROR).build());
		}

	}


	/**
	 * Fetches the template for one source type. Any exception, including one for an unknown type,
	 * becomes a 500 without a body.
	 */
	@GET
	@Path("/templates/{sourceType}")
	public AnalyticsLogSourceConfigDTO getLogSourceConfigurationTemplate(@PathParam("sourceType") String sourceType) {

		final AnalyticsLogSourceConfigDTO logSourceConfigDTO;
		try {
			logSourceConfigDTO = getUIServiceLocator().getAnalyticsLogSourceConfigManager().getLogSourceConfigTemplate(sourceType);
			return logSourceConfigDTO;
		} catch (Exception e) {
			throw new WebApplicationException(e, Response.status(Response.Status.INTERNAL_SERVER_ERROR).build());
		}
	}

	/**
	 * Loads one configuration by its numeric id. What comes back for a missing id depends on the
	 * manager; only a ServerException is translated here.
	 */
	@GET
	@Path("/{logSourceId}")
	public AnalyticsLogSourceConfigDTO getLogSourceConfiguration(@PathParam("logSourceId") long logSourceId) {

		try {
			final AnalyticsLogSourceConfigDTO logSourceConfigDTO = getUIServiceLocator().getAnalyticsLogSourceConfigManager().getLogSourceConfig(logSourceId);
			return logSourceConfigDTO;
		} catch (ServerException e) {
			throw new WebApplicationException(e, Response.status(Response.Status.INTERNAL_SERVER_ERROR).build());
		}
	}

	/**
	 * Returns the scope info records bound to the given log source through the agent scope
	 * manager.
	 */
	@GET
	@Path("/{logSourceId}/scopes")
	public AnalyticsAgentScopeInfoDTO[] getAgentScopesForLsc(@PathParam("logSourceId") long logSourceId) {
		try {
			final AnalyticsAgentScopeInfoDTO[] agentScopes = getUIServiceLocator().getAnalyticsAgentScopeManager().getAgentScopeInfosForLsc(logSourceId);
			return agentScopes;
		} catch (ServerException e) {
			throw new WebApplicationException(e, Response.status(Response.Status.INTERNAL_SERVER_ERROR).build());
		}
	}

	/**
	 * Like getAgentScopesForLsc, but returns full scope configurations from
	 * getAgentScopeConfigsForLsc.
	 */
	@GET
	@Path("/{logSourceId}/scopeAgents")
	public AnalyticsAgentScopeDTO[] getScopesAndAgentsForLsc(@PathParam("logSourceId") long logSourceId) {
		try {
			final AnalyticsAgentScopeDTO[] agentScopes = getUIServiceLocator().getAnalyticsAgentScopeManager().getAgentScopeConfigsForLsc(logSourceId);
			return agentScopes;
		} catch (ServerException e) {
			throw new WebApplicationException(e, Response.status(Response.Status.INTERNAL_SERVER_ERROR).build());
		}
	}

	/**
	 * Replaces the scope list of a log source with the ids in the body, then refreshes the agent
	 * manager cache so the new mapping is visible to agent-facing code.
	 */
	@PUT
	@Path("/{logSourceId}/scopes")
	public void updateLscAgentScopeMappings(@PathParam("logSourceId") long logSourceId, AnalyticsLogSourceConfigAgentScopeMappingDTO scopeMappingDTO) {
		// A missing body is rejected with 400 before any manager call, so nothing is updated.
		if (scopeMappingDTO == null) {
			final String errorMessage = "The request body was not provided";
			final Response response = getBadRequestResponse(INVALID_LOG_SOURCE_CONFIGURATION, errorMessage, Response.Status.BAD_REQUEST);
			throw new WebApplicationException(response);
		}

		try {
			getUIServiceLocator().getAnalyticsAgentScopeManager().updateAgentScopeListInLSC(logSourceId, scopeMappingDTO.getAgentScopeIds());
			// Runs only after the update succeeded. If updateAgentScopeListInLSC throws, the cache
			// is not refreshed.
			getUIServiceLocator().getAnalyticsAgentManager().refreshCache();
		} catch (ServerException e) {
			throw new WebApplicationException(e, Response.status(Response.Status.INTERNAL_SERVER_ERROR).build());
		}
	}

	/**
	 * Creates a configuration. The whole validate, create and invalidate sequence runs under the
	 * account's write lock. Without the lock, two concurrent creates could each validate against
	 * the same cached fields and together store fields that conflict in case or type.
	 */
	@POST
	@Path("/")
	public AnalyticsLogSourceConfigDTO createLogSourceConfiguration(final AnalyticsLogSourceConfigDTO logSourceConfigDTO) {
		final String accountName = getCurrentAccountName();
		return CONFIG_WRITE_LOCKS.lockAndPerform(accountName, new Callable<AnalyticsLogSourceConfigDTO>() {
			@Override
			public AnalyticsLogSourceConfigDTO call() throws Exception {
				// Validation runs inside the lock, so it reads the field set left by any previous
				// write for this account. It throws WebApplicationException with a 400 before the
				// manager is touched.
				validateLogSourceConfiguration(logSourceConfigDTO);
				final AnalyticsLogSourceConfigDTO resultLogSourceConfigDTO;
				try {
					resultLogSourceConfigDTO = getUIServiceLocator().getAnalyticsLogSourceConfigManager().create(logSourceConfigDTO);
				} catch (ObjectAlreadyExistsException e) {
					Response response = getBadRequestResponse(INVALID_LOG_SOURCE_CONFIGURATION, e.getMessage(), Response.Status.CONFLICT);
					throw new WebApplicationException(response);
				} catch (ServerException e) {
					throw new WebApplicationException(e, Response.status(Response.Status.INTERNAL_SERVER_ERROR).build());
				}
				
				// Drops the cached field set only after a successful create. The next validation
				// then reloads fields that include this configuration. An exception above skips
				// this step and leaves the cache as it was.
				CONFIG_FIELDS_CACHE.invalidate(accountName);
				
				return resultLogSourceConfigDTO;
			}
		});
	}
	
	/**
	 * Converts an uploaded job file into a configuration DTO without saving it. The DTO is stamped
	 * with the file name as its import source.
	 */
	@POST
	@Path("/convertJobFile")
	public AnalyticsLogSourceConfigDTO convertJobFileToLogSourceConfiguration(final JobFileImportRequest jobFile) {
		// Extension check on the name only. "app.yml" and "app.job" pass, "app.yaml" is rejected
		// with 400 before the content is parsed.
		if (!jobFile.getJobFileName().endsWith(".job") && !jobFile.getJobFileName().endsWith(".yml")) {
			final String errorMessage = "The imported file was not a valid job file. Only files ending in .job or .yml are supported.";
			final Response response = getBadRequestResponse(INVALID_JOB_FILE_CONSTRAINT_VIOLATIONS, errorMessage, Response.Status.BAD_REQUEST);
			throw new WebApplicationException(response);
		}
		try {
			// First pass reads the YAML only as the generic type, to learn the version. The
			// content is then parsed a second time into the class for that version.
			final GenericJobConfiguration generic = Reader.DEFAULT_YAML_MAPPER.readValue(jobFile.getJobFileContent(), GenericJobConfiguration.class);
			final AnalyticsLogSourceConfigDTO logSourceConfigDTO;
			switch (generic.getVersion()) {
			case 1:
				DslConfiguration configV1 = Reader.DEFAULT_YAML_MAPPER.readValue(jobFile.getJobFileContent(), DslConfiguration.class);
				// Reader.validate checks the parsed version-1 configuration before conversion, so
				// an invalid job file fails here and not inside the converter.
				Reader.validate(configV1);
				logSourceConfigDTO = AnalyticsLogSourceConfigUtil.convertJobConfigurationToLogSourceConfigurationV1(configV1);
				break;
			case 2:
				DslConfigurationV2 configV2 = Reader.DEFAULT_YAML_MAPPER.readValue(jobFile.getJobFileContent(), DslConfigurationV2.class);
				Reader.validate(configV2);
				logSourceConfigDTO = AnalyticsLogSourceConfigUtil.convertJobConfigurationToLogSourceConfigurationV2(configV2);
				break;
			// Any version other than 1 or 2, for example 3, ends in a 400 whose cause names the
			// version found. This WebApplicationException is not caught by the IOException handler
			// below.
			default:
				throw new WebApplicationException(
						new Throwable("The current job configuration version is [" + generic.getVersion() + "] but the supported versions are [1] or [2]"),
						Response.status(Response.Status.BAD_REQUEST).build());
			}
			logSourceConfigDTO.setImportedFromSourceId(jobFile.getJobFileName());
			return logSourceConfigDTO;
		} catch (IOException e) {
			throw new WebApplicationException(e, Response.status(Response.Status.BAD_REQUEST).build());
		}
	}

	/**
	 * Updates a configuration. It follows the same locked validate, write and invalidate sequence
	 * as create. The path id is not passed to the manager; the update uses whatever identity the
	 * body carries.
	 */
	@POST
	@Path("/{logSourceId}")
	public AnalyticsLogSourceConfigDTO updateLogSourceConfiguration(@PathParam("logSourceId") long logSourceId, final AnalyticsLogSourceConfigDTO logSourceConfigDTO) {
		final String accountName = getCurrentAccountName();
		return CONFIG_WRITE_LOCKS.lockAndPerform(accountName, new Callable<AnalyticsLogSourceConfigDTO>() {
			@Override
			public AnalyticsLogSourceConfigDTO call() throws Exception {
				validateLogSourceConfiguration(logSourceConfigDTO);
				final AnalyticsLogSourceConfigDTO resultLogSourceConfigDTO;
				try {
					resultLogSourceConfigDTO = getUIServiceLocator().getAnalyticsLogSourceConfigManager().update(logSourceConfigDTO);
				} catch (ObjectAlreadyExistsException e) {
					Response response = getBadRequestResponse(INVALID_LOG_SOURCE_CONFIGURATION, e.getMessage(), Response.Status.CONFLICT);
					throw new WebApplicationException(response);
				} catch (ObjectVersionException e) {
					Response response = getBadRequestResponse(INVALID_LOG_SOURCE_CONFIGURATION, e.getMessage(), Response.Status.CONFLICT);
					throw new WebApplicationException(response);
				} catch (ServerException e) {
					throw new WebApplicationException(e, Response.status(Response.Status.INTERNAL_SERVER_ERROR).build());
				}
				
				// Invalidated only after a successful update, so the next validation for this
				// account reloads fields that include the updated configuration.
				CONFIG_FIELDS_CACHE.invalidate(accountName);
				
				return resultLogSourceConfigDTO;
			}
		});
	}
	

	/**
	 * Deletes by id. The cache is invalidated after the delete, so a reload cannot see the removed
	 * configuration, and then the agent manager cache is refreshed.
	 */
	@DELETE
	@Path("/{logSourceId}")
	public void deleteLogSourceConfiguration(@PathParam("logSourceId") long logSourceId) {
		try {
			getUIServiceLocator().getAnalyticsLogSourceConfigManager().delete(logSourceId);
			CONFIG_FIELDS_CACHE.invalidate(getCurrentAccountName());
			getUIServiceLocator().getAnalyticsAgentManager().refreshCache();
		} catch (ServerException e) {
			throw new WebApplicationException(e, Response.status(Response.Status.INTERNAL_SERVER_ERROR).build());
		}
	}

	/**
	 * Reports the account property DISABLE_ALL_LOCAL_LOG_SOURCES. The status defaults to false,
	 * and it stays false when the property is absent.
	 */
	@GET
	@Path("/flags/localcollection")
	public FlagStatusResponse getLocalCollectionDisabledFlag() {
		FlagStatusResponse flagStatusResponse = new FlagStatusResponse();
		flagStatusResponse.setFlagStatus(false);
		try {
			final String disableAllLocalSourcesValue = getUIServiceLocator().getAccountConfigurationManager().getPropertyValue("DISABLE_ALL_LOCAL_LOG_SOURCES");
			if (disableAllLocalSourcesValue != null) {
				// Boolean.parseBoolean yields true only for "true" in any case. Any other stored
				// value, such as "yes" or "1", reads as false.
				flagStatusResponse.setFlagStatus(Boolean.parseBoolean(disableAllLocalSourcesValue));
			}
		} catch (ServerException e) {
			throw new WebApplicationException(e, Response.status(Response.Status.INTERNAL_SERVER_ERROR).build());
		}
		return flagStatusResponse;
	}

	/**
	 * Writes the flag as the string "true" or "false", which the getter reads back with
	 * parseBoolean.
	 */
	@PUT
	@Path("/flags/localcollection")
	public void setLocalCollectionDisabledFlag(@QueryParam("disabled") Boolean disable) {
		try {
			NameValuePair nameValuePair = new NameValuePair("DISABLE_ALL_LOCAL_LOG_SOURCES",
					Boolean.toString(disable));
			try {
				// Tries to add the property first. The manager signals an existing property with
				// IllegalObjectStateException, and the update in the handler takes over.
				getUIServiceLocator().getAccountConfigurationManager().
						addConfigurationProperty(nameValuePair);
			} catch (IllegalObjectStateException ex) {
				// if a config property already exists
				getUIServiceLocator().getAccountConfigurationManager().
						updateConfigurationProperty(nameValuePair);
			}
		} catch (ServerException e) {
			throw new WebApplicationException(e, Response.status(Response.Status.INTERNAL_SERVER_ERROR).build());
		}
	}

	/**
	 * Runs sample lines through a configuration without saving it. The configuration is converted
	 * and validated first, then each processed line is returned as a map of field name to string
	 * value, along with the set of headers.
	 */
	@POST
	@Path("preview")
	public PreviewLogLinesResponse previewLogLinesWithLogSourceConfiguration(PreviewLogLinesRequest previewLogLinesRequest) {
		PreviewLogLinesResponse previewLogLinesResponse = new PreviewLogLinesResponse();
		try {
			LogSourceConfigurationDTO logSourceConfigurationDTO =
					LogSourceConfigurationUtil.convertLogSourceConfigurationDTO
							(previewLogLinesRequest.getAnalyticsLogSourceConfigDTO());
			// The full validation chain runs here too, including the cache and schema lookups. An
			// invalid configuration therefore fails the preview with the same error it would get
			// on save.
			validateLogSourceConfiguration(logSourceConfigurationDTO);
			List<Map<String, Object>> processedMessages = PreviewLogLinesHelper.preview(logSourceConfigurationDTO, Lists.newArrayList(previewLogLinesRequest.getMessages()));

			Map<String, String> colHeader = new HashMap<>();
			List<PreviewLogLine> previewLogLines = new ArrayList<>();
			for (Map<String, Object> message : processedMessages) {
				Map<String, String> fieldsMap = new HashMap<>();
				for (Map.Entry<String, Object> keyValue : message.entrySet()) {
					// Every value is stored through toString, so numbers and dates reach the
					// client as text.
					fieldsMap.put(keyValue.getKey(), keyValue.getValue().toString());
					colHeader.put(keyValue.getKey(), keyValue.getValue().toString());
				}
				PreviewLogLine previewLogLine = new PreviewLogLine();
				previewLogLine.setFieldsMap(fieldsMap);
				previewLogLines.add(previewLogLine);
			}
			previewLogLinesResponse.setFieldHeaders(colHeader);
			previewLogLinesResponse.setLogLines(previewLogLines.toArray(new PreviewLogLine[previewLogLines.size()]));
			return previewLogLinesResponse;
		} catch (WebApplicationException e) {
			// If any WebApplicationException is thrown, propagate it up to reach the client
			throw new WebApplicationException(e.getResponse());
		} catch (Exception e) {
			// Any other failure during conversion or preview processing becomes a 400 with
			// INVALID_PREVIEW_CONSTRAINT_VIOLATIONS and the exception message.
			final Response response = getBadRequestResponse(INVALID_PREVIEW_CONSTRAINT_VIOLATIONS, e.getMessage(), Response.Status.BAD_REQUEST);
			throw new WebApplicationException(response);
		}
	}


	/**
	 * Exposes the whole validation chain as an endpoint, and create and update call it as well.
	 * Validation WebApplicationExceptions are rethrown carrying only their response. Any other
	 * failure, for example in conversion, becomes a 400 with INVALID_LOG_SOURCE_CONFIGURATION.
	 */
	@POST
	@Path("validateSourceConfig")
	public void validateLogSourceConfiguration(AnalyticsLogSourceConfigDTO analyticsLogSourceConfigDTO) {

		try {
			LogSourceConfigurationDTO logSourceConfigurationDTO =
					LogSourceConfigurationUtil.convertLogSourceConfigurationDTO
							(analyticsLogSourceConfigDTO);
			validateLogSourceConfiguration(logSourceConfigurationDTO);
		} catch (WebApplicationException e) {
			// If any WebApplicationException is thrown, propagate it up to reach the client
			throw new WebApplicationException(e.getResponse());
		} catch (Exception e) {
			final Response response = getBadRequestResponse(INVALID_LOG_SOURCE_CONFIGURATION, e.getMessage(), Response.Status.BAD_REQUEST);
			throw new WebApplicationException(response);
		}
	}


	/**
	 * Order matters: bean constraint violations are reported first. Only a configuration without
	 * violations reaches the duplicate and mask checks, and then the case and type checks against
	 * existing fields.
	 */
	private void validateLogSourceConfiguration(LogSourceConfigurationDTO logSourceConfigurationDTO) {

		final Set<ConstraintViolation<LogSourceConfigurationDTO>> constraintViolations = VALIDATOR.validate(logSourceConfigurationDTO);
		if (CollectionUtils.isNotEmpty(constraintViolations)) {
			// The TreeMap and the TreeSets give a stable, sorted JSON message with each distinct
			// message listed once per configuration name.
			Map<String, Set<String>> violationMap = new TreeMap<>();

			for (ConstraintViolation<?> violation : constraintViolations) {
				// Append the name of the class with *Configuration or *DTO removed.
				String clazz = violation.getLeafBean().getClass().getSimpleName();
				// Strips the first matching suffix. "GrokFieldExtractionConfiguration" groups
				// under "GrokFieldExtraction", "FileConfigurationDTO" under "FileConfiguration",
				// and a name with neither suffix is kept as is.
				String configurationName = clazz;
				for (String suffix : SUFFIXES) {
					if (clazz.endsWith(suffix)) {
						configurationName = clazz.substring(0, clazz.length() - suffix.length());
						break;
					}
				}
				Set<String> errorMessages = violationMap.get(configurationName);
				if (errorMessages == null) {
					errorMessages = new TreeSet<>();
					violationMap.put(configurationName, errorMessages);
				}
				errorMessages.add(violation.getMessage());
			}
			try {
				final String errorMessage = MAPPER.writeValueAsString(violationMap);
				final Response response = getBadRequestResponse(INVALID_CONSTRAINT_VIOLATIONS, errorMessage, Response.Status.BAD_REQUEST);
				throw new WebApplicationException(response);
			} catch (JsonProcessingException e) {
				// If the violation map cannot be serialized, only the stack trace is printed and
				// execution continues to the consistency checks below.
				e.printStackTrace();
			}
		}

		validateConfigurationObjectLevelConsistency(logSourceConfigurationDTO);
		validateFieldCaseAndTypeConsistency(logSourceConfigurationDTO);
	}

	/**
	 * Builds a response with the given status and a RestErrorBody carrying the same numeric
	 * status, an error code and a message. Despite the name, it is also used for 409 responses.
	 */
	private static Response getBadRequestResponse(String code, String message, Response.Status status) {
		final RestErrorBody restErrorBody = new RestErrorBody();
		restErrorBody.setStatusCode(status.getStatusCode());
		restErrorBody.setCode(code);
		restErrorBody.setMessage(message);
		return Response.status(status).entity(restErrorBody).build();
	}

	/**
	 * Lists the fields that a configuration would produce. Each field type is mapped to the
	 * same-named ValueTypeDTO constant.
	 */
	@POST
	@Path("extract-fields")
	public List<LogField> extractFields(AnalyticsLogSourceConfigDTO analyticsLogSourceConfigDTO) {
		if (analyticsLogSourceConfigDTO == null) {
			final String errorMessage = "The log source configuration was null";
			final Response response = getBadRequestResponse(INVALID_LOG_SOURCE_CONFIGURATION, errorMessage, Response.Status.BAD_REQUEST);
			throw new WebApplicationException(response);
		}

		// Conversion happens outside the try below, so an exception thrown here is not mapped to
		// 400 by this method.
		final LogSourceConfigurationDTO logSourceConfiguration = LogSourceConfigurationUtil.convertLogSourceConfigurationDTO(analyticsLogSourceConfigDTO);
		
		final Set<FieldInfo> fields;
		try {
			fields = FieldExtractor.extractFields(logSourceConfiguration);
		} catch (Exception e) {
			final Response response = getBadRequestResponse(INVALID_CONSTRAINT_VIOLATIONS, e.getMessage(), Response.Status.BAD_REQUEST);
			throw new WebApplicationException(response);
		}
		final List<LogField> logFields = new ArrayList<>(fields.size());
		for (FieldInfo field : fields) {
			final ValueType valueType = field.getType();
			ValueTypeDTO valueTypeDTO;
			try {
				// A missing type maps to UNKNOWN. A type whose name has no ValueTypeDTO constant
				// makes valueOf throw, which the catch below turns into UNKNOWN with a warning.
				valueTypeDTO = valueType == null ? ValueTypeDTO.UNKNOWN : ValueTypeDTO.valueOf(valueType.name());
			} catch (IllegalArgumentException e) {
				LOGGER.log(Level.WARNING, String.format("Failed to convert ValueType enum [%s] to a ValueTypeDTO enum", valueType), e);
				valueTypeDTO = ValueTypeDTO.UNKNOWN;
			}
			final LogField logField = new LogField(field.getFieldName(), valueTypeDTO);
			logFields.add(logField);
		}
		return logFields;
	}

	/**
	 * Validate a {@link LogSourceConfigurationDTO} for duplicate fields and for masks on non-string fields.
	 * @throws WebApplicationException if the log source configuration is invalid
	 */
	@VisibleForTesting
	void validateConfigurationObjectLevelConsistency(LogSourceConfigurationDTO logSourceConfiguration) {
		// Both name sets compare case-insensitively, so "Host" and "host" count as the same field
		// when duplicates are detected.
		final Set<String> allFields = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
		final Set<String> grokFields = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
		// Scratch set that each step clears and refills with the fields of one configuration. It
		// carries no state between configurations.
		final Set<FieldInfo> configFields = new HashSet<>();
		final Set<String> nonMaskableTypes = new HashSet<>();
		final Set<String> invalidMaskFields = new HashSet<>();
		final List<String> duplicateFields = new ArrayList<>();
		final List<FieldInfo> grokDuplicateFields = new ArrayList<>();
		// Order matters. File fields are registered first, then extraction fields, then renames
		// and added fields. Type conversions from extractors and conversion configs must reach
		// nonMaskableTypes before the mask entries are checked.
		validateFileCollectionType(logSourceConfiguration, configFields, allFields, duplicateFields);
		validateFieldExtractionConfigurations(logSourceConfiguration, configFields, grokFields,
				grokDuplicateFields, nonMaskableTypes, allFields, duplicateFields);
		validateFieldConfigurations(logSourceConfiguration, configFields, allFields,
				duplicateFields, nonMaskableTypes, invalidMaskFields);
		// All duplicates across the steps are reported together in one 400, and this check comes
		// before the mask check.
		if(!duplicateFields.isEmpty()){
			String errorMessage =
					String.format("Attempt has been made to add duplicate fields %s", duplicateFields);
			final Response response = getBadRequestResponse(INVALID_LOG_SOURCE_CONFIGURATION, errorMessage,
					Response.Status.BAD_REQUEST);
			throw new WebApplicationException(response);
		}

		if (!invalidMaskFields.isEmpty()) {
			String errorMessage =
					String.format("Attempt has been made to mask %s which is not of type STRING", invalidMaskFields);
			final Response response = getBadRequestResponse(INVALID_LOG_SOURCE_CONFIGURATION, errorMessage,
					Response.Status.BAD_REQUEST);
			throw new WebApplicationException(response);
		}
	}

	/**
	 * Only FILE collection contributes fields from the file configuration. Other collection types
	 * add nothing at this step.
	 */
	private void validateFileCollectionType(LogSourceConfigurationDTO logSourceConfiguration,
											Set<FieldInfo> configFields, Set<String> allFields,
											List<String> duplicateFields) {
		final LogCollectionType collectionType = logSourceConfiguration.getCollectionType();
		if (collectionType == LogCollectionType.FILE) {
			FieldExtractor.addFieldsFromFileConfig(logSourceConfiguration.getFileConfigurationDTO(), configFields);
			addDuplicateFieldsInConfiguration(allFields, configFields, duplicateFields);

		}
	}

	private void validateFieldConfigurations(LogSourceConfigurationDTO logSourceConfiguration,
											 Set<FieldInfo> configFields, Set<String> allFields,
											 List<String> duplicateFields, Set<String> nonMaskableTypes,
											 Set<String> invalidMaskFields) {
		// Visits the field configurations in list order. A mask is flagged only when a type
		// conversion listed earlier, or an extractor, has already marked its field as non-string.
		if (logSourceConfiguration.getFieldConfigurations() != null) {
			for (FieldConfiguration config : logSourceConfiguration.getFieldConfigurations()) {
				configFields.clear();
				switch (config.getFieldConfigType()) {
					case MASK:
						// Only the first field name of the mask is looked up. If that name is
						// non-maskable, every name of this mask is reported.
						if (nonMaskableTypes.contains(config.getFieldNames().get(0))) {
							invalidMaskFields.addAll(config.getFieldNames());
						}
						break;
					case TYPE_CONVERSION:
						checkForInvalidMaskTypes(config, nonMaskableTypes);
						break;
					// A rename registers only its new field name, and an add registers all of its
					// field names. Either one is a duplicate if the name, ignoring case, was
					// already seen.
					case RENAME:
						validateDuplicateFieldConfigurations(config, allFields, duplicateFields);
						break;
					case ADD:
						validateDuplicateFieldConfigurations(config, allFields, duplicateFields);
						break;
				}
			}
		}
	}

	private void validateFieldExtractionConfigurations(LogSourceConfigurationDTO logSourceConfiguration,
													   Set<FieldInfo> configFields, Set<String> grokFields,
													   List<FieldInfo> grokDuplicateFields,
													   Set<String> nonMaskableTypes, Set<String> allFields,
													   List<String> duplicateFields) {
		// Each extractor's fields are compared against all fields registered so far, ignoring
		// case. Two extractors both producing "status" give a duplicate, unless both are GROK and
		// the grok step removed the repeat.
		if (logSourceConfiguration.getExtractionConfigurations() != null) {
			for (FieldExtractionConfiguration config : logSourceConfiguration.getExtractionConfigurations()) {
				configFields.clear();
				switch (config.getFieldConfigType()) {
					case GROK:
						// The downcast relies on the GROK config type always being carried by a
						// GrokFieldExtractionConfiguration. The same pairing holds for the three
						// cases below.
						FieldExtractor.addFieldsFromGrokConfig((GrokFieldExtractionConfiguration) config, configFields);
						removeValidGrokDuplicates(configFields, grokFields, grokDuplicateFields);
						checkForInvalidMaskTypes(config, nonMaskableTypes);
						break;
					case KEYVALUE:
						FieldExtractor.addFieldsFromKeyValueConfig((KeyValueExtractionConfiguration) config, configFields);
						checkForInvalidMaskTypes(config, nonMaskableTypes);
						break;
					case AUTOREGEX:
						FieldExtractor.addFieldsFromAutoRegexConfig((AutoRegexFieldExtractionConfiguration) config, configFields);
						checkForInvalidMaskTypes(config, nonMaskableTypes);
						break;
					case MANUALREGEX:
						FieldExtractor.addFieldsFromManualRegexConfig((ManualRegexFieldExtractionConfiguration) config, configFields);
						checkForInvalidMaskTypes(config, nonMaskableTypes);
						break;
					default:
						break;
				}
				// Runs for every extraction config, including types handled by default, whose
				// field set stays empty after the clear.
				addDuplicateFieldsInConfiguration(allFields, configFields, duplicateFields);
			}
		}
	}

	/**
	 * Records each field whose declared type is neither STRING nor UNKNOWN. A LONG field "bytes"
	 * lands here, and a later mask on "bytes" is then rejected.
	 */
	private void checkForInvalidMaskTypes(FieldConfiguration config, Set<String> nonMaskableTypes) {
		for (FieldInfo field : config.getFieldInfos()) {
			if (field.getType() != ValueType.STRING && field.getType() != ValueType.UNKNOWN) {
				nonMaskableTypes.add(field.getFieldName());
			}
		}
	}

	// Records the fields of a configuration that were already defined by an earlier configuration
	private void addDuplicateFieldsInConfiguration(Set<String> allFields, Set<FieldInfo> configFields,
												   List<String> duplicateFields) {
		for (FieldInfo configField : configFields) {
			// Null entries and null names are skipped, not counted. Set.add returning false is
			// what marks a name that an earlier configuration already defined.
			if (configField != null && configField.getFieldName() != null) {
				if (!allFields.add(configField.getFieldName())) {
					duplicateFields.add(configField.getFieldName());
				}
			}
		}
	}

	/**
	 * Registers the names this field configuration introduces. For a rename that is only the new
	 * name, since the old name was already counted when it was first defined.
	 */
	private void validateDuplicateFieldConfigurations(FieldConfiguration config, Set<String> allFields,
													  List<String> duplicateFields) {
		if (config.getFieldConfigType().equals(FieldConfigType.RENAME)) {
			final String newField = ((RenameConfiguration) config).getNewField();
			if(!allFields.add(newField)){
				duplicateFields.add(newField);
			}
		} else {
			for (String field : config.getFieldNames()) {
				if(!allFields.add(field)){
					duplicateFields.add(field);
				}
			}
		}
	}

	/**
	 * Remove already seen Grok fields from configFields, as GROK groups can be reused in multiple patterns.
	 */
	private void removeValidGrokDuplicates(Set<FieldInfo> configFields, Set<String> grokFields,
										   List<FieldInfo> grokDuplicateFields) {
		// The list of grok repeats accumulates across every GROK config of the configuration, and
		// removal tests FieldInfo equality. A repeated name is dropped from this config's fields
		// only when name and info match a recorded repeat.
		for (FieldInfo configField : configFields) {
			if (configField != null && configField.getFieldName() != null) {
				if (!grokFields.add(configField.getFieldName())) {
					grokDuplicateFields.add(configField);
				}
			}
		}
		for (FieldInfo grokDuplicateField : grokDuplicateFields) {
			if (configFields.contains(grokDuplicateField)) {
				configFields.remove(grokDuplicateField);
			}
		}
	}

	/**
	 * Checks field names and types in three layers: within the new configuration, then against the
	 * published log event schema, then against the cached fields of all stored configurations of
	 * the account. The first failing check throws a 400.
	 */
	@VisibleForTesting
	void validateFieldCaseAndTypeConsistency(LogSourceConfigurationDTO logSourceConfiguration) {
		if (logSourceConfiguration == null) {
			return;
		}
		
		/* Extract the fields and types from the given (new) log source configuration and ensure the fields are consistent with their
		 * types. */
		final SetMultimap<String, ValueType> newConfigFields = extractFieldsFromLogSourceConfig(logSourceConfiguration);
		// Within the new configuration alone, one field name may not carry conflicting types.
		validateFieldTypesAreConsistent(newConfigFields);
		
		/* Normalize the new field names for validating for case consistency. */
		final SetMultimap<String, String> normalizedConfigFieldNames = normalizeFieldNames(newConfigFields.keySet());
		// Within the new configuration alone, two names that differ only by case, such as "userId"
		// and "userid", are rejected.
		validateFieldNamesAreCaseConsistent(normalizedConfigFieldNames);
		
		/* Gather the existing (log event schema and log source config) fields for validating the new fields. */
		final Map<String, ValueType> logSchemaFields = getLogEventSchemaFields();
		// The existing names are normalized into a multimap from lower-case name to original
		// spellings. The stored config names are merged into it below.
		final SetMultimap<String, String> normalizedExistingFieldNames = normalizeFieldNames(logSchemaFields.keySet());
		final SetMultimap<String, ValueType> existingConfigFields;
		try {
			// Reading the cache may trigger the loader, which reads every stored configuration. A
			// loader failure arrives wrapped in either exception type and is unwrapped to its
			// cause for the 500.
			existingConfigFields = CONFIG_FIELDS_CACHE.get(getCurrentAccountName());
		} catch (UncheckedExecutionException e) {
			LOGGER.log(Level.SEVERE, "Failed to retrieve the existing log source configurations", e);
			throw new WebApplicationException(e.getCause(), Response.status(Response.Status.INTERNAL_SERVER_ERROR).build());
		} catch (ExecutionException e) {
			LOGGER.log(Level.SEVERE, "Failed to retrieve the existing log source configurations", e);
			throw new WebApplicationException(e.getCause(), Response.status(Response.Status.INTERNAL_SERVER_ERROR).build());
		}
		normalizedExistingFieldNames.putAll(normalizeFieldNames(existingConfigFields.keySet()));
		
		/* Grab the list of GROK fields that are used by the given log source configuration. 
		 * This is only used for the error message when a case inconsistent new field is among the GROK fields of the pattern. */
		final List<String> grokFieldNames = getGrokFieldNamesFromConfiguration(logSourceConfiguration);
		
		/* Ensure the new fields are case consistent with the combined set of existing fields (i.e. the existing fields defined by the existing log 
		 * source configurations and the existing fields defined in the published log event schema). */
		validateNewFieldsAreCaseConsistentWithExistingFields(normalizedConfigFieldNames, normalizedExistingFieldNames, grokFieldNames);
		
		/* Ensure the new fields are type consistent with the combined set of existing fields (i.e. the existing fields defined by the existing log 
		 * source configurations and the existing fields defined in the published log event schema). */
		SetMultimap<String, ValueType> allExistingFields = HashMultimap.create();
		// Each schema field has exactly one type, so forMap adds one entry per field. Stored
		// config fields may add more types under the same name.
		allExistingFields.putAll(Multimaps.forMap(logSchemaFields));
		allExistingFields.putAll(existingConfigFields);
		validateNewFieldsAreTypeConsistentWithExistingFields(newConfigFields, allExistingFields);
	}

	/**
	 * Returns the fields and types of the account's "log_v1" event schema, fetched with the
	 * account name and access key. A 404 counts as a schema with no fields, and any other failure
	 * is logged and becomes a 500.
	 */
	private Map<String, ValueType> getLogEventSchemaFields() {
		try {
			/* Fetch the log event schema and parse it into a Map<String, ValueType>. */
			final String schemaJson = getUIServiceLocator().getAnalyticsClientProvider().getSchemaManagementClient().getEventSchema(getCurrentAccountName(), getAccessKey(), "log_v1");
			return FieldExtractor.extractFieldsFromLogEventSchema(schemaJson);
		} catch (RestException e) {
			/* A 404 means there is no log event schema yet. Only rethrow the exception for any other error. */
			if (e.getStatusCode() == 404) {
				return Collections.emptyMap();
			}
			
			LOGGER.log(Level.SEVERE, String.format("REST API call to retrieve the log event schema returned error status [%s] and code [%s]",
					e.getStatusCode(), e.getCode()), e);
			throw new WebApplicationException(e, Response.status(Response.Status.INTERNAL_SERVER_ERROR).build());
		} catch (IOException e) {
			LOGGER.log(Level.SEVERE, "Failed to retrieve log event schema", e);
			throw new WebApplicationException(e, Response.status(Response.Status.INTERNAL_SERVER_ERROR).build());
		} catch (ServerException e) {
			LOGGER.log(Level.SEVERE, "Failed to retrieve log event schema", e);
			throw new WebApplicationException(e, Response.status(Response.Status.INTERNAL_SERVER_ERROR).build());
		}
	}

	/**
	 * Builds the union of fields and types over every stored configuration. The same name may
	 * appear with several types, since the multimap keeps each distinct pair.
	 */
	private SetMultimap<String, ValueType> getExistingConfigFields() throws ServerException {
		final AnalyticsLogSourceConfigDTO[] existingLogSourceConfigs = getUIServiceLocator().getAnalyticsLogSourceConfigManager().getAllLogSourceConfig();
		final SetMultimap<String, ValueType> existingConfigFields = HashMultimap.create();
		for (AnalyticsLogSourceConfigDTO existingLogSourceConfig : existingLogSourceConfigs) {
			existingConfigFields.putAll(extractFieldsFromLogSourceConfig(existingLogSourceConfig));
		}
		return existingConfigFields;
	}
	
	/**
	 * Wraps a ServerException from the account lookup into a 500, so callers inside Callables and
	 * validators need no checked handling.
	 */
	private String getCurrentAccountName() {
		try {
			return getAccountName();
		} catch (ServerException e) {
			throw new WebApplicationException(e, Response.status(Response.Status.INTERNAL_SERVER_ERROR).build());
		}
	}

	/**
	 * Collects the field names of the GROK extraction configs only. The result affects nothing but
	 * the wording of the case-consistency error.
	 */
	private static List<String> getGrokFieldNamesFromConfiguration(LogSourceConfigurationDTO logSourceConfigurationDTO) {
		final List<String> grokFieldNames = new ArrayList<>();
		if (logSourceConfigurationDTO.getExtractionConfigurations() != null) {
			for (FieldExtractionConfiguration config : logSourceConfigurationDTO.getExtractionConfigurations()) {
				if (config instanceof GrokFieldExtractionConfiguration) {
					grokFieldNames.addAll(config.getFieldNames());
				}
			}
		}
		return grokFieldNames;
	}
	
	private static void validateFieldNamesAreCaseConsistent(SetMultimap<String, String> configFieldNames) {
		// Each normalized key maps to the original spellings. The sizes differ only when some key
		// holds two or more spellings. For {"userid" -> ["userId","UserID"]}, size is 2 and keySet
		// size is 1, so the error lists [[userId, UserID]].
		if (configFieldNames.size() != configFieldNames.keySet().size()) {
			final List<Set<String>> caseInconsistentFields = new ArrayList<>();
			final Multiset<String> keys = configFieldNames.keys();
			for (Multiset.Entry<String> key : keys.entrySet()) {
				if (key.getCount() > 1) {
					caseInconsistentFields.add(configFieldNames.get(key.getElement()));
				}
			}
			final String errorMessage = String.format("The following fields in the given log source configuration were found to be "
					+ "case inconsistent: %s", caseInconsistentFields);
			final Response response = getBadRequestResponse(INVALID_CASE_INCONSISTENT_FIELDS, errorMessage, Response.Status.BAD_REQUEST);
			throw new WebApplicationException(response);
		}
	}

	@VisibleForTesting
	static void validateFieldTypesAreConsistent(SetMultimap<String, ValueType> configFields) {
		// Sizes differ only when a field carries more than one type, for example "status" ->
		// {LONG, STRING}.
		if (configFields.size() != configFields.keySet().size()) {
			final Map<String, Set<ValueType>> inconsistentFieldTypes = new HashMap<>();
			final Multiset<String> keys = configFields.keys();
			for (Multiset.Entry<String> key : keys.entrySet()) {
				if (key.getCount() > 1) {
					final Set<ValueType> valueTypes = configFields.get(key.getElement());
					// Always allow a field in a config to be multi-typed when it is multi-defined with only string, unknown types.
					if (valueTypes.size() <= 2 && valueTypes.contains(ValueType.STRING) && valueTypes.contains(ValueType.UNKNOWN)) {
						continue;
					}
					inconsistentFieldTypes.put(key.getElement(), valueTypes);
				}
			}
			if (!inconsistentFieldTypes.isEmpty()) {
				final String errorMessage = String.format("The following fields in the given log source configuration were defined multiple "
						+ "times with inconsistent types: %s", inconsistentFieldTypes);
				final Response response = getBadRequestResponse(INVALID_TYPE_INCONSISTENT_FIELDS, errorMessage, Response.Status.BAD_REQUEST);
				throw new WebApplicationException(response);
			}
		}
	}
	
	/**
	 * A new field that exists only with another spelling is rejected. Existing {"userid" ->
	 * ["UserId"]} with a new "userId" fails, while a new "UserId" passes because one existing
	 * spelling matches exactly.
	 */
	private static void validateNewFieldsAreCaseConsistentWithExistingFields(SetMultimap<String, String> newFieldNames,
			SetMultimap<String, String> existingFieldNames, List<String> grokFieldNames) {
		/* Iterate over each (normalized, original) new field name pair. */
		for (Map.Entry<String, String> entry : newFieldNames.entries()) {
			final String normalizedNewFieldName = entry.getKey();
			final String originalNewFieldName = entry.getValue();
			
			if (existingFieldNames.containsKey(normalizedNewFieldName)) {
				/* Get the original field names that match this normalized field name. If none of them equal the new field name, generate an error. */
				final Set<String> originalExistingFieldNames = existingFieldNames.get(normalizedNewFieldName);
				if (!originalExistingFieldNames.contains(originalNewFieldName)) {
					String errorMessage = String.format("The field [%s] in the given log source configuration was found to be "
							+ "case inconsistent with the following existing fields: %s", originalNewFieldName, originalExistingFieldNames);
					/* If the field is among the list of GROK fields specified in the new log source configuration, provide this information in
					 * the error details to let the user know that their GROK pattern contains this field which also is missing its correct case. */
					if (grokFieldNames.contains(originalNewFieldName)) {
						errorMessage = errorMessage + ". The GROK pattern provided contains the existing field.";
					}
					final Response response = getBadRequestResponse(INVALID_CASE_INCONSISTENT_FIELDS, errorMessage, Response.Status.BAD_REQUEST);
					throw new WebApplicationException(response);
				}
			}
		}
	}
	
	@VisibleForTesting
	static void validateNewFieldsAreTypeConsistentWithExistingFields(SetMultimap<String, ValueType> newFields, SetMultimap<String, ValueType> existingFields) {
		for (Map.Entry<String, ValueType> entry : newFields.entries()) {
			final String newFieldName = entry.getKey();
			final ValueType newFieldType = entry.getValue();
			
			// The lookup uses the exact name. Case differences have already been rejected by the
			// case check that runs before this one.
			if (existingFields.containsKey(newFieldName)) {
				/* Only the event timestamp field is always allowed to have inconsistent field types. */
				if (newFieldName.equalsIgnoreCase(EVENT_TIMESTAMP)) {
					continue;
				}
				
				final Set<ValueType> originalExistingFieldTypes = existingFields.get(newFieldName);
				// Only fields already known under the same name are checked. New fields never seen
				// before pass regardless of type.
				if (hasTypeConflict(originalExistingFieldTypes, newFieldType)) {
					final String errorMessage = String.format("The field [%s] in the given log source configuration had type [%s] which conflicts with the existing type(s) for this field %s",
							newFieldName, newFieldType, originalExistingFieldTypes);
					final Response response = getBadRequestResponse(INVALID_TYPE_INCONSISTENT_FIELDS, errorMessage, Response.Status.BAD_REQUEST);
					throw new WebApplicationException(response);
				}
			}
		}
	}

	/**
	 * No conflict when the new type is among the existing types. STRING and UNKNOWN are
	 * interchangeable, so new UNKNOWN against {STRING} passes, while new LONG against {STRING}
	 * conflicts.
	 */
	private static boolean hasTypeConflict(Set<ValueType> existingTypes, ValueType newType) {
		if (!existingTypes.contains(newType)) {
			if ((newType == ValueType.UNKNOWN && existingTypes.contains(ValueType.STRING))
					|| (newType == ValueType.STRING && existingTypes.contains(ValueType.UNKNOWN))) {
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Lower-cases with Locale.ROOT so the result does not depend on the server's default locale.
	 * "UserID" and "userId" both map to "userid". Null or empty input gives an empty multimap.
	 */
	private static SetMultimap<String, String> normalizeFieldNames(Set<String> fieldNames) {
		final SetMultimap<String, String> normalizedFieldNames = HashMultimap.create();
		if (fieldNames != null && fieldNames.size() > 0) {
			for (String fieldName : fieldNames) {
				final String normalizedFieldName = StringUtils.lowerCase(fieldName, Locale.ROOT);
				normalizedFieldNames.put(normalizedFieldName, fieldName);
			}
		}
		return normalizedFieldNames;
	}
	
	/**
	 * Converts the UI DTO to the shared configuration type first, so stored configurations and new
	 * ones are reduced to fields by the same extractor call.
	 */
	private static SetMultimap<String, ValueType> extractFieldsFromLogSourceConfig(AnalyticsLogSourceConfigDTO analyticsLogSourceConfigDTO) {
		final LogSourceConfigurationDTO logSourceConfiguration
				= LogSourceConfigurationUtil.convertLogSourceConfigurationDTO(analyticsLogSourceConfigDTO);
		return extractFieldsFromLogSourceConfig(logSourceConfiguration);
	}
	
	/**
	 * The fields come from extractFieldsApplyingFieldTransformations, not from extractFields. The
	 * name and type pairs compared against existing fields are therefore those the extractor
	 * reports once it has applied the field configurations.
	 */
	private static SetMultimap<String, ValueType> extractFieldsFromLogSourceConfig(LogSourceConfigurationDTO logSourceConfiguration) {
		return FieldExtractor.extractFieldsApplyingFieldTransformations(logSourceConfiguration);
	}
}
