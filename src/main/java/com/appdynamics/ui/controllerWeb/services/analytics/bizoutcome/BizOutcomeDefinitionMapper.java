/*
 * Converts business outcome definitions between the UI DTOs and the server DTOs in both
 * directions, and turns server flow maps into linked milestone graphs for display. Going to the
 * server, a definition is walked down to its milestones, sources, fields and user experience
 * thresholds; each source's where clause text is parsed with the ADQL parser into a flat filter
 * list, and for BIZ_TXN sources the name-based application, tier and transaction conditions are
 * replaced by id-based filters looked up through the services of the passed UiServiceLocator.
 * Coming back, the stored where clause text is returned, rewritten to use the transaction id when
 * it names the transaction. Flow maps become graphs by making one node per vertex, picking a
 * milestone with no incoming edge as root and following the first outgoing edge of each node. The
 * only shared state is the static parser visitor and the path constants; the class holds no
 * mutable instance fields.
 */
package com.appdynamics.ui.controllerWeb.services.analytics.bizoutcome;

import com.appdynamics.analytics.framework.adql.parser.ADQLAntlrParser;
import com.appdynamics.analytics.framework.adql.parser.ADQLParsingException;
import com.appdynamics.analytics.framework.adql.parser.ADQLQueryParserVisitor;
import com.appdynamics.analytics.framework.adql.parser.FuzzyEventTypeResolver;
import com.appdynamics.analytics.framework.adql.parser.node.ParsedQuery;
import com.appdynamics.analytics.shared.rest.dto.bizoutcome.Definition;
import com.appdynamics.analytics.shared.rest.dto.bizoutcome.DefinitionState;
import com.appdynamics.analytics.shared.rest.dto.bizoutcome.DefinitionSummary;
import com.appdynamics.analytics.shared.rest.dto.bizoutcome.Field;
import com.appdynamics.analytics.shared.rest.dto.bizoutcome.Filter;
import com.appdynamics.analytics.shared.rest.dto.bizoutcome.Milestone;
import com.appdynamics.analytics.shared.rest.dto.bizoutcome.Source;
import com.appdynamics.analytics.shared.rest.dto.bizoutcome.UserExperienceConfig;
import com.appdynamics.analytics.shared.rest.dto.bizoutcome.flowmap.AggregateFlowMap;
import com.appdynamics.analytics.shared.rest.dto.bizoutcome.flowmap.AggregateMilestoneVertex;
import com.appdynamics.analytics.shared.rest.dto.bizoutcome.flowmap.EventDetailFlowMap;
import com.appdynamics.analytics.shared.rest.dto.bizoutcome.flowmap.MilestoneVertex;
import com.appdynamics.analytics.shared.rest.dto.bizoutcome.flowmap.OutgoingEdge;
import com.appdynamics.analytics.shared.rest.dto.bizoutcome.util.Constants;
import com.appdynamics.apm.bt.api.BtService;
import com.appdynamics.ui.controllerWeb.dto.analytics.bizoutcome.BizOutcomeAggregateGraph;
import com.appdynamics.ui.controllerWeb.dto.analytics.bizoutcome.BizOutcomeAggregateMilestoneNode;
import com.appdynamics.ui.controllerWeb.dto.analytics.bizoutcome.BizOutcomeDefinition;
import com.appdynamics.ui.controllerWeb.dto.analytics.bizoutcome.BizOutcomeDefinitionSummary;
import com.appdynamics.ui.controllerWeb.dto.analytics.bizoutcome.BizOutcomeEventDrillDownFilter;
import com.appdynamics.ui.controllerWeb.dto.analytics.bizoutcome.BizOutcomeEventMilestoneNode;
import com.appdynamics.ui.controllerWeb.dto.analytics.bizoutcome.BizOutcomeField;
import com.appdynamics.ui.controllerWeb.dto.analytics.bizoutcome.BizOutcomeGraph;
import com.appdynamics.ui.controllerWeb.dto.analytics.bizoutcome.BizOutcomeMilestone;
import com.appdynamics.ui.controllerWeb.dto.analytics.bizoutcome.BizOutcomeSource;
import com.appdynamics.ui.controllerWeb.dto.analytics.bizoutcome.BizOutcomeUserExperienceConfig;
import com.appdynamics.ui.controllerWeb.dto.analytics.bizoutcome.BizOutcomeUserExperienceThreshold;
import com.appdynamics.ui.controllerWeb.dto.analytics.bizoutcome.BizOutcomeUserExperienceThresholdType;
import com.appdynamics.ui.controllerWeb.services.UiServiceLocator;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.Multimap;
import com.fenvetra.ee.controller.api.dto.AnalyticsIndexType;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.User;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ABusinessTransactionObject;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IApplicationComponentManager;
import com.fenvetra.ee.controller.api.services.model.IApplicationManager;
import com.fenvetra.ee.controller.api.services.model.IUserManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.tree.ParseTree;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Maps between the UI DTOs and the server DTOs of business outcome definitions
 * (e.g. the where clause in the UI maps to the filters on the server).
 */
public class BizOutcomeDefinitionMapper {
    private final static Logger log = LoggerFactory.getLogger(BizOutcomeDefinitionMapper.class);

    /**
     * Field paths of the id-based filters that are built on the way to the server for BIZ_TXN
     * sources; the transaction id path is also read from the parsed UI where clause.
     */
    static final String PATH_APPLICATION_ID = "applicationId";
    static final String PATH_TIER_ID = "segments.tierId";
    static final String PATH_TRANSACTION_ID = "transactionId";

    /**
     * Field paths of the name-based conditions as they appear in a parsed where clause; the
     * transaction name path is only looked for when rewriting a stored clause for the UI.
     */
    static final String PATH_APPLICATION = "application";
    static final String PATH_TIER_NAME = "segments.tier";
    private static final String PATH_TRANSACTION_NAME = "transactionName";

    /**
     * One parser visitor, built once with the no-op event type resolver, is reused by every call
     * to whereClauseToServerDto.
     */
    private static final ADQLQueryParserVisitor ADQL_QUERY_PARSER = ADQLQueryParserVisitor.createADQLQueryParserVisitor(FuzzyEventTypeResolver.noOpResolver());
    /**
     * A bare where clause is wrapped into a full query so the ADQL grammar can parse it; only the
     * filter part of the parsed query is used afterwards, never the event type. For example
     * "application = 'Shop'" becomes "select * from some_event_type where application = 'Shop'".
     */
    private static final String ADQL_QUERY_FORMAT = "select * from some_event_type where %s";
    /**
     * A BIZ_TXN source is converted to id-based filters only when its where clause parses to
     * exactly this many conditions: application, tier and transaction.
     */
    private static final int NUM_MANDATORY_FILTER_CONDITIONS_FOR_BIZ_TXN = 3;

    /**
     * Builds the server definition from the UI one, returning null for null input; the id and
     * state of the UI DTO are not copied. Milestones are converted one by one in their original
     * order, and the service locator is passed down only because BIZ_TXN sources need id lookups.
     */
    public Definition uiToServerDto(BizOutcomeDefinition definitionUiDto, UiServiceLocator uiServiceLocator) {
        if (definitionUiDto == null) {
            return null;
        }

        Definition definition = new Definition();
        definition.setName(definitionUiDto.getName());
        definition.setDescription(definitionUiDto.getDescription());

        List<BizOutcomeMilestone> milestoneUiDtos = definitionUiDto.getMilestones();
        // A null milestone list leaves the server milestones unset, while an empty list gives an
        // empty list; a null element becomes a null element.
        if (milestoneUiDtos != null) {
            List<Milestone> milestones = new ArrayList<>(milestoneUiDtos.size());
            for (BizOutcomeMilestone milestoneUiDto : milestoneUiDtos) {
                milestones.add(uiToServerDto(milestoneUiDto, uiServiceLocator));
            }
            definition.setMilestones(milestones);
        }

        definition.setUserExperienceConfig(uiToServerDto(definitionUiDto.getUserExperienceConfig()));

        return definition;
    }

    /**
     * Builds the UI definition from the server one, returning null for null input. The id is taken
     * from the caller because it is set from the argument, not from the server DTO.
     */
    public BizOutcomeDefinition serverToUiDto(Definition definitionServerDto, String definitionId) {
        if (definitionServerDto == null) {
            return null;
        }

        BizOutcomeDefinition definition = new BizOutcomeDefinition();
        definition.setId(definitionId);
        definition.setName(definitionServerDto.getName());
        definition.setDescription(definitionServerDto.getDescription());

        DefinitionState stateFromServer = definitionServerDto.getState();
        // The state is only converted when present, because convertStateFromBackendToUi switches
        // on it and a null enum in a switch throws NullPointerException.
        if (stateFromServer != null) {
            definition.setState(convertStateFromBackendToUi(stateFromServer));
        }

        List<Milestone> milestoneServerDtos = definitionServerDto.getMilestones();
        if (milestoneServerDtos != null) {
            List<BizOutcomeMilestone> milestones = new ArrayList<>(milestoneServerDtos.size());
            for (Milestone milestoneServerDto : milestoneServerDtos) {
                milestones.add(serverToUiDto(milestoneServerDto));
            }
            definition.setMilestones(milestones);
        }

        definition.setUserExperienceConfig(serverToUiDto(definitionServerDto.getUserExperienceConfig()));

        return definition;
    }

    /**
     * Field names map as original name to from, mapped name to to, and the UI id to the physical
     * name; serverToUiDto(Field) applies the same pairs in reverse so a field round-trips
     * unchanged.
     */
    private static Field uiToServerDto(BizOutcomeField fieldUiDto) {
        if (fieldUiDto == null) {
            return null;
        }

        Field field = new Field();
        field.setFrom(fieldUiDto.getOriginalName());
        field.setTo(fieldUiDto.getMappedName());
        field.setKey(fieldUiDto.isKey());
        field.setFieldType(fieldUiDto.getFieldType());
        field.setPhysicalName(fieldUiDto.getId());

        return field;
    }

    private static BizOutcomeField serverToUiDto(Field fieldServerDto) {
        if (fieldServerDto == null) {
            return null;
        }

        BizOutcomeField field = new BizOutcomeField();
        field.setOriginalName(fieldServerDto.getFrom());
        field.setMappedName(fieldServerDto.getTo());
        field.setKey(fieldServerDto.isKey());
        field.setFieldType(fieldServerDto.getFieldType());
        field.setId(fieldServerDto.getPhysicalName());

        return field;
    }

    @VisibleForTesting
    static List<Filter> whereClauseToServerDto(String whereClause) {
        if (whereClause == null || whereClause.isEmpty()) {
            return null;
        }

        String adqlQuery = String.format(ADQL_QUERY_FORMAT, whereClause);
        ParseTree parseTree = ADQLAntlrParser.adqlToParseTree(adqlQuery);

        // Have to disable unchecked cast warning for this call

        @SuppressWarnings("unchecked")
        ParsedQuery.Builder parsedQueryBuilder = (ParsedQuery.Builder) ADQL_QUERY_PARSER.visit(parseTree);

        // A null result from the visitor means the wrapped query could not be turned into a query
        // builder, so it is reported with the full query text.
        if (parsedQueryBuilder == null) {
            throw new ADQLParsingException(
                    String.format("Could not parse query string: [%s]", adqlQuery)
            );
        }

        ParsedQuery parsedQuery = parsedQueryBuilder.build();
        com.appdynamics.analytics.framework.adql.parser.node.filters.Filter filter = parsedQuery.getFilter();

        Preconditions.checkNotNull(filter);

        // BizOutcomeFilterVisitor turns the filter tree into the server filter list; callers then
        // look conditions up by field path in that list.
        return filter.accept(new BizOutcomeFilterVisitor());
    }

    /**
     * Mirrors the UI-to-server milestone conversion, taking the UI id from the physical name and
     * converting the source and each field; a null field list leaves the UI fields unset.
     */
    private static BizOutcomeMilestone serverToUiDto(Milestone milestoneServerDto) {
        if (milestoneServerDto == null) {
            return null;
        }

        BizOutcomeMilestone milestone = new BizOutcomeMilestone();
        milestone.setName(milestoneServerDto.getName());
        milestone.setDepth(milestoneServerDto.getDepth());
        milestone.setSource(serverToUiDto(milestoneServerDto.getSource()));
        milestone.setId(milestoneServerDto.getPhysicalName());

        List<Field> fieldServerDtos = milestoneServerDto.getFields();
        if (fieldServerDtos != null) {
            List<BizOutcomeField> fields = new ArrayList<>(fieldServerDtos.size());
            for (Field fieldServerDto : fieldServerDtos) {
                fields.add(serverToUiDto(fieldServerDto));
            }
            milestone.setFields(fields);
        }

        return milestone;
    }

    /**
     * Used where a condition must exist for the conversion to continue; an absent field ends the
     * whole conversion with IllegalStateException.
     */
    private static Filter findFilterWithFieldOrThrowException(List<Filter> filters, String fieldName) {
        return findFilterWithField(filters, fieldName).orElseThrow(
                () -> new IllegalStateException("Cannot find filter using the field [" + fieldName + "]")
        );
    }


    /**
     * Returns the first filter whose left-hand side equals the path exactly; a null list, as
     * whereClauseToServerDto gives for an empty clause, yields an empty result rather than an
     * error.
     */
    private static Optional<Filter> findFilterWithField(List<Filter> filters, String fieldName) {
        if (filters == null) {
            return Optional.empty();
        }

        return filters.stream()
                .filter(filter -> filter.getLhs().equals(fieldName))
                .findFirst();
    }

    /**
     * Instance method, unlike the other milestone conversion, because the source conversion it
     * calls needs the service locator for BIZ_TXN id lookups.
     */
    private Milestone uiToServerDto(BizOutcomeMilestone milestoneUiDto, UiServiceLocator uiServiceLocator) {
        if (milestoneUiDto == null) {
            return null;
        }

        Milestone milestone = new Milestone();
        milestone.setName(milestoneUiDto.getName());
        milestone.setDepth(milestoneUiDto.getDepth());
        milestone.setSource(uiToServerDto(milestoneUiDto.getSource(), uiServiceLocator));
        milestone.setPhysicalName(milestoneUiDto.getId());

        List<BizOutcomeField> fieldUiDtos = milestoneUiDto.getFields();
        if (fieldUiDtos != null) {
            List<Field> fields = new ArrayList<>(fieldUiDtos.size());
            for (BizOutcomeField fieldUiDto : fieldUiDtos) {
                fields.add(uiToServerDto(fieldUiDto));
            }
            milestone.setFields(fields);
        }

        return milestone;
    }

    /**
     * Gives the UI the stored where clause text rather than rebuilding it from the filter list.
     * For BIZ_TXN sources that have stored filters with a transaction id, the text is passed
     * through rewriteWhereClauseIfNecessary; additional filters are returned as stored, without
     * any rewrite.
     */
    private static BizOutcomeSource serverToUiDto(Source sourceServerDto) {
        if (sourceServerDto == null) {
            return null;
        }

        BizOutcomeSource source = new BizOutcomeSource();
        String eventType = sourceServerDto.getEventType();
        source.setEventType(eventType);

        String filtersWhereClause = sourceServerDto.getFiltersWhereClause();
        List<Filter> filterSeverDtos = sourceServerDto.getFilters();

        // For biz_txn events, rewrite the where clause using the BT id rather than its name
        if (eventType != null &&
                eventType.equals(AnalyticsIndexType.BIZ_TXN.toString()) &&
                filterSeverDtos != null) {
            // The transaction id filter comes from the stored server filters and supplies the id
            // for the rewritten clause; without it the stored clause is returned unchanged.
            Optional<Filter> transactionIdFilter = findFilterWithField(filterSeverDtos, PATH_TRANSACTION_ID);
            if (transactionIdFilter.isPresent()) {
                filtersWhereClause = rewriteWhereClauseIfNecessary(transactionIdFilter.get(), filtersWhereClause);
            }
        }

        source.setFilters(filtersWhereClause);
        source.setAdditionalFilters(sourceServerDto.getAdditionalFiltersWhereClause());

        return source;
    }

    /**
     * Replaces the BT name condition of the where clause with the BT id condition
     *
     * @param transactionIdFilter the transaction id filter (must be populated properly with the field, operator, and rhs)
     * @param filtersWhereClause  original where clause (in terms of names)
     * @return rewritten where clause using the BT id instead of the name, or the original one if it has no BT name filter
     */
    private static String rewriteWhereClauseIfNecessary(Filter transactionIdFilter, String filtersWhereClause) {
        // Re-parses the stored clause text to find its conditions; a null or empty clause parses
        // to null and so falls through to returning the clause unchanged.
        List<Filter> filters = whereClauseToServerDto(filtersWhereClause);
        Optional<Filter> optional = findFilterWithField(filters, PATH_TRANSACTION_NAME);
        // Bt name filter is present
        if (optional.isPresent()) {
            /* Rewrite the where clause to:
             *   application = 'appName' AND segments.tier = 'tierName' AND transactionId = id
             */
            Filter applicationFilter = findFilterWithFieldOrThrowException(filters, PATH_APPLICATION);
            // Once a transaction name condition is present, application and tier conditions are
            // required and their absence throws IllegalStateException.
            Filter tierFilter = findFilterWithFieldOrThrowException(filters, PATH_TIER_NAME);

            // Application and tier values are quoted as strings while the transaction id is left
            // bare. For example application 'Shop', tier 'Web' and a transaction id filter with
            // rhs 42 give "application = 'Shop' AND segments.tier = 'Web' AND transactionId = 42".
            String applicationClause = convertToWhereClause(applicationFilter, true);
            String tierClause = convertToWhereClause(tierFilter, true);
            String transactionIdClause = convertToWhereClause(transactionIdFilter, false);

            // The rebuilt clause always uses this fixed order and the equals operator, whatever
            // the order or operators of the stored conditions.
            return applicationClause + " AND " + tierClause + " AND " + transactionIdClause;
        }
        return filtersWhereClause;
    }

    /**
     * Despite the parameter name, any filter can be passed; the result is its left-hand side, " =
     * ", and the right-hand side, wrapped in single quotes when isStringType is true.
     */
    private static String convertToWhereClause(Filter transactionIdFilter, boolean isStringType) {
        String lhs = transactionIdFilter.getLhs();
        String rhs = transactionIdFilter.getRhs();
        if (isStringType) {
            rhs = "'" + rhs + "'";
        }
        return lhs + " = " + rhs;
    }

    @VisibleForTesting
    static Source uiToServerDto(BizOutcomeSource sourceUiDto, UiServiceLocator uiServiceLocator) {
        if (sourceUiDto == null) {
            return null;
        }

        Source source = new Source();
        String eventType = sourceUiDto.getEventType();
        source.setEventType(eventType);

        String filtersWhereClause = sourceUiDto.getFilters();
        List<Filter> serverDtosWithNames = whereClauseToServerDto(filtersWhereClause);

        // May return null for a BIZ_TXN source without exactly three conditions, in which case the
        // server source gets no filters even though its where clause text is set.
        List<Filter> filters = buildSimilarFiltersWithIdsIfNecessary(eventType, serverDtosWithNames, uiServiceLocator);
        source.setFilters(filters);
        source.setFiltersWhereClause(filtersWhereClause);

        String additionalFiltersWhereClause = sourceUiDto.getAdditionalFilters();
        source.setAdditionalFilters(whereClauseToServerDto(additionalFiltersWhereClause));
        source.setAdditionalFiltersWhereClause(additionalFiltersWhereClause);

        return source;
    }

    // For biz_txn events, use filters based on ids instead of names
    private static List<Filter> buildSimilarFiltersWithIdsIfNecessary(String eventType,
                                                                      List<Filter> filterDtosWithNames,
                                                                      UiServiceLocator uiServiceLocator) {
        if (eventType != null && !eventType.equals(AnalyticsIndexType.BIZ_TXN.toString())) {
            return filterDtosWithNames;
        }
        // otherwise we have a biz_txn event, which has 3 mandatory filters
        // We need to transform them into similar ones, but using ids instead of names
        boolean allBtMandatoryFiltersPresent = filterDtosWithNames != null
                && filterDtosWithNames.size() == NUM_MANDATORY_FILTER_CONDITIONS_FOR_BIZ_TXN;

        // Exactly three conditions are required, but their fields are still checked one by one;
        // three conditions with a repeated field, such as two application conditions, throw
        // IllegalStateException on the missing one.
        if (allBtMandatoryFiltersPresent) {

            List<Filter> serverDtoWithIds = new ArrayList<>(filterDtosWithNames.size());
            // For the Bt filter, take the Bt name from the server rather than from the UI

            Filter transactionFilterWithId = findFilterWithFieldOrThrowException(filterDtosWithNames, PATH_TRANSACTION_ID);
            // The right-hand side of the transaction id condition must parse as a long, or
            // NumberFormatException is thrown. The BT name found by id is stored as the optional
            // value on the same parsed filter object, which is then reused as is; it is null when
            // no BT has that id.
            String btName = findBtName(uiServiceLocator, Long.parseLong(transactionFilterWithId.getRhs()));
            transactionFilterWithId.setOptFilterValue(btName);

            Filter applicationFilterWithName = findFilterWithFieldOrThrowException(filterDtosWithNames, PATH_APPLICATION);
            // The application id is resolved before the tier because the tier lookup is scoped to
            // that application id.
            long appId = getApplicationId(applicationFilterWithName.getRhs(), uiServiceLocator.getApplicationManager());
            Filter applicationFilterWithId = convertApplicationFilter(applicationFilterWithName, appId);

            Filter tierFilterWithName = findFilterWithFieldOrThrowException(filterDtosWithNames, PATH_TIER_NAME);
            Filter tierFilterWithId = convertTierFilter(tierFilterWithName, appId, uiServiceLocator.getApplicationComponentManager());

            // The id-based list is always ordered application, tier, transaction, whatever order
            // the UI clause used.
            serverDtoWithIds.add(applicationFilterWithId);
            serverDtoWithIds.add(tierFilterWithId);
            serverDtoWithIds.add(transactionFilterWithId);

            return serverDtoWithIds;
        }

        return null;
    }

    /**
     * Returns null when the BT service has no transaction with this id; a ServerException from the
     * service is rethrown wrapped in an unchecked RuntimeException.
     */
    private static String findBtName(UiServiceLocator uiServiceLocator, long id) {
        try {
            BtService btService = uiServiceLocator.getBtService();
            ABusinessTransactionObject businessTransactionObject = btService.getBusinessTransactionObject(id);
            if (businessTransactionObject == null) {
                return null;
            }
            return businessTransactionObject.getName();
        } catch (ServerException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Keeps the operator, moves the application name into the optional filter value and puts the
     * numeric id, as text, on the right-hand side. For example application = 'Shop' with id 7
     * becomes applicationId with rhs "7", rhs type "string" and optional value "Shop".
     */
    private static Filter convertApplicationFilter(Filter filterWithName, long appId) {
        Filter filterWithId = new Filter();
        filterWithId.setLhs(PATH_APPLICATION_ID);
        filterWithId.setOperator(filterWithName.getOperator());
        filterWithId.setRhs(String.valueOf(appId));
        filterWithId.setRhsType(String.valueOf("string"));
        filterWithId.setOptFilterValue(filterWithName.getRhs());
        return filterWithId;
    }

    /**
     * Looks the application up by exact name; a missing application fails the precondition with
     * NullPointerException, and a ServerException is rethrown as RuntimeException.
     */
    private static long getApplicationId(String appName, IApplicationManager applicationManager) {
        Application application;
        try {
            application = applicationManager.getApplicationByName(appName);
        } catch (ServerException e) {
            throw new RuntimeException(e);
        }
        Preconditions.checkNotNull(application, "Cannot find application with name + [" + appName + "].");
        return application.getId();
    }

    /**
     * Same pattern as convertApplicationFilter: the operator is kept, the tier id becomes the
     * right-hand side as text, and the tier name is kept as the optional filter value.
     */
    private static Filter convertTierFilter(Filter filterWithName, long appId, IApplicationComponentManager applicationComponentManager) {
        Filter filterWithId = new Filter();
        filterWithId.setLhs(PATH_TIER_ID);
        filterWithId.setOperator(filterWithName.getOperator());
        long tierId = getTierId(filterWithName, appId, applicationComponentManager);
        filterWithId.setRhs(String.valueOf(tierId));
        filterWithId.setRhsType("string");
        filterWithId.setOptFilterValue(filterWithName.getRhs());
        return filterWithId;
    }

    /**
     * The tier name is taken from the filter's right-hand side and resolved within the given
     * application; a missing tier fails the precondition with NullPointerException.
     */
    private static long getTierId(Filter filter, long appId, IApplicationComponentManager applicationComponentManager) {
        String tierName = filter.getRhs();
        ApplicationComponent applicationComponent;
        try {
            applicationComponent = applicationComponentManager.getApplicationComponentByName(appId, tierName);
        } catch (ServerException e) {
            throw new RuntimeException(e);
        }
        Preconditions.checkNotNull(applicationComponent, "Cannot find tier with name [" + tierName + "].");
        return applicationComponent.getId();
    }

    /**
     * Converts the slow, very slow and stall thresholds independently, so any of them may be null
     * in the result while the others are set; serverToUiDto below does the reverse.
     */
    private static UserExperienceConfig uiToServerDto(BizOutcomeUserExperienceConfig userExperienceConfigUiDto) {
        if (userExperienceConfigUiDto == null) {
            return null;
        }

        UserExperienceConfig userExperienceConfig = new UserExperienceConfig();
        userExperienceConfig.setSlowThreshold(uiToServerDto(userExperienceConfigUiDto.getSlowThreshold()));
        userExperienceConfig.setVerySlowThreshold(uiToServerDto(userExperienceConfigUiDto.getVerySlowThreshold()));
        userExperienceConfig.setStallThreshold(uiToServerDto(userExperienceConfigUiDto.getStallThreshold()));

        return userExperienceConfig;
    }

    private static BizOutcomeUserExperienceConfig serverToUiDto(UserExperienceConfig userExperienceConfigServerDto) {
        if (userExperienceConfigServerDto == null) {
            return null;
        }

        BizOutcomeUserExperienceConfig userExperienceConfig = new BizOutcomeUserExperienceConfig();
        userExperienceConfig.setSlowThreshold(serverToUiDto(userExperienceConfigServerDto.getSlowThreshold()));
        userExperienceConfig.setVerySlowThreshold(serverToUiDto(userExperienceConfigServerDto.getVerySlowThreshold()));
        userExperienceConfig.setStallThreshold(serverToUiDto(userExperienceConfigServerDto.getStallThreshold()));

        return userExperienceConfig;
    }

    /**
     * Copies value, duration and duration unit as they are; only the threshold type needs
     * converting between the two enums.
     */
    private static UserExperienceConfig.UserExperienceThreshold uiToServerDto(BizOutcomeUserExperienceThreshold thresholdUiDto) {
        if (thresholdUiDto == null) {
            return null;
        }

        UserExperienceConfig.UserExperienceThreshold threshold = new UserExperienceConfig.UserExperienceThreshold();
        threshold.setType(uiToServerDto(thresholdUiDto.getType()));
        threshold.setValue(thresholdUiDto.getValue());
        threshold.setDuration(thresholdUiDto.getDuration());
        threshold.setDurationUnit(thresholdUiDto.getDurationUnit());

        return threshold;
    }

    private static BizOutcomeUserExperienceThreshold serverToUiDto(UserExperienceConfig.UserExperienceThreshold thresholdServerDto) {
        if (thresholdServerDto == null) {
            return null;
        }

        BizOutcomeUserExperienceThreshold threshold = new BizOutcomeUserExperienceThreshold();
        threshold.setType(serverToUiDto(thresholdServerDto.getType()));
        threshold.setValue(thresholdServerDto.getValue());
        threshold.setDuration(thresholdServerDto.getDuration());
        threshold.setDurationUnit(thresholdServerDto.getDurationUnit());

        return threshold;
    }

    /**
     * Only STANDARD_DEVIATION has a server counterpart; any other UI type throws
     * IllegalArgumentException and fails the whole definition conversion.
     */
    private static Constants.UserExperienceThresholdType uiToServerDto(BizOutcomeUserExperienceThresholdType type) {
        if (type == null) {
            return null;
        }

        switch (type) {
            case STANDARD_DEVIATION:
                return Constants.UserExperienceThresholdType.STANDARD_DEVIATION;
            default:
                throw new IllegalArgumentException("Cannot convert [" + type + "] into a corresponding server DTO");
        }
    }

    /**
     * The reverse mapping has the same single case, so any other server type throws
     * IllegalArgumentException.
     */
    private static BizOutcomeUserExperienceThresholdType serverToUiDto(Constants.UserExperienceThresholdType type) {
        if (type == null) {
            return null;
        }

        switch (type) {
            case STANDARD_DEVIATION:
                return BizOutcomeUserExperienceThresholdType.STANDARD_DEVIATION;
            default:
                throw new IllegalArgumentException("Cannot convert [" + type + "] into a corresponding UI DTO");
        }
    }

    /**
     * Builds a list summary; the server summary must be non-null, and its state must be non-null
     * because it is converted without a check. Creator and last modifier ids are resolved to
     * display names through the user manager, which may throw ServerException to the caller.
     */
    public BizOutcomeDefinitionSummary serverToUiDto(DefinitionSummary summaryServerDto, IUserManager userManager)
            throws ServerException {
        BizOutcomeDefinitionSummary summary = new BizOutcomeDefinitionSummary();

        summary.setId(summaryServerDto.getId());
        summary.setName(summaryServerDto.getName());
        summary.setDescription(summaryServerDto.getDescription());
        summary.setState(convertStateFromBackendToUi(summaryServerDto.getState()));

        User createdByUser = userManager.getUserById(summaryServerDto.getCreatedBy());
        // A user id that resolves to no user gives a null name rather than an error.
        String createdByUserName = (createdByUser == null) ? null : createdByUser.getDisplayName();
        summary.setCreatedBy(createdByUserName);

        summary.setCreatedAt(summaryServerDto.getCreatedAtMillis());

        User lastModifiedByUser = userManager.getUserById(summaryServerDto.getLastModifiedBy());
        String lastModifiedByUserName = (lastModifiedByUser == null) ? null : lastModifiedByUser.getDisplayName();
        summary.setLastModifiedBy(lastModifiedByUserName);

        summary.setLastModifiedAt(summaryServerDto.getLastModifiedAtMillis());
        // Health is always left null in the summary.
        summary.setHealth(null);

        summary.setKeyFieldName(summaryServerDto.getKeyFieldName());

        // The server average total time is narrowed to long by a cast before it reaches the UI
        // summary.
        summary.setAvgTotalTime((long) summaryServerDto.getAvgTotalTime());
        summary.setConversionRate(summaryServerDto.getConversionRate());

        // The aggregate flow map is turned into the same kind of linked graph as the event detail
        // one, using the aggregate overload below.
        summary.setAggregateGraph(serverToUiDto(summaryServerDto.getAggregateFlowMap()));

        return summary;
    }

    /**
     * Turns one event's flow map into a chain of nodes. The root is a milestone with no incoming
     * edge, and each step follows only the first outgoing edge. For example with edges A to B and
     * B to C, A is root, A.next is B, B.next is C, and the walk stops at C because C has no
     * outgoing edges. Unlike the aggregate overload, a map with no such root throws
     * NoSuchElementException.
     */
    public BizOutcomeGraph serverToUiDto(EventDetailFlowMap flowMap) {
        BizOutcomeGraph eventGraph = new BizOutcomeGraph();

        // build the UI milestone nodes
        Map<String, BizOutcomeEventMilestoneNode> milestoneNameToMilestoneNode = buildMilestoneNameToNode(flowMap);

        // find the root node and connect all milestones together into a list
        String currentMilestoneName = findStartingMilestoneName(flowMap);
        // The root is fixed before the walk so it can be set on the graph even though
        // currentMilestoneName moves along the chain.
        BizOutcomeEventMilestoneNode rootMilestoneNode = milestoneNameToMilestoneNode.get(currentMilestoneName);

        Multimap<String, OutgoingEdge> milestoneNameToEdges = flowMap.getMilestoneNameToEdges();
        while (currentMilestoneName != null) {
            BizOutcomeEventMilestoneNode currentMilestoneNode = milestoneNameToMilestoneNode.get(currentMilestoneName);

            Collection<OutgoingEdge> outgoingEdges = milestoneNameToEdges.get(currentMilestoneName);
            String nextMilestoneName;
            if (outgoingEdges == null || outgoingEdges.isEmpty()) {
                nextMilestoneName = null;
            } else {
                // Only the first outgoing edge is followed
                OutgoingEdge edge = outgoingEdges.iterator().next();

                nextMilestoneName = edge.getDestinationMilestoneName();
                BizOutcomeEventMilestoneNode nextMilestoneNode = milestoneNameToMilestoneNode.get(nextMilestoneName);
                // An edge destination missing from the vertex map gives a null node here, and the
                // next line would then throw NullPointerException.
                currentMilestoneNode.setNext(nextMilestoneNode);
                Long timeMillis = edge.getTimeMillis();

                // The edge time is stored on the destination node, so the root node never gets a
                // time taken.
                nextMilestoneNode.setTimeTaken(timeMillis);
            }

            currentMilestoneName = nextMilestoneName;
        }

        eventGraph.setRoot(rootMilestoneNode);

        return eventGraph;
    }

    /**
     * Makes one unlinked node per vertex, keyed by milestone name, with its reached flag, event
     * type and drill-down filters; the walk in serverToUiDto links them afterwards.
     */
    private Map<String, BizOutcomeEventMilestoneNode> buildMilestoneNameToNode(EventDetailFlowMap flowMap) {
        Map<String, MilestoneVertex> milestoneNameToVertex = flowMap.getMilestoneNameToVertex();
        Map<String, BizOutcomeEventMilestoneNode> milestoneNameToMilestoneNode = new HashMap<>(milestoneNameToVertex.size());

        for (Map.Entry<String, MilestoneVertex> entry : milestoneNameToVertex.entrySet()) {
            String milestoneName = entry.getKey();
            MilestoneVertex vertex = entry.getValue();

            BizOutcomeEventMilestoneNode node = new BizOutcomeEventMilestoneNode();
            node.setName(milestoneName);
            node.setMilestoneReached(vertex.isMilestoneReached());
            node.setIndexType(vertex.getEventType());
            node.setDrillDownFilters(convertToDrillDownFilters(vertex.getDrillDownFieldToValue()));

            milestoneNameToMilestoneNode.put(milestoneName, node);
        }

        return milestoneNameToMilestoneNode;
    }

    /**
     * Aggregate counterpart of the event graph conversion with the same first-edge walk. When no
     * milestone lacks an incoming edge, including an empty vertex map, the root stays null, the
     * loop is skipped and the graph is returned with a null root instead of throwing.
     */
    public BizOutcomeAggregateGraph serverToUiDto(AggregateFlowMap flowMap) {
        BizOutcomeAggregateGraph aggregateGraph = new BizOutcomeAggregateGraph();

        // build the UI milestone nodes
        Map<String, BizOutcomeAggregateMilestoneNode> milestoneNameToMilestoneNode = buildMilestoneNameToNode(flowMap);

        // find the root node and connect all milestones together into a list
        Optional<String> firstMilestoneName = findStartingMilestoneName(flowMap);
        String currentMilestoneName = null;
        BizOutcomeAggregateMilestoneNode rootMilestoneNode = null;
        if (firstMilestoneName.isPresent()) {
            currentMilestoneName = firstMilestoneName.get();
            rootMilestoneNode = milestoneNameToMilestoneNode.get(currentMilestoneName);
        }

        Multimap<String, OutgoingEdge> milestoneNameToEdges = flowMap.getMilestoneNameToEdges();
        while (currentMilestoneName != null) {
            BizOutcomeAggregateMilestoneNode currentMilestoneNode = milestoneNameToMilestoneNode.get(currentMilestoneName);

            Collection<OutgoingEdge> outgoingEdges = milestoneNameToEdges.get(currentMilestoneName);
            String nextMilestoneName;
            if (outgoingEdges == null || outgoingEdges.isEmpty()) {
                nextMilestoneName = null;
            } else {
                // Only the first outgoing edge is followed
                OutgoingEdge edge = outgoingEdges.iterator().next();

                nextMilestoneName = edge.getDestinationMilestoneName();
                BizOutcomeAggregateMilestoneNode nextMilestoneNode = milestoneNameToMilestoneNode.get(nextMilestoneName);
                currentMilestoneNode.setNext(nextMilestoneNode);
                Long timeMillis = edge.getTimeMillis();

                nextMilestoneNode.setTimeTaken(timeMillis);
            }

            currentMilestoneName = nextMilestoneName;
        }

        aggregateGraph.setRoot(rootMilestoneNode);

        return aggregateGraph;
    }

    /**
     * Aggregate nodes carry only the name and reached count; links and time taken are set during
     * the walk in serverToUiDto(AggregateFlowMap).
     */
    private Map<String, BizOutcomeAggregateMilestoneNode> buildMilestoneNameToNode(AggregateFlowMap flowMap) {
        Map<String, AggregateMilestoneVertex> milestoneNameToVertex = flowMap.getMilestoneNameToVertex();
        Map<String, BizOutcomeAggregateMilestoneNode> milestoneNameToMilestoneNode = new HashMap<>(milestoneNameToVertex.size());

        for (Map.Entry<String, AggregateMilestoneVertex> entry : milestoneNameToVertex.entrySet()) {
            String milestoneName = entry.getKey();
            AggregateMilestoneVertex vertex = entry.getValue();

            BizOutcomeAggregateMilestoneNode node = new BizOutcomeAggregateMilestoneNode();
            node.setName(milestoneName);
            node.setMilestoneReachedCount(vertex.getMilestoneReachedCount());

            milestoneNameToMilestoneNode.put(milestoneName, node);
        }

        return milestoneNameToMilestoneNode;
    }

    /**
     * Turns each field-to-value entry into a drill-down filter, in the map's iteration order.
     * Values are rendered with toString, so every value must be non-null, and the map itself must
     * be non-null.
     */
    private static List<BizOutcomeEventDrillDownFilter> convertToDrillDownFilters(Map<String, Object> drillDownFieldsToValues) {
        List<BizOutcomeEventDrillDownFilter> drillDownFilters = new ArrayList<>(drillDownFieldsToValues.size());

        for (Map.Entry<String, Object> entry : drillDownFieldsToValues.entrySet()) {
            BizOutcomeEventDrillDownFilter drillDownFilter = new BizOutcomeEventDrillDownFilter();
            drillDownFilter.setField(entry.getKey());
            drillDownFilter.setValue(entry.getValue().toString());

            drillDownFilters.add(drillDownFilter);
        }

        return drillDownFilters;
    }

    /**
     * Unwraps the result directly, so the event detail graph requires at least one milestone
     * without an incoming edge.
     */
    private static String findStartingMilestoneName(EventDetailFlowMap flowMap) {
        Set<String> allMilestoneNames = flowMap.getMilestoneNameToVertex().keySet();
        Multimap<String, OutgoingEdge> milestoneNameToEdges = flowMap.getMilestoneNameToEdges();

        return findStartingMilestoneName(allMilestoneNames, milestoneNameToEdges).get();
    }

    /**
     * A start milestone is any vertex name that is not the destination of any edge. With vertices
     * A, B, C and edges A to B and B to C, the destinations are B and C, so A is returned. When
     * several names qualify, findAny may return any of them.
     */
    private static Optional<String> findStartingMilestoneName(Set<String> allMilestoneNames,
                                                              Multimap<String, OutgoingEdge> milestoneNameToEdges) {
        Set<String> milestonesWithIncomingEdges = milestoneNameToEdges.values().stream()
                .map(OutgoingEdge::getDestinationMilestoneName)
                .collect(Collectors.toSet());

        return allMilestoneNames.stream()
                .filter(s -> !milestonesWithIncomingEdges.contains(s))
                .findAny();
    }

    private static Optional<String> findStartingMilestoneName(AggregateFlowMap flowMap) {
        Set<String> allMilestoneNames = flowMap.getMilestoneNameToVertex().keySet();
        Multimap<String, OutgoingEdge> milestoneNameToEdges = flowMap.getMilestoneNameToEdges();

        return findStartingMilestoneName(allMilestoneNames, milestoneNameToEdges);
    }

    /**
     * Turns each of the six handled states into its display label; any other constant throws
     * IllegalArgumentException, and a null state throws NullPointerException from the switch.
     */
    private static String convertStateFromBackendToUi(DefinitionState state) {
        switch (state) {
            case DRAFT:
                return "Draft";
            case VALID_DRAFT:
                return "Valid Draft";
            case ENABLED:
                return "Enabled";
            case USER_DISABLED:
                return "User Disabled";
            case SYSTEM_DISABLED:
                return "System Disabled";
            case DELETED:
                return "Deleted";
            default:
                throw new IllegalArgumentException("Unknown definition state [" + state + "].");
        }
    }
}
