/*
 * Turns controller domain objects (applications, tiers, nodes, unresolved backends, accounts and
 * license usage) into builders for REST API messages. Some builders also add link templates and
 * action descriptors that tell a client which follow-up requests it can make. Each builder that
 * queries an IApplicationComponentManager handles a ServerException the same way. It logs the
 * exception under a fresh random reference code and rethrows it as a WebApplicationException
 * holding a 500 response whose error entity repeats that code, so a client report can be matched
 * to its log entry. Callers get unbuilt builders and can keep adding to them before calling
 * build().
 */
package com.fenvetra.ee.controller.servlet.api;

import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.platform.apm.service.backend.BackendService;
import com.appdynamics.rest.api.RestAPI;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.LicenseModuleType;
import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.dto.AggregatedLicenseUsage;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.LicenseUsage;
import com.fenvetra.ee.controller.api.dto.NodeResourceData;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IApplicationComponentManager;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriBuilder;

public class RestApiUtils {

    /**
     * Shared by every catch block below, which logs at SEVERE with the reference code as the
     * message and the exception attached.
     */
    private static Logger logger = Logger.getLogger(RestApiUtils.class.getName());

    /**
     * Despite its name this returns a finished error message, not a builder. A null or empty
     * message or refCode becomes an empty string, while code is passed through as given. Every
     * failure path in this file uses the code "svr-1".
     */
    public static RestAPI.Error createErrorBuilder(String code, String message, String refCode) {
        return RestAPI.Error.newBuilder()
                .setHref("http://docs.appdynamics.com")
                .setMessage(defaultIfEmpty(message, ""))
                .setRefCode(defaultIfEmpty(refCode, ""))
                .setCode(code)
                .build();
    }


    /**
     * A null or empty description becomes an empty string, the name is copied as is, and the
     * numeric id becomes a decimal string, so 42 becomes "42".
     */
    static RestAPI.Application.Builder createApplicationBuilder(Application app) {

        return RestAPI.Application.newBuilder()
                .setDescription(RestApiUtils.defaultIfEmpty(app.getDescription(), ""))
                .setName(app.getName())
                .setId(Long.toString(app.getId()));
    }

    /**
     * Returns an empty Nodes builder when no application id is given or the application has no
     * components. Otherwise it adds a "nodes" link, one Node for each component node of the
     * application, thread-dump and agent-log actions, and an "operations" link.
     */
    static RestAPI.Nodes.Builder createNodesBuilder(IApplicationComponentManager mgr, Optional<Long> appId, UriBuilder uriBuilder) {

        RestAPI.Nodes.Builder nodesBuilder = RestAPI.Nodes.newBuilder();

        if (!appId.isPresent()) {
            return nodesBuilder;
        }

        try {
            ApplicationComponent[] nodes = mgr.getAllApplicationComponents(appId.get());

            // This early exit checks the application's components, not its nodes. An application
            // with components but no nodes therefore still gets the links and actions, with an
            // empty node list.
            if (null == nodes || 0 == nodes.length) {
                return nodesBuilder;
            }

            // Appends a literal {nodes.id} placeholder to the request URI for the client to fill
            // in; it is not expanded here. For a base /x the href is /x/{nodes.id}.
            String nodesLinkTemplate = (uriBuilder.build()) + "/{" + "nodes" + ".id}";

            RestAPI.Link.Builder linkBuilder = RestAPI.Link.newBuilder()
                    .setName("nodes")
                    .setHref(nodesLinkTemplate);

            nodesBuilder.addLinks(linkBuilder);

            for (ApplicationComponentNode node : mgr.getApplicationComponentNodesByApplicationId(appId.get())) {
                nodesBuilder.addNodes(createNodeBuilder(node));
            }

            // Both actions and the "operations" link share the href /x/{nodes.id}/operations, so
            // operations are addressed per node.
            String operationsLinkTemplate = nodesLinkTemplate + "/" + "operations";
            return nodesBuilder
                    .addActions(createThreadDumpOperation(operationsLinkTemplate))
                    .addActions(createAgentLogsOperation(operationsLinkTemplate))
                    .addLinks(RestAPI.Link.newBuilder().setHref(operationsLinkTemplate).setName("operations"));

        } catch (com.fenvetra.ee.controller.api.exceptions.ServerException e) {
            // One code is generated and used for both the log entry and the response body, which
            // is what lets the two be matched.
            String refCode = UUID.randomUUID().toString();
            logger.log(Level.SEVERE, refCode, e);
            throw new WebApplicationException(Response.serverError().entity(
                    createErrorBuilder("svr-1", e.getMessage(), refCode))
                    .build());
        }
    }

    /**
     * Unlike createNodesBuilder, an absent application id does not give an empty result: it widens
     * the query to stale nodes of the whole current account. No links or actions are added to the
     * result.
     */
    static RestAPI.Nodes.Builder createStaleNodeBuilder(IApplicationComponentManager componentManager, Optional<Long> appId) {
        RestAPI.Nodes.Builder nodesBuilder = RestAPI.Nodes.newBuilder();
        NodeResourceData[] nodes = null;
        try {
            if(appId.isPresent()) {
                nodes = componentManager.getStaleNodesForApplication(appId.get());
            } else {
                nodes = componentManager.getStaleNodesForCurrentAccount();
            }
            // A null or empty array from the manager gives an empty builder rather than an error.
            if (nodes == null || nodes.length == 0) {
                return nodesBuilder;
            }

            for (NodeResourceData node : nodes) {
                nodesBuilder.addNodes(createNodeBuilder(node));
            }

            return nodesBuilder;

        } catch (com.fenvetra.ee.controller.api.exceptions.ServerException e) {
            String refCode = UUID.randomUUID().toString();
            logger.log(Level.SEVERE, refCode, e);
            throw new WebApplicationException(Response.serverError().entity(
                    createErrorBuilder("svr-1", e.getMessage(), refCode))
                    .build());
        }
    }

    /**
     * Overload for NodeResourceData, which already carries its node type as a string. The
     * ApplicationComponentNode overload takes the name of a type object instead.
     */
    private static RestAPI.Node.Builder createNodeBuilder(NodeResourceData node) {
      return RestAPI.Node.newBuilder()
            .setName(node.getNodeName())
            .setType(node.getNodeType())
            .setId(Long.toString(node.getNodeId()));
    }

    /**
     * Builds the tier list for one application. The id is a plain long here, so unlike the nodes
     * variant there is no absent case.
     */
    static RestAPI.Tiers.Builder createTiersBuilder(IApplicationComponentManager mgr, long appId, UriBuilder uriBuilder) {

        RestAPI.Tiers.Builder tiersBuilder = RestAPI.Tiers.newBuilder();

        try {
            ApplicationComponent[] tiers = mgr.getAllApplicationComponents(appId);

            // The client fills in the {tiers.id} placeholder; for a base /x it becomes
            // /x/{tiers.id}.
            String tiersLinkTemplate = (uriBuilder.build()) + "/{" + "tiers" + ".id}";

            RestAPI.Link.Builder linkBuilder = RestAPI.Link.newBuilder()
                    .setName("tier")
                    .setHref(tiersLinkTemplate);

            // The link is added before the emptiness check, so even an application with no tiers
            // returns the "tier" link.
            tiersBuilder.addLinks(linkBuilder);

            if (null == tiers || 0 == tiers.length) {
                return tiersBuilder;
            }


            for (ApplicationComponent tier : tiers) {
                tiersBuilder.addTiers(createTierBuilder(tier));
            }

            return tiersBuilder;

        } catch (com.fenvetra.ee.controller.api.exceptions.ServerException e) {
            String refCode = UUID.randomUUID().toString();
            logger.log(Level.SEVERE, refCode, e);
            throw new WebApplicationException(Response.serverError().entity(
                    createErrorBuilder("svr-1", e.getMessage(), refCode))
                    .build());
        }
    }

    /**
     * getNodeType() is dereferenced directly, so a node without a type throws
     * NullPointerException.
     */
    static RestAPI.Node.Builder createNodeBuilder(ApplicationComponentNode node) {

        return RestAPI.Node.newBuilder()
                .setName(node.getName())
                .setType(node.getNodeType().getName())
                .setId(Long.toString(node.getId()));
    }

    /**
     * Both ids become decimal strings, and the component type is sent as its name; a null type
     * throws NullPointerException.
     */
    static RestAPI.Tier.Builder createTierBuilder(ApplicationComponent tier) {

        return RestAPI.Tier.newBuilder()
                .setName(tier.getName())
                .setApplicationId(Long.toString(tier.getApplicationId()))
                .setId(Long.toString(tier.getId()))
                .setComponentType(tier.getComponentType().getName());
    }

    /**
     * An absent application id returns an empty builder with no link. Otherwise it adds every
     * unresolved backend call of the application, then a "stalebackends" link at /x/stalebackends,
     * which is added even when no backends were found.
     */
    static RestAPI.UnresolvedBackends.Builder createUnresolvedBackendsByAppBuilder(IApplicationComponentManager compMgr, Optional<Long> appId, UriBuilder uriBuilder) {
        RestAPI.UnresolvedBackends.Builder builder = RestAPI.UnresolvedBackends.newBuilder();

        if (!appId.isPresent()) {
            return builder;
        }

        try {
            UnresolvedBackendCallInfo[] unresolvedBackendCallInfos =
                    compMgr.getAllUnresolvedBackendCallInfos(appId.get());
            if (unresolvedBackendCallInfos != null && unresolvedBackendCallInfos.length > 0) {
                for (UnresolvedBackendCallInfo unresolvedBackendCallInfo : unresolvedBackendCallInfos) {
                    builder.addUnresolvedBackend(createUnresolvedBackendBuilder(unresolvedBackendCallInfo));
                }
            }

            String linkStaleBackends = (uriBuilder.build()) + "/" + "stalebackends";
            RestAPI.Link.Builder stalelinkBuilder = RestAPI.Link.newBuilder()
                                                           .setName("stalebackends")
                                                           .setHref(linkStaleBackends);
            builder.addLinks(stalelinkBuilder);
            return builder;
        } catch (com.fenvetra.ee.controller.api.exceptions.ServerException e) {
            String refCode = UUID.randomUUID().toString();
            logger.log(Level.SEVERE, refCode, e);
            throw new WebApplicationException(Response.serverError().entity(
                    createErrorBuilder("svr-1", e.getMessage(), refCode))
                    .build());
        }
    }

    /**
     * An absent application id widens the query to the whole account instead of returning empty.
     * No links are added, and a null or empty array gives an empty builder.
     */
    public static RestAPI.UnresolvedBackends.Builder createStaleUnresolvedBackends(IApplicationComponentManager appCompMgr, Optional<Long> appId) {

        RestAPI.UnresolvedBackends.Builder builder = RestAPI.UnresolvedBackends.newBuilder();
        try {
            UnresolvedBackendCallInfo[] unresolvedBackendCallInfos = null;

            if (!appId.isPresent()) {
                unresolvedBackendCallInfos = appCompMgr.getStaleBackendsForAccount();
            } else {
                unresolvedBackendCallInfos = appCompMgr.getStaleBackendsForApplication(appId.get());
            }

            if (unresolvedBackendCallInfos != null && unresolvedBackendCallInfos.length > 0) {
                for (UnresolvedBackendCallInfo unresolvedBackendCallInfo : unresolvedBackendCallInfos) {
                    builder.addUnresolvedBackend(createUnresolvedBackendBuilder(unresolvedBackendCallInfo));
                }
            }
            return builder;
        } catch (com.fenvetra.ee.controller.api.exceptions.ServerException e) {
            String refCode = UUID.randomUUID().toString();
            logger.log(Level.SEVERE, refCode, e);
            throw new WebApplicationException(Response.serverError().entity(
                    createErrorBuilder("svr-1", e.getMessage(), refCode))
                    .build());
        }
    }

    /**
     * Each numeric id becomes a decimal string. The tier id comes from the application component
     * id and the node id from the component node id, while the discovered flag and display name
     * are copied unchanged.
     */
    static RestAPI.UnresolvedBackend.Builder createUnresolvedBackendBuilder(UnresolvedBackendCallInfo unresolvedBackendCallInfo) {
        return RestAPI.UnresolvedBackend.newBuilder()
                .setId(Long.toString(unresolvedBackendCallInfo.getId()))
                .setTierId(Long.toString(unresolvedBackendCallInfo.getApplicationComponentId()))
                .setNodeId(Long.toString(unresolvedBackendCallInfo.getApplicationComponentNodeId()))
                .setApplicationId(Long.toString(unresolvedBackendCallInfo.getApplicationId()))
                .setDiscovered(unresolvedBackendCallInfo.getDiscovered())
                .setDisplayName(unresolvedBackendCallInfo.getDisplayName());
    }


    /**
     * Describes a POST to href that accepts two option names, sample count and sampling interval,
     * which the client may supply.
     */
    static RestAPI.Action.Builder createThreadDumpOperation(String href) {
        return RestAPI.Action.newBuilder()
                .setName("OPERATION_THREAD_DUMP")
                .addOptions("number-of-thread-dump-samples")
                .addOptions("thread-dump-sampling-interval-in-millis")
                .setHref(href)
                .addMethod("POST");
    }

    /**
     * Same shape as the thread-dump action but with three options: logger name, level and duration
     * in minutes.
     */
    static RestAPI.Action.Builder createAgentLogsOperation(String href) {
        return RestAPI.Action.newBuilder()
                .setName("OPERATION_APP_AGENT_LOGS")
                .addOptions("logger-name")
                .addOptions("logger-level")
                .addOptions("duration-in-minutes")
                .setHref(href)
                .addMethod("POST");
    }

    /**
     * Both actions are named "enabled" and differ only in allowed methods: this one offers PUT and
     * DELETE, the suppression action POST and DELETE.
     */
    static RestAPI.Action.Builder createHealthRuleAction(String href) {
        return RestAPI.Action.newBuilder()
                .setHref(href)
                .setName("enabled")
                .addMethod("PUT")
                .addMethod("DELETE");
    }

    static RestAPI.Action.Builder createActionSuppressionAction(String href) {
        return RestAPI.Action.newBuilder()
                .setHref(href)
                .setName("enabled")
                .addMethod("POST")
                .addMethod("DELETE");
    }

    /**
     * Only the total is converted; max, min, average and the allowed and provisioned figures are
     * copied unchanged.
     */
    static RestAPI.Usage.Builder createAggregatedLicenseUsageBuilder (AggregatedLicenseUsage usage) {
        // A new formatter is built on each call and pinned to UTC with a literal 'Z', so a
        // createdOn of 0 becomes "1970-01-01T00:00:00Z" whatever the JVM's zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        // keep only the whole part of total units
        BigDecimal preciseTotalUnitsUsed = new BigDecimal(usage.getTotalUnitsUsed()).setScale(0);

        // Log analytics usage is reported in bytes; convert it to gigabytes
        // with three decimal places.
        if(usage.getAgentType().equals(LicenseModuleType.LOG_ANALYTICS.getName())){
            // Worked example: 2147483648 bytes gives 2.000. Ceiling rounding lifts any positive
            // remainder, so even 1 byte gives 0.001 rather than 0.
            preciseTotalUnitsUsed = new BigDecimal(preciseTotalUnitsUsed.doubleValue() / 1073741824d).setScale(3, BigDecimal.ROUND_CEILING);
        }

        return RestAPI.Usage.newBuilder()
                .setMaxUnitsUsed(usage.getMaxUnitsUsed())
                .setMinUnitsUsed(usage.getMinUnitsUsed())
                .setAvgUnitsUsed(usage.getAvgUnitsUsed())
                .setTotalUnitsUsed(preciseTotalUnitsUsed.doubleValue())
                .setSampleCount(usage.getSampleCount())
                .setAvgUnitsAllowed(usage.getAvgUnitsAllowed())
                .setAvgUnitsProvisioned(usage.getAvgUnitsProvisioned())
                .setAccountId(usage.getAccountId())
                .setAgentType(usage.getAgentType())
                .setAvgUnitsUsed(usage.getAvgUnitsUsed())
                .setCreatedOn(usage.getCreatedOn())
                .setCreatedOnIsoDate(sdf.format(new Date(usage.getCreatedOn())))
                .setId(Long.toString(usage.getId()));
    }

    /**
     * Maps an account to the REST Account message. Every string field that is null or empty
     * becomes an empty string, but getEdition() and getSecurityProvider() are dereferenced
     * directly, so each must be non-null.
     */
    static RestAPI.Account.Builder createAccountBuilder(Account account) {
        long accountExpiryDateInMillis;

        // If the account has a perpetual license i.e. never expires, then the getExpirationDate is null.
        if (account.getExpirationDate() != null) {
            // Expiry is sent as epoch milliseconds; when there is no expiry date a fixed
            // far-future constant takes its place, so the field is always set.
            accountExpiryDateInMillis = account.getExpirationDate().getTime();
        } else {
            //Use as max as possible expire date in millis. ~ Jan 01 2038
            accountExpiryDateInMillis = 2145916800000L;
        }
        return RestAPI.Account.newBuilder()
                .setId(String.valueOf(account.getId()))
                .setGlobalAccountName(defaultIfEmpty(account.getGlobalAccountName(), ""))
                .setDisplayName(defaultIfEmpty(account.getDisplayName(), ""))
                .setEmail(defaultIfEmpty(account.getOriginalEmail(), ""))
                .setFirstName(defaultIfEmpty(account.getOriginalFirstName(), ""))
                .setLastName(defaultIfEmpty(account.getOriginalLastName(), ""))
                .setCompanyName(defaultIfEmpty(account.getOriginalCompanyName(), ""))
                .setAccessKey(defaultIfEmpty(account.getAccessKey(), ""))
                .setEdition(account.getEdition().toString())
                .setEumAccountName(defaultIfEmpty(account.getEumAccountName(), ""))
                .setEumLicenseKey(defaultIfEmpty(account.getEumCloudLicenseKey(), ""))
                .setName(defaultIfEmpty(account.getName(), ""))
                .setSecurityProviderName(defaultIfEmpty(account.getSecurityProvider().toString(), ""))
                .setExpirationDate(accountExpiryDateInMillis);
    }

    /**
     * Same UTC timestamp handling as the aggregated builder, for one usage record with units used,
     * allowed and provisioned.
     */
    static RestAPI.Usage.Builder createLicenseUsageBuilder (LicenseUsage usage) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return RestAPI.Usage.newBuilder()
                .setUnitsUsed(usage.getUnitsUsed())
                .setUnitsAllowed(usage.getUnitsAllowed())
                .setUnitsProvisioned(usage.getUnitsProvisioned())
                .setAccountId(usage.getAccountId())
                .setAgentType(usage.getAgentType())
                .setCreatedOn(usage.getCreatedOn())
                .setCreatedOnIsoDate(sdf.format(new Date(usage.getCreatedOn())))
                .setId(Long.toString(usage.getId()));
    }

    /**
     * Returns str only when it is non-null and has at least one character; whitespace counts, so "
     * " is returned as is.
     */
    static String defaultIfEmpty(String str, String defaultStr) {
        if (null != str && str.length() > 0) {
            return str;
        }
        return defaultStr;
    }

    /**
     * The unquoted Z yields a numeric offset such as +0000, unlike the literal 'Z' used by the
     * license usage builders.
     */
    private static String ISO8601DATEFORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

    /**
     * SimpleDateFormat is not thread-safe, so each thread lazily gets its own instance. No time
     * zone is set, so it uses the JVM default zone.
     */
    private static ThreadLocal<SimpleDateFormat> dateFormatThreadLocal = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat(ISO8601DATEFORMAT);
        }
    };

    /**
     * The pattern has no milliseconds, so 1500 ms formats the same as 1000 ms.
     */
    static String convertControllerTimeToTimeString(long controllerTimeMillis) {
        SimpleDateFormat localDateFormat = dateFormatThreadLocal.get();
        return localDateFormat.format(new Date(controllerTimeMillis));
    }

    /**
     * The string must match the pattern including its offset; otherwise the ParseException reaches
     * the caller. Round-tripping 1500 through the formatter gives back 1000.
     */
    static long convertAPITimeToControllerTimeLong(String apiTimeString) throws ParseException {
        SimpleDateFormat localDateFormat = dateFormatThreadLocal.get();
        return localDateFormat.parse(apiTimeString).getTime();
    }

    /**
     * Looks up the service from the global injector on each call; nothing is cached here.
     */
    private static BackendService getBackendService() {
        return GuiceEJBInjectorHolder.getInjector()
                .getInstance(BackendService.class);
    }
}
