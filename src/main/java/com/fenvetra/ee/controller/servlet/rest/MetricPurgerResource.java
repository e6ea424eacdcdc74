/*
 * Exposes REST endpoints over the short-lived metric purger: reading and replacing metric
 * patterns, globally or per account, feeding a container event to the purger, and running a normal
 * or forced purge. The constructor pulls the purger, the event factory and the configuration
 * dependencies from the shared Guice injector. It also builds the purge strategy once, so every
 * later purge call on this instance reuses that same optional builder. Each endpoint is a thin
 * call straight into the purger, with no checks of its own.
 */
package com.fenvetra.ee.controller.servlet.rest;

import com.appdynamics.metric.purger.MetricPurgerStrategyBuilder;
import com.appdynamics.metric.purger.PurgerStepFactory;
import com.appdynamics.metric.purger.ShortLivedMetricExpressionsToPurge;
import com.appdynamics.metric.purger.ShortLivedMetricPurger;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.sim.controller.biz.events.ShortLivedEventFactory;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;

import java.sql.SQLException;
import java.util.List;
import java.util.Optional;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

/**
 * Resource for {@link ShortLivedMetricPurger}
 *
 */
@Path("/metrics/purger")
public class MetricPurgerResource {

  private final ShortLivedMetricPurger metricPurger;
  private final ShortLivedEventFactory eventFactory;
  private final Optional<MetricPurgerStrategyBuilder> shortLiveStrategyBuilder;

  /**
   * Dependencies come from the global injector holder instead of container injection, so
   * constructing this resource requires that injector to be ready. The strategy builder is derived
   * here once from the configuration manager and step factory, so whether it is present is fixed
   * for the life of this instance.
   */
  public MetricPurgerResource() {
    this.metricPurger = GuiceEJBInjectorHolder.getInjector().getInstance(ShortLivedMetricPurger.class);
    this.eventFactory = GuiceEJBInjectorHolder.getInjector().getInstance(ShortLivedEventFactory.class);
    IConfigurationManagerInternal configManager = GuiceEJBInjectorHolder.getInjector().getInstance(IConfigurationManagerInternal.class);
    PurgerStepFactory purgerStepFactory = GuiceEJBInjectorHolder.getInjector().getInstance(PurgerStepFactory.class);
    shortLiveStrategyBuilder = new ShortLivedMetricExpressionsToPurge(configManager, purgerStepFactory).getMetricPurgerStrategy();
  }

  /**
   * Returns the purger's global patterns as a JSON array; an empty pattern list yields an empty
   * array.
   */
  @GET
  @Path("/patterns")
  @Produces(MediaType.APPLICATION_JSON)
  public String[] getMetricPatterns() {
    final List<String> patterns = metricPurger.getMetricPatterns();
    return patterns.toArray(new String[patterns.size()]);
  }

  /**
   * Same as the global lookup, but scoped to the account taken from the path.
   */
  @GET
  @Path("/patterns/{accountId}")
  @Produces(MediaType.APPLICATION_JSON)
  public String[] getMetricPatterns(@PathParam("accountId") long accountId) {
    final List<String> patterns = metricPurger.getMetricPatterns(accountId);
    return patterns.toArray(new String[patterns.size()]);
  }

  /**
   * Passes the posted JSON list to the purger's account-less update, the global counterpart of the
   * per-account endpoint below.
   */
  @POST
  @Path("/patterns")
  @Consumes(MediaType.APPLICATION_JSON)
  public void addMetricPatterns(List<String> patterns) {
    metricPurger.updateMetricPatterns(patterns);
  }

  @POST
  @Path("/patterns/{accountId}")
  @Consumes(MediaType.APPLICATION_JSON)
  public void updateMetricPatterns(@PathParam("accountId") long accountId, List<String> patterns) {
    metricPurger.updateMetricPatterns(accountId, patterns);
  }

  /**
   * Builds a short-lived container event from the three path values and hands it to the purger
   * right away, in the same request.
   */
  @POST
  @Path("/event/sim/{accountId}/{applicationId}/{containerId}")
  public void generateAndProcessSimContainerShortLivedEvent(@PathParam("accountId") long accountId,
                                                            @PathParam("applicationId") long appId,
                                                            @PathParam("containerId") String containerId) {
    metricPurger.processEvent(eventFactory.getSimContainerShortLivedEvent(accountId, appId, containerId));
  }

  /**
   * Returns the purger's count when a strategy builder exists. With no builder it returns 0
   * without calling the purger, so a caller cannot tell "no strategy" apart from "nothing purged".
   */
  @POST
  @Path("/purge")
  @Produces(MediaType.APPLICATION_JSON)
  public int purgeShortLivedMetrics() throws ServerException, SQLException {
    return shortLiveStrategyBuilder.isPresent() ? metricPurger.purgeStaleMetrics(shortLiveStrategyBuilder.get()): 0;
  }

  /**
   * Same as the normal purge but calls the purger's forced variant; an empty builder again gives
   * 0.
   */
  @POST
  @Path("/purge/force")
  @Produces(MediaType.APPLICATION_JSON)
  public int forcePurgeShortLivedMetrics() throws ServerException, SQLException {
    return shortLiveStrategyBuilder.isPresent() ? metricPurger.forcePurgeMetrics(shortLiveStrategyBuilder.get()): 0;
  }

}
