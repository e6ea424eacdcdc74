/*
 * Serves an HTML admin page that only system-role users can reach, and on POST carries out the one
 * action named by the submit button. A GET renders the page template with default values. A POST
 * can run a JavaScript snippet on a bounded executor, re-sync or switch the metadata cache, reset
 * a baseline cache, or read and update short-lived metric patterns. It then re-renders the same
 * template with the outcome. Both paths end in writeHtml, which fills placeholders in a template
 * that is loaded lazily and then reused. Because the servlet is a singleton, the template and the
 * cache-statistics table are fields shared by every request.
 */
package com.fenvetra.ee.controller.inspector;

import com.appdynamics.baselines.cache.BaselineMemoryDataStore;
import com.appdynamics.metadata.cache.CacheAdmin;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.cache.entitycache.IMetadataCacheLoader;
import com.appdynamics.metric.purger.ShortLivedMetricPurger;
import com.appdynamics.metric.query.MetricConfigMapService;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.platform.services.cache.CacheImplType;
import com.appdynamics.platform.services.cache.CacheStore;
import com.appdynamics.platform.services.cache.Stats;
import com.appdynamics.platform.services.threads.ExecutorConfig;
import com.appdynamics.platform.services.threads.ExecutorRegistry;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.servlet.exceptions.ServletPermissionException;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.script.Bindings;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Servlet to control the inspector web gui.
 *
 */
@Singleton
public class InspectorServlet extends HttpServlet {
    private final Inspector inspector;
    private final IMetadataCache entityCache;
    private final IMetadataCacheLoader metadataCacheLoader;
    private final  ShortLivedMetricPurger shortLiveMetricPurger;
    private static final Logger logger = Logger.getLogger(InspectorServlet.class.getName());
    private final CacheStore<byte[]> cacheStore;

    /**
     * Action names are matched exactly against the lowercased submit parameter, so each constant
     * must stay all lowercase or its case can never be reached.
     */
    private static final String ReSyncRedis = "re-sync-redis-with-mysql";
    private static final String RunJavaScript = "run-javascript";
    private static final String RefreshCacheStats = "refresh";
    private static final String ReSyncEntityTypeRedis = "resync-entity-type";
    private static final String SwitchToInMemoryCache = "switch-to-inmemory";
    private static final String SwitchToRedisBackedCache = "switch-to-redisbacked";
    private static final String ResetBaselineCache = "reset-baseline-cache";
    private static final String GET_METRIC_PATTERNS_FOR_ACCOUNT = "get-metric-patterns-for-account";
    private static final String GET_METRIC_PATTERNS_FOR_CONTROLLER = "get-metric-patterns-for-controller";
    private static final String UPDATE_METRIC_PATTERNS_FOR_ACCOUNT = "update-metric-patterns-for-account";
    private static final String UPDATE_METRIC_PATTERNS_FOR_CONTROLLER = "update-metric-patterns-for-controller";

    /**
     * Serves both as the CSS class and as the input-name prefix. Inputs are named prefix plus
     * index, such as metricPatternAccount0, and extractListFromHttpRequest reads them back by the
     * same scheme.
     */
    private static final String METRIC_PATTERN_ACCOUNT = "metricPatternAccount";
    private static final String METRIC_PATTERN_CONTROLLER = "metricPatternController";
    private static final String ENTER_METRIC_PATTERN = "Enter metric pattern";
    private static final String ACCOUNT_ID = "accountId";
    /**
     * Prefix for the error text that the metric-pattern cases show in place of a result.
     */
    private static final String EXCEPTION = "Exception occured while performing: ";

    /**
     * HTML table of cache statistics. It starts as an empty string so the first GET fills it, and
     * afterwards only the refresh action replaces it.
     */
    private String cacheStatistics;
    /**
     * Null until the first call to getTemplateHtml, which then keeps the loaded text.
     */
    private String templateHtml;

    /**
     * Script evaluation runs on this executor's threads, so its thread cap bounds how many scripts
     * run at once across all requests.
     */
    private final Supplier<? extends ExecutorService> runJavaScriptExecutorSupplier;


    @Inject
    public InspectorServlet(
            Inspector inspector,
            IMetadataCache entityCache,
            CacheStore cacheStore,
            IMetadataCacheLoader metadataCacheLoader,
            ShortLivedMetricPurger shortLiveMetricPurger,
            ExecutorRegistry executorRegistry
    ) {
        this.inspector = inspector;
        this.entityCache = entityCache;
        this.cacheStore = cacheStore;
        this.metadataCacheLoader = metadataCacheLoader;
        this.cacheStatistics = "";
        this.shortLiveMetricPurger = shortLiveMetricPurger;
        // The executor is registered under the same key as the run-javascript action, with thread
        // limits from 1 up to the web-inspector flag's maximum.
        this.runJavaScriptExecutorSupplier = executorRegistry.registerExecutorIfAbsent(
                RunJavaScript,
                ExecutorConfig.builder()
                        .threadLimits(1,ControllerFlags.getInstance().getWebInspectorRunJavaScriptExecutorThreadsMax())
                        .build());
    }


    /**
     * Reads the template from the servlet context on first use and returns the same string
     * afterwards.
     */
    private String getTemplateHtml() throws IOException {
        if (templateHtml == null) {
            templateHtml = IOUtils.toString(getServletContext().getResourceAsStream("/private/inspector.html"));
        }
        return templateHtml;
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // The role check comes before any rendering or action, and a failure surfaces as an
        // exception rather than as a response status.
        if (!(UserLoginContext.isSystemRole())) {
            throw new ServletPermissionException("The current user is not authorized to perform this action");
        }
        doGetInternal(request, response);
    }

    @VisibleForTesting
    protected void doGetInternal(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        response.setHeader("Content-Type", "text/html");
        PrintWriter writer = response.getWriter();
        // The shared table is computed only while it is still empty, so later requests reuse it
        // until a refresh action rebuilds it.
        if(StringUtils.isEmpty(cacheStatistics )){
            cacheStatistics = getCacheStatistics();
        }
        writeHtml("", "active","","","",getAccountIdField(null),"","",null, writer, getCacheStatistics());
    }

    /**
     * Replaces each $NAME$ placeholder in the template with one argument. Only output and script
     * are HTML-escaped here, so callers must pass ready-made HTML for the account field, the
     * pattern lists and the statistics. Each tab argument is either "active" or empty, to mark the
     * tab that is shown.
     */
    private void writeHtml(
            String output,
            String tab1,
            String tab2,
            String tab3,
            String tab4,
            String accountIdField,
            String metricPatternsAccount,
            String metricPatternsController,
            String script,
            PrintWriter writer,
            String cacheStatistics) throws IOException{
        String result = getTemplateHtml();
        String outPutHtml = StringEscapeUtils.escapeHtml(output);
        result = result.replace("$SCRIPT_RESULT$", outPutHtml);
        result = result.replace("$SCRIPT_RESULT$", outPutHtml);
        // A null script means none was submitted, so the sample script is shown instead.
        result = result.replace("$SCRIPT_INPUT$", script == null ? getDefaultScript() : StringEscapeUtils.escapeHtml(script));
        result = result.replace("$TAB1$", tab1);
        result = result.replace("$TAB2$", tab2);
        result = result.replace("$TAB3$", tab3);
        result = result.replace("$TAB4$", tab4);
        result = result.replace("$ACCOUNT_ID$", accountIdField);
        result = result.replace("$METRIC_PATTERNS_ACCOUNT$", metricPatternsAccount);
        result = result.replace("$METRIC_PATTERNS_CONTROLLER$", metricPatternsController);
        // The form offers the opposite of the current type, so the button always switches away
        // from the active implementation.
        result = result.replace("$SWITCH_CACHE_TYPE$", getSwitchCacheTypeFormValue());
        result = result.replace("$CACHE_STATS$", cacheStatistics);

        writer.println(result);
    }

    /**
     * Builds a list of the values 0 through 9 and leaves it as the last expression, which becomes
     * the script's result.
     */
    private static String getDefaultScript() {
        return "var result = new java.util.ArrayList(); \nfor (var x = 0; x < 10; x++) { \n  result.add(x);\n}\nresult;";
    }

    /**
     * For example, a flag of "REDISBACKED" yields switch-to-inmemory, and any other value yields
     * switch-to-redisbacked.
     */
    private String getSwitchCacheTypeFormValue() {
        String currentCacheType = ControllerFlags.getInstance().getCacheImplementationType();
        return CacheImplType.REDISBACKED.name().equals(currentCacheType) ? SwitchToInMemoryCache : SwitchToRedisBackedCache;
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        if (!(UserLoginContext.isSystemRole())) {
            throw new ServletPermissionException("The current user is not authorized to perform this action");
        }
        doPostInternal(request, response);
    }

    @VisibleForTesting
    protected void doPostInternal(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        response.setHeader("Content-Type", "text/html");
        PrintWriter writer = response.getWriter();
        ScriptEngineManager factory = new ScriptEngineManager();
        ScriptEngine engine = factory.getEngineByName("JavaScript");
        Bindings bindings = engine.createBindings();
        createBindings(bindings);
        String button_clicked = request.getParameter("submit");
        String entityType =null;
        // Trimmed so that stray whitespace from the form does not break the enum lookup in the
        // resync-entity-type case.
        if(request.getParameter("Cached-Entity-Types") != null)  {
            entityType = request.getParameter("Cached-Entity-Types").trim();
        }
        Object result = null;
        String tab1 = "";
        String tab2 = "";
        String tab3 = "";
        String tab4 = "";
        String metricPatternsAccount = "";
        String metricPatternsController = "";
        // Starts blank so that actions other than the account-pattern ones still render an empty
        // account input.
        String accountIdField = getAccountIdField(null);
        final String script = request.getParameter("script");
        switch (button_clicked.toLowerCase()){
                case RunJavaScript:
                    // The text of aliases.js is prepended to the user's script, so whatever it
                    // defines is in scope for the script. The file is read again on every run.
                    final String aliases = IOUtils.toString(getServletContext().getResourceAsStream("/private/aliases.js"));
                    logger.log(Level.INFO, "ID0000188 Running: " + script);
                    try {
                        // The request thread blocks on get() until the script finishes, with no
                        // timeout. An exception thrown inside the script arrives as an
                        // ExecutionException and is rethrown as a ServletException.
                        Callable<Object> scriptCallable = () -> AccessControl.evalScript(engine, aliases + script, bindings);
                        Future<Object> resultFuture = runJavaScriptExecutorSupplier.get().submit(scriptCallable);
                        result = resultFuture.get();
                        tab1="active";
                    } catch (InterruptedException | ExecutionException e) {
                        logger.log(Level.INFO, "run", e);
                        throw new ServletException(e);
                    }
                    break;
                    case ReSyncRedis:
                        metadataCacheLoader.loadEntityCache(true);
                        result = "Cache re-synced with database";
                        tab2="active";
                        break;
                    // Rebuilds the shared statistics table and shows it on the third tab with an
                    // empty result.
                    case RefreshCacheStats:
                        cacheStatistics = getCacheStatistics();
                        tab3="active";
                        result = "";
                        break;
                    case ReSyncEntityTypeRedis:
                        // With no entity type, the result stays null and the page shows <NULL>. An
                        // unknown name makes valueOf throw, which escapes the servlet.
                        if (entityType !=null) {
                            boolean ret = metadataCacheLoader.loadEntityCacheByEntityType(EntityType.valueOf(entityType.toUpperCase()));
                            if (ret)
                                result = "Cache re-synced with database for " + entityType.toUpperCase();
                             else
                                result = "Failed to re-sync cache for " + entityType.toUpperCase();
                        }
                        tab2="active";
                        break;

                    case SwitchToInMemoryCache:
                        result = switchCacheImplType(CacheImplType.INMEMORY);
                        tab2 = "active";
                        break;
                    case SwitchToRedisBackedCache:
                        result = switchCacheImplType(CacheImplType.REDISBACKED);
                        tab2 = "active";
                        break;
                    case ResetBaselineCache:
                        // A missing applicationId resets with id 0, and a non-numeric one throws
                        // NumberFormatException. On success the result stays null, so the page
                        // shows <NULL>.
                        long applicationId =0;
                        if(request.getParameter("applicationId") != null) {
                            applicationId = Long.parseLong(request.getParameter("applicationId"));
                        }
                        try {
                            BaselineMemoryDataStore.Factory.getMemoryDataStore().resetCache(applicationId);
                            tab2="active";
                        } catch (ServerException e) {
                            throw new ServletException(e.getMessage());
                        }
                        break;

                    case GET_METRIC_PATTERNS_FOR_ACCOUNT:
                            // Unlike the cache cases, the metric-pattern cases catch every
                            // exception and show its message. A bad account id, for example, shows
                            // the "Malformed request params" text.
                            try {
                                long accountId = extractLongParamFromHttpRequest(request, ACCOUNT_ID);
                                List<String> metricPatterns = shortLiveMetricPurger.getMetricPatterns(accountId);
                                // Echoes the id back into the input so a following update targets
                                // the same account.
                                accountIdField = getAccountIdField(accountId);
                                metricPatternsAccount = getUpdateableList(metricPatterns, METRIC_PATTERN_ACCOUNT, ENTER_METRIC_PATTERN);
                                result = metricPatterns.toString();
                            } catch (Exception e) {
                                result = EXCEPTION + GET_METRIC_PATTERNS_FOR_ACCOUNT + " " + e.getMessage();
                                logger.log(Level.WARNING, (String) result, e);
                            }
                            tab4="active";
                        break;

                    case GET_METRIC_PATTERNS_FOR_CONTROLLER:
                            try {
                                List<String> metricPatterns = shortLiveMetricPurger.getMetricPatterns();
                                metricPatternsController = getUpdateableList(metricPatterns, METRIC_PATTERN_CONTROLLER, ENTER_METRIC_PATTERN);
                                result = metricPatterns.toString();
                            } catch (Exception e) {
                                result = EXCEPTION + GET_METRIC_PATTERNS_FOR_CONTROLLER + " " + e.getMessage();
                                logger.log(Level.WARNING, (String) result, e);
                            }
                            tab4="active";
                        break;

                    case UPDATE_METRIC_PATTERNS_FOR_ACCOUNT:
                            try {
                                // Patterns are read before the account id. Either one failing
                                // skips the update and shows the error message.
                                List <String> patternsToUpdate = extractListFromHttpRequest(request, METRIC_PATTERN_ACCOUNT);
                                long accountId = extractLongParamFromHttpRequest(request, ACCOUNT_ID);
                                shortLiveMetricPurger.updateMetricPatterns(accountId, patternsToUpdate);
                                result = "Updated patterns for accountId " + accountId + ": " + patternsToUpdate.toString();
                            } catch (Exception e) {
                                result = EXCEPTION + UPDATE_METRIC_PATTERNS_FOR_ACCOUNT + " " + e.getMessage();
                                logger.log(Level.WARNING, (String) result, e);
                            }
                            tab4 = "active";
                        break;

                    case UPDATE_METRIC_PATTERNS_FOR_CONTROLLER:
                            try {
                                List <String> patternsToUpdate = extractListFromHttpRequest(request, METRIC_PATTERN_CONTROLLER);
                                // Replaces the controller-wide patterns, which do not depend on
                                // any account.
                                shortLiveMetricPurger.updateMetricPatterns(patternsToUpdate);
                                result = "Updated patterns for controller: " + patternsToUpdate.toString();
                            } catch (Exception e) {
                                result = EXCEPTION + UPDATE_METRIC_PATTERNS_FOR_CONTROLLER + " " + e.getMessage();
                                logger.log(Level.WARNING, (String) result, e);
                            }
                            tab4 = "active";
                        break;

                    default:
                    // Any unrecognised submit value lands here and changes nothing.
                    result = "No-Operation Done by Servlet" ;
            }
        // A null result from any case is shown as the literal text <NULL>.
        String output = (result == null) ? "<NULL>" : result.toString();
        // The submitted script is passed back so the editor keeps the user's text after the run.
        writeHtml(output, tab1, tab2,tab3,tab4, accountIdField,metricPatternsAccount,metricPatternsController,script, writer,cacheStatistics);
    }


    /**
     * Exposes these names to scripts: console, entityCache, cacheStore, metadataCacheLoader,
     * context and userTransaction. A naming failure becomes an IOException, which aborts every
     * POST, including those that run no script.
     */
    private void createBindings(Bindings bindings) throws IOException {
        bindings.put("console", inspector);
        bindings.put("entityCache", entityCache);
        bindings.put("cacheStore", cacheStore);
        bindings.put("metadataCacheLoader", metadataCacheLoader);
        try {
            InitialContext context = new InitialContext();
            bindings.put("context", context);
            bindings.put("userTransaction", context.lookup("java:comp/UserTransaction"));
        } catch (NamingException e) {
            throw new IOException(e);
        }
    }

    private static String switchCacheImplType(CacheImplType cacheImplType){
        // The cache admin is fetched from the injector on each call instead of being held as a
        // field.
        CacheAdmin metadataCache = GuiceEJBInjectorHolder.getInjector().getInstance(CacheAdmin.class);
        if(metadataCache.moveToCacheImplType(cacheImplType) ) {
            return "Success in switching cache implementation type to "+cacheImplType;
        } else {
            return "Failed in switching cache implementation type to "+cacheImplType;
        }
    }

    /**
     * Writes one header row, then the rows for the cache admin's regions followed by those for the
     * metric config map service, all in a single table.
     */
    private static String getCacheStatistics(){
        StringBuilder result = new StringBuilder("");
        result.append("<table style=\"width:50%\">\n" +
                "  <tr>\n" +
                "    <td><span style=\"font-weight:bold\">Cache Region Name</span></td>\n" +
                "    <td><span style=\"font-weight:bold\">Element Count</span></td>\t\t\n" +
                "    <td><span style=\"font-weight:bold\">Put Count</span></td>\n" +
                "    <td><span style=\"font-weight:bold\">Hit Count</span></td>\n" +   //get count = hit + miss count
                "    <td><span style=\"font-weight:bold\">MissCount</span></td>\n" +
                "    <td><span style=\"font-weight:bold\">Hit Ratio</span></td>    \n" + //hit/get count
                "    <td><span style=\"font-weight:bold\">Eviction Count</span></td>    \n" +
                "  </tr>");
        Stats[] entityCacheStats = GuiceEJBInjectorHolder.getInjector().getInstance(CacheAdmin.class).getStats();
        appendCacheStatistics(entityCacheStats, result);
        entityCacheStats = GuiceEJBInjectorHolder.getInjector().getInstance(MetricConfigMapService.class).getStats();
        appendCacheStatistics(entityCacheStats, result);
        result.append("</table>");
        return result.toString();
    }

    /**
     * Writes one row per Stats entry. The hit ratio is an integer percentage, for example 3 hits
     * and 1 miss give 300/4 = 75%, and 2 hits and 1 miss give 200/3, truncated to 66%.
     */
    private static void appendCacheStatistics(Stats[] entityCacheStats, StringBuilder result) {
        for(Stats entityCacheStat : entityCacheStats){
            result.append("<tr>");
            result.append("<td>"+entityCacheStat.getCacheRegionName()+"</td>");
            result.append("<td>"+entityCacheStat.size() +"</td>");
            result.append("<td>"+entityCacheStat.writes() +"</td>");
            result.append("<td>"+entityCacheStat.hits()   +"</td>");
            result.append("<td>"+entityCacheStat.misses() +"</td>");
            long totalCacheQueries = (entityCacheStat.hits() + entityCacheStat.misses());
            // With no hits or misses there is nothing to divide by, so the cell shows N/A.
            if(totalCacheQueries > 0)
                result.append("<td>"+ (entityCacheStat.hits() * 100)/totalCacheQueries +"%</td>");
            else
                result.append("<td>"+" N/A "+"</td>");
            result.append("<td>"+entityCacheStat.evictions()+"</td>");
            result.append("</tr>");
        }
    }

    /**
     * A null id renders an empty value. The id is a number, so it cannot contain a quote and needs
     * no escaping.
     */
    private static String getAccountIdField(Long accountId) {
        return "<input name='"+ACCOUNT_ID+"' type='text' placeholder='Enter Account ID' value='" + (accountId != null ? accountId.toString() : "") + "'>";
    }

    /**
     * Emits one text input per value, named fieldClass plus index, and puts a <br> before indexes
     * 0, 3, 6 and so on, so the inputs form rows of three. An empty list yields an empty string.
     */
    private static String getUpdateableList(List<String> values, String fieldClass, String placeholder) {
        StringBuilder result = new StringBuilder();
        int index = 0;
        for (String value : values) {
            if (index % 3 == 0) {
                result.append("<br>");
            }
            result.append("<input name='")
                    .append(fieldClass)
                    .append(index)
                    .append("' type='text' class='")
                    .append(fieldClass)
                    .append("' placeholder='")
                    .append(placeholder)
                    .append("' value='")
                    .append(escapeHtmlAttribute(value))
                    .append("'>");
            index++;
        }
        return result.toString();
    }

    /**
     * Single quotes are encoded as well, because the attributes built here are delimited by single
     * quotes. A null value is returned unchanged.
     */
    private static String escapeHtmlAttribute(String value) {
        if (value == null) {
            return null;
        }
        return StringEscapeUtils.escapeHtml(value).replace("'", "&#39;");
    }

    /**
     * Any parse failure, including a missing parameter, is reported as an IllegalArgumentException
     * carrying the parameter's name.
     */
    private long extractLongParamFromHttpRequest(HttpServletRequest request, String param) {
        try {
            return Long.parseLong(request.getParameter(param));
        } catch (Exception e) {
            throw new IllegalArgumentException("Malformed request params: " + param + " must be an integer and cannot be blank");
        }
    }

    /**
     * Reads param0, param1 and so on, stopping at the first index with no parameter. Blank values
     * are skipped without stopping the loop, and kept values are not trimmed. For example, p0="a",
     * p1=" ", p2="b" and no p3 give [a, b]. If p1 were absent entirely, the loop would stop there
     * and p2 would be ignored.
     */
    private List<String> extractListFromHttpRequest(HttpServletRequest request, String param) {
        List<String> allValues = new ArrayList<>();
        int index = 0;
        while (true) {
            String value = request.getParameter(param + index);
            if (value == null) {
                break;
            }
            if (!value.trim().equals("")) {
                allValues.add(value);
            }
            index++;
        }
        return allValues;
    }
}
