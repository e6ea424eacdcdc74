/*
 * Integration tests for the tier resource. Each test builds a fresh application through inherited
 * helpers, creates tiers under it and checks what the resource returns from create, get, update,
 * delete and the listing queries: by application, tag, node, tier type with exclusions, and
 * permission predicate. Expected tiers are copies of the request carrying the object reference
 * that create returned, so equality checks cover every other field. Because each test starts from
 * its own application, the per-application counts it asserts see only the tiers that test created.
 */
package com.appdynamics.modules.apm.topology.impl.resource;

import static com.appdynamics.platform.services.entitystore.model.MdsMetadata.SYSTEM_ACCOUNT_ID;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.equalTo;

import com.appdynamics.modules.apm.topology.dto.Model.Application;
import com.appdynamics.modules.apm.topology.dto.Model.Node;
import com.appdynamics.modules.apm.topology.dto.Model.Tier;
import com.appdynamics.modules.apm.topology.dto.Model.Tier.TierType;
import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.platform.identityaccess.scope.EntityPredicateScopeHandler;
import com.appdynamics.platform.services.common.dto.CommonModel.NameNaturalReference;
import com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference;
import com.appdynamics.platform.services.common.dto.CommonModel.ObjectShortSummary;
import com.appdynamics.platform.services.common.dto.CommonModel.Tag;
import com.appdynamics.platform.services.common.query.EntityPredicate;
import com.appdynamics.platform.services.common.query.PropertyOperator;
import com.appdynamics.platform.services.common.query.PropertyPredicate;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.testng.Assert;
import org.testng.annotations.Test;

public class TierResourceImplTest extends BaseTopologyIntegrationTest {

  @Test
  public void testCreate() {
    Application application = createApplication();
    Tier request = createTierDto(application.getObjectReference());
    Tier actualTier = tierResource.create(request);
    // Equality with the copied request shows that create kept every field as sent, apart from the
    // object reference.
    Tier expectedTier = getExpectedTier(request, actualTier.getObjectReference());
    assertThat(expectedTier, equalTo(actualTier));
    Collection<Tier> tiers = tierResource.getAllForApplication(application.getObjectReference());
    // Exactly one tier is expected because the application was created a few lines above and holds
    // only this tier.
    assertThat(1, equalTo(tiers.size()));
    assertThat(expectedTier, equalTo(tiers.iterator().next()));
  }

  @Test
  public void testGet() {
    Application application = createApplication();
    Tier request = createTierDto(application.getObjectReference());
    ObjectReference appRef = application.getObjectReference();
    String name = request.getName();
    // The natural reference identifies the tier by application scope, name and the tier entity
    // type id rather than by its generated id.
    String type = TopologyMetadata.TIER_ENTITY_TYPE_ID.getIdString();
    NameNaturalReference naturalRef =
        NameNaturalReference.newBuilder()
            .setScopedReference(appRef)
            .setName(name)
            .setType(type)
            .build();
    // Before create, a lookup by natural reference must return null rather than throw.
    Assert.assertNull(tierResource.get(naturalRef));
    Tier actualTier = tierResource.create(request);
    Tier expectedTier = tierResource.get(actualTier.getObjectReference());
    assertThat(expectedTier, equalTo(actualTier));
    // The same stored tier must be reachable both by object reference and by the natural reference
    // built before it existed.
    expectedTier = tierResource.get(naturalRef);
    assertThat(expectedTier, equalTo(actualTier));
  }

  @Test
  public void testDelete() {
    Application application = createApplication();
    Tier request = createTierDto(application.getObjectReference());
    Tier actualTier = tierResource.create(request);
    Tier expectedTier = getExpectedTier(request, actualTier.getObjectReference());
    assertThat(expectedTier, equalTo(actualTier));

    // Deletion uses the request's reference, which relies on create keeping it; testGetForNode
    // asserts the same match.
    tierResource.delete(request.getObjectReference());
    Assert.assertNull(tierResource.get(actualTier.getObjectReference()));
    Collection<Tier> tiers = tierResource.getAllForApplication(application.getObjectReference());
    Assert.assertTrue(tiers.isEmpty());
  }

  @Test
  public void testGetAllForApplication() {
    Application application = createApplication();
    Tier request1 = createTierDto(application.getObjectReference());
    Tier actualTier1 = tierResource.create(request1);
    Tier request2 = createTierDto(application.getObjectReference());
    Tier actualTier2 = tierResource.create(request2);

    Collection<Tier> actualTiers = tierResource.getAllForApplication(application.getObjectReference());
    Tier expectedTier1 = getExpectedTier(request1, actualTier1.getObjectReference());
    Tier expectedTier2 = getExpectedTier(request2, actualTier2.getObjectReference());
    Collection<Tier> expectedTiers = Arrays.asList(expectedTier1, expectedTier2);

    // The actual tiers serve as matchers, so the check passes only if both collections hold the
    // same two tiers, in any order.
    assertThat(expectedTiers, containsInAnyOrder(actualTiers.toArray()));
  }

  @Test
  public void testGetAllForApplicationNoResult() {
    Application application = createApplication();
    Collection<Tier> tiers = tierResource.getAllForApplication(application.getObjectReference());
    Assert.assertTrue(tiers.isEmpty());
  }

  @Test
  public void testUpdate() {
    Application app = createApplication();
    Tier createRequest = createTierDto(app.getObjectReference());
    Tier createdTier = tierResource.create(createRequest);
    // Change the tier's fields while keeping the created objectReference
    Tier updatedTier = Tier.newBuilder(createdTier)
        .setObjectReference(createRequest.getObjectReference())
        .setType(Tier.TierType.DATABASE_SERVER)
        .setName("new name " + UUID.randomUUID().toString())
        .setDescription("new description")
        .setIsScalingEnabled(false)
        .setVisualization("new visual")
        .setVersion(8L)
        .setDiscoveredBtLimit(11)
        .setBtTimestampMs(22L)
        .build();
    // Every changed field, including the caller-set version 8, must come back unchanged from
    // update.
    Tier actualTier = tierResource.update(updatedTier);
    assertThat(updatedTier, equalTo(actualTier));
  }

  @Test
  public void testGetAllForTag() {
    Application app = createApplication();
    Tag tag = createTag("tag1", UUID.randomUUID().toString());
    // The tag value is a random UUID, so no existing tier carries it, and the query must give an
    // empty, non-null collection.
    Collection<Tier> tiers = tierResource.getAllForTag(tag);
    Assert.assertNotNull(tiers);
    Assert.assertTrue(tiers.isEmpty());
    Tier tier = createTierWithTag(tag, app.getObjectReference());
    tierResource.create(tier);
    tiers = tierResource.getAllForTag(tag);
    Assert.assertNotNull(tiers);
    // After one tagged tier is created, exactly that one tier matches the tag.
    Assert.assertEquals(tiers.size(), 1);
  }
  
  @Test
  public void testGetForNode() {
    Application application = createApplication();
    Tier request = createTierDto(application.getObjectReference());
    tierResource.create(request);
    // The node is created under the tier through the request's object reference.
    Node n = NodeResourceImplTest.createNodeDto(false, request.getObjectReference());
    n = nodeService.create(n);
    // Only the id, the node entity type and the system account id are set on the lookup reference,
    // so getForNode must resolve the tier from these alone.
    ObjectReference nodeRef = ObjectReference.newBuilder()
        .setId(n.getObjectReference().getId())
        .setType(TopologyMetadata.NODE_ENTITY_TYPE_ID.getIdString())
        .setAccountId(SYSTEM_ACCOUNT_ID.getIdString()).build();
    Tier tier = tierResource.getForNode(nodeRef);
    Assert.assertNotNull(tier);
    Assert.assertEquals(tier.getObjectReference(), request.getObjectReference());

  }

  @Test
  public void testGetSummaryButExclusions() {
    Application application = createApplication();
    Tier tier_00 = createTier(application.getObjectReference());
    Tier tier_01 = createTier(application.getObjectReference());

    // Excluding tier_01 leaves tier_00 to be found; ensureOSSListHasIds checks only for presence.
    Collection<ObjectShortSummary> summaries =
        tierResource.getAllTiersSummaryButExclusions(application.getObjectReference(),
            Arrays.asList(tier_01.getObjectReference()));
    ensureOSSListHasIds(summaries, tier_00.getObjectReference().getId());

    // A null exclusion list means nothing is excluded, so both tiers are expected.
    summaries =
        tierResource.getAllTiersSummaryButExclusions(application.getObjectReference(), null);
    ensureOSSListHasIds(summaries, tier_00.getObjectReference().getId(),
        tier_01.getObjectReference().getId());

    // No tier of this application is a database server, so the type filter must return an empty,
    // non-null collection.
    summaries =
        tierResource.getAllTiersSummaryButExclusions(TierType.DATABASE_SERVER,
            application.getObjectReference(), null);
    Assert.assertNotNull(summaries);
    Assert.assertTrue(summaries.isEmpty());

    // Both tiers match the application-server filter.
    summaries =
        tierResource.getAllTiersSummaryButExclusions(TierType.APPLICATION_SERVER,
            application.getObjectReference(), null);

    ensureOSSListHasIds(summaries, tier_00.getObjectReference().getId(),
        tier_01.getObjectReference().getId());

    // The type filter and the exclusion list apply together, leaving only tier_00.
    summaries =
        tierResource.getAllTiersSummaryButExclusions(TierType.APPLICATION_SERVER,
            application.getObjectReference(), Arrays.asList(tier_01.getObjectReference()));

    ensureOSSListHasIds(summaries, tier_00.getObjectReference().getId());

  }
  
  @Test
  public void testGetForEntityPredicate() {
    Application application = createApplication();
    Tier request = createTierDto(application.getObjectReference());
    tierResource.create(request);
    // A predicate of applicationId equal to this application's id is turned into a
    // permission-scope string, the form the resource's predicate query takes.
    EntityPredicate ep = new PropertyPredicate(Collections.singletonList("applicationId"), PropertyOperator.EQUALS, application
        .getObjectReference().getId());
    String predicate = EntityPredicateScopeHandler.generatePermissionScope(ep);
    Collection<Tier> tiers = tierResource.getAllTierMatchingPredicate(predicate);
    // The new application holds only the one tier, so exactly one match is expected.
    Assert.assertEquals(1, tiers.size());
    Assert.assertEquals(tiers.iterator().next().getObjectReference(), request.getObjectReference());

  }

  /**
   * Passes when every given id appears among the summaries' ids; extra summaries do not fail it.
   * With no ids it returns before even checking that summaries is non-null, and null entries in
   * summaries are skipped.
   */
  private void ensureOSSListHasIds(Collection<ObjectShortSummary> summaries, String... ids) {
    if (ids == null || ids.length < 1) {
      return;
    }

    Assert.assertNotNull(summaries);
    // A set makes the containment check independent of order and of duplicate summaries.
    Set<String> idsInSummaries = new HashSet<>();
    for (ObjectShortSummary summary : summaries) {
      if (summary == null) {
        continue;
      }
      idsInSummaries.add(summary.getId());
    }
    Assert.assertTrue(idsInSummaries.containsAll(Arrays.asList(ids)));

  }

  /**
   * Builds a tier from the inherited createTier helper with the tag added, for testGetAllForTag to
   * pass to create.
   */
  private Tier createTierWithTag(Tag tag, ObjectReference applicationRef) {
    Tier tier = createTier(applicationRef);
    tier = Tier.newBuilder(tier).addTags(tag).build();
    return tier;
  }

  /**
   * Copies every field of the request and replaces only the object reference, producing what
   * create or a later query should return.
   */
  private Tier getExpectedTier(Tier tier, ObjectReference id) {
    return Tier.newBuilder(tier)
        .setObjectReference(id)
        .build();
  }

}
