/*
 * Builds the list of named entities matching the text across every application taken at
 * construction, then returns one page of it. For each application it makes a context map holding
 * the application's id and name. Each tier, node or business transaction match gets its own copy
 * of that map, extended with keys that describe its parent or type. The matches are then sorted
 * and sliced by offset and page size. The timeout handler sets the volatile cancelled flag, which
 * the loop reads between applications, and it resumes the async response itself.
 */
package com.appdynamics.ui.controllerWeb.services.entitysearch;

import com.appdynamics.analytics.shared.rest.dto.entitysearch.FullTextSearchQuery;
import com.appdynamics.ui.api.platform.entitysearch.EntitySearchContextKey;
import com.appdynamics.ui.api.platform.entitysearch.EntitySearchResponse;
import com.appdynamics.ui.api.platform.entitysearch.EntitySearchResult;
import com.appdynamics.ui.common.api.exception.UiServiceException;
import com.appdynamics.ui.controllerWeb.services.UiServiceLocator;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ABusinessTransactionObject;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.container.AsyncResponse;

/**
 * One entity search of the current user: finds the applications, tiers, nodes and business
 * transactions of the user's applications whose name contains the search text (ignoring case),
 * in the entity types the query asks for, and answers one page of them ordered by name. The
 * applications are taken when the search is created, on the request's thread; the search itself
 * runs as a background task that the timeout and error handlers below end.
 */
class EntitySearch {

    private static final Logger logger = Logger.getLogger(EntitySearch.class.getName());
    /**
     * Used when the caller gives no page size or one that is zero or negative.
     */
    private static final int DEFAULT_PAGE_SIZE = 20;

    private final FullTextSearchQuery query;
    private final int offset;
    private final int pageSize;
    private final UiServiceLocator serviceLocator;
    private final AsyncResponse asyncResponse;
    private final Application[] applications;
    /**
     * Set at construction, so the time logged by taskFinallyHandler counts from when the search
     * was created, not from when resultsProvider began.
     */
    private final long createdAt = System.currentTimeMillis();
    /**
     * Written by taskTimeoutHandler and read by the loop in resultsProvider, which may run on
     * different threads; volatile makes the write visible to the loop.
     */
    private volatile boolean cancelled;

    EntitySearch(FullTextSearchQuery query, Integer offset, Integer pageSize, UiServiceLocator serviceLocator,
                 AsyncResponse asyncResponse) throws ServerException {
        this.query = query;
        // A null or negative offset becomes 0, so -5 starts at the first match.
        this.offset = offset == null || offset < 0 ? 0 : offset;
        this.pageSize = pageSize == null || pageSize <= 0 ? DEFAULT_PAGE_SIZE : pageSize;
        this.serviceLocator = serviceLocator;
        this.asyncResponse = asyncResponse;
        // Read here on the caller's thread rather than in resultsProvider; a null array becomes
        // empty, which yields no matches and a nextOffset of -1.
        Application[] apmApplications = serviceLocator.getApplicationManager().getApplicationsAllTypes().getApmApplications();
        this.applications = apmApplications == null ? new Application[0] : apmApplications;
    }

    /**
     * The page of matching entities; nextOffset is where the next page starts, or -1 after the last.
     */
    EntitySearchResponse resultsProvider() throws ServerException {
        Set<EntityType> types = getRequestedTypes();
        // Null text becomes "" and surrounding blanks are dropped; since every string contains "",
        // empty or blank text matches every non-null name of the requested types.
        String text = query.getSearchText() == null ? "" : query.getSearchText().trim().toLowerCase(Locale.ROOT);
        List<EntitySearchResult> matches = new ArrayList<EntitySearchResult>();
        for (Application application : applications) {
            // Checked only once per application, so a timeout stops the search before the next
            // application, and the partial matches are still sorted and paged.
            if (cancelled) {
                break;
            }
            // The application's own result takes no context; only tier, node and transaction
            // matches receive a copy of this map.
            Map<EntitySearchContextKey, String> appContext = new EnumMap<EntitySearchContextKey, String>(EntitySearchContextKey.class);
            appContext.put(EntitySearchContextKey.PARENT_APPLICATION_ID, String.valueOf(application.getId()));
            appContext.put(EntitySearchContextKey.PARENT_APPLICATION_NAME, application.getName());
            if (types.contains(EntityType.APPLICATION) && matches(application.getName(), text)) {
                matches.add(new EntitySearchResult(EntityType.APPLICATION, application.getId(), application.getName()));
            }
            if (types.contains(EntityType.APPLICATION_COMPONENT)) {
                // Tiers are fetched only when that type is requested, one call per application; a
                // null answer is treated as having no tiers.
                ApplicationComponent[] tiers = serviceLocator.getApplicationComponentManager().getAllApplicationComponents(application.getId());
                for (ApplicationComponent tier : tiers == null ? new ApplicationComponent[0] : tiers) {
                    if (matches(tier.getName(), text)) {
                        // Copied per match so keys added for one tier do not appear in another
                        // result or in the shared map.
                        Map<EntitySearchContextKey, String> context = new EnumMap<EntitySearchContextKey, String>(appContext);
                        // COMPONENT_TYPE is added only when both the component type and its agent
                        // type are present; otherwise the key is absent from the context.
                        if (tier.getComponentType() != null && tier.getComponentType().getAgentType() != null) {
                            context.put(EntitySearchContextKey.COMPONENT_TYPE, tier.getComponentType().getAgentType().name());
                        }
                        matches.add(new EntitySearchResult(EntityType.APPLICATION_COMPONENT, tier.getId(), tier.getName(), context));
                    }
                }
            }
            if (types.contains(EntityType.APPLICATION_COMPONENT_NODE)) {
                ApplicationComponentNode[] nodes =
                        serviceLocator.getApplicationComponentManager().getApplicationComponentNodesByApplicationId(application.getId());
                for (ApplicationComponentNode node : nodes == null ? new ApplicationComponentNode[0] : nodes) {
                    if (matches(node.getName(), text)) {
                        Map<EntitySearchContextKey, String> context = new EnumMap<EntitySearchContextKey, String>(appContext);
                        // Nodes carry the id and name of their tier in addition to the
                        // application's keys.
                        context.put(EntitySearchContextKey.PARENT_COMPONENT_ID, String.valueOf(node.getComponentId()));
                        context.put(EntitySearchContextKey.PARENT_COMPONENT_NAME, node.getApplicationComponentName());
                        matches.add(new EntitySearchResult(EntityType.APPLICATION_COMPONENT_NODE, node.getId(), node.getName(), context));
                    }
                }
            }
            if (types.contains(EntityType.BUSINESS_TRANSACTION)) {
                ABusinessTransactionObject[] btos = serviceLocator.getBusinessTransactionManager().getBusinessTransactionObjects(application.getId());
                for (ABusinessTransactionObject bto : btos == null ? new ABusinessTransactionObject[0] : btos) {
                    // Only objects of type BusinessTransaction are returned; other
                    // ABusinessTransactionObject kinds are skipped even when the name matches.
                    if (bto instanceof BusinessTransaction && matches(bto.getName(), text)) {
                        BusinessTransaction bt = (BusinessTransaction) bto;
                        Map<EntitySearchContextKey, String> context = new EnumMap<EntitySearchContextKey, String>(appContext);
                        context.put(EntitySearchContextKey.PARENT_COMPONENT_ID, String.valueOf(bt.getComponentId()));
                        context.put(EntitySearchContextKey.PARENT_COMPONENT_NAME, bt.getApplicationComponentName());
                        context.put(EntitySearchContextKey.ENTRY_POINT_TYPE, bt.getEntryPointTypeString());
                        matches.add(new EntitySearchResult(EntityType.BUSINESS_TRANSACTION, bt.getId(), bt.getName(), context));
                    }
                }
            }
        }
        // Collections.sort is stable, so entries with equal names keep their collection order:
        // applications in the order fetched, and within each application the application itself,
        // then tiers, nodes and transactions. A null display text is compared as the word "null".
        Collections.sort(matches, new Comparator<EntitySearchResult>() {
            @Override
            public int compare(EntitySearchResult a, EntitySearchResult b) {
                return String.CASE_INSENSITIVE_ORDER.compare(String.valueOf(a.getDisplayText()), String.valueOf(b.getDisplayText()));
            }
        });
        EntitySearchResponse response = new EntitySearchResponse();
        // With 45 matches and a page size of 20: offset 20 gives end 40, results 20 to 39 and
        // nextOffset 40; offset 40 gives end 45, five results and nextOffset -1; offset 50 gives
        // end 45, no results and -1.
        int end = Math.min(matches.size(), offset + pageSize);
        if (offset < end) {
            response.getSearchResults().addAll(matches.subList(offset, end));
        }
        response.setNextOffset(end < matches.size() ? end : -1);
        return response;
    }

    /**
     * Maps the query's entity names to types through SEARCHABLE_ENTITIES_MAP. A null or empty list
     * selects every searchable type. Unknown names are ignored, so a list holding only unknown
     * names yields an empty set, and the search then returns no matches.
     */
    private Set<EntityType> getRequestedTypes() {
        Set<EntityType> types = EnumSet.noneOf(EntityType.class);
        List<String> requested = query.getEntityTypes();
        if (requested == null || requested.isEmpty()) {
            types.addAll(EntitySearchUiServiceImpl.SEARCHABLE_ENTITIES_MAP.values());
        } else {
            for (String entityClass : requested) {
                EntityType type = EntitySearchUiServiceImpl.SEARCHABLE_ENTITIES_MAP.get(entityClass);
                if (type != null) {
                    types.add(type);
                }
            }
        }
        return types;
    }

    /**
     * A null name never matches, not even the empty text.
     */
    private static boolean matches(String name, String text) {
        return name != null && name.toLowerCase(Locale.ROOT).contains(text);
    }

    /**
     * Stops the search and answers that it took too long.
     */
    void taskTimeoutHandler() {
        // Set before resuming so the loop stops at the next application.
        cancelled = true;
        logger.log(Level.WARNING, "Entity search for account {0} timed out", query.getAccountId());
        asyncResponse.resume(new UiServiceException("The search took too long. Please refine the search text.", false));
    }

    /**
     * Does not set cancelled, and resumes the response with an error that keeps the original
     * exception as its cause.
     */
    void taskExceptionHandler(Throwable exception) {
        logger.log(Level.WARNING, "Entity search for account " + query.getAccountId() + " failed", exception);
        asyncResponse.resume(new UiServiceException("The search failed.", exception));
    }

    /**
     * Logged at FINE; the elapsed milliseconds are measured from construction.
     */
    void taskFinallyHandler() {
        logger.log(Level.FINE, "Entity search for account {0} ended after {1} ms",
                new Object[] {query.getAccountId(), System.currentTimeMillis() - createdAt});
    }
}
