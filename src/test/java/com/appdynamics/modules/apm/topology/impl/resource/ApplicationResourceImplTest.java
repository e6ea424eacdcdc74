/*
 * Integration tests for the application service that BaseTopologyIntegrationTest exposes as
 * appService. They cover create, get by object reference and by name, listing all, listing active
 * APM applications, listing by tag, update and delete, most of them both with and without EUM
 * properties. Requests come from the helper builders at the end: each has a random UUID id in the
 * system account and a name with a random suffix. Results are compared as whole messages after
 * copying over server-set fields such as version, reference and created and modified data.
 * Teardown deletes every application after each test, and the emptiness assertions rely on that.
 */
package com.appdynamics.modules.apm.topology.impl.resource;

import com.appdynamics.modules.apm.topology.dto.Model;
import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.platform.services.auth.AuthMetadata;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.entitystore.model.MdsMetadata;

import java.util.Collection;
import java.util.UUID;

import org.testng.Assert;
import org.testng.annotations.AfterMethod;
import org.testng.annotations.Test;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.equalTo;

public class ApplicationResourceImplTest extends BaseTopologyIntegrationTest {

    /**
     * Runs after each test and deletes every application that getAll returns. The counts in
     * testGetAll, testGetAllActiveApmApplications and testGetByTags therefore start at zero,
     * provided the store is empty before the first test.
     */
    @AfterMethod
    public void teardownMethod() {
        Collection<Model.Application> apps = appService.getAll();
        for (Model.Application app : apps) {
            appService.delete(app.getObjectReference());
        }
    }

    @Test
    public void testCreate() {
        Model.Application createApplication = createApplicationRequest();
        Model.Application actualApplication = appService.create(createApplication);
        // The expected value is built from the request, with its reference, version and
        // created/modified fields carried over from the returned application.
        Model.Application expectedApplication = Model.Application.newBuilder(createApplication)
                                                     .setVersion(actualApplication.getVersion())
                                                     .setObjectReference(actualApplication.getObjectReference())
                                                     .setCreatedOn(actualApplication.getCreatedOn())
                                                     .setCreatedBy(actualApplication.getCreatedBy())
                                                     .setModifiedOn(actualApplication.getModifiedOn())
                                                     .setModifiedBy(actualApplication.getModifiedBy())
                                                     .build();
        // Equality covers every field not copied from the result, so any field that create alters
        // or drops fails the test.
        assertThat(expectedApplication, equalTo(actualApplication));
    }

    /**
     * Same as testCreate, but the request carries an EUM properties block, which must come back
     * unchanged.
     */
    @Test
    public void testCreateWithEumProperties() {
        Model.Application createApplication = createApplicationRequestWithEumProperties();
        Model.Application actualApplication = appService.create(createApplication);
        Model.Application expectedApplication = Model.Application.newBuilder(createApplication)
                                                     .setVersion(actualApplication.getVersion())
                                                     .setObjectReference(actualApplication.getObjectReference())
                                                     .setCreatedOn(actualApplication.getCreatedOn())
                                                     .setCreatedBy(actualApplication.getCreatedBy())
                                                     .setModifiedOn(actualApplication.getModifiedOn())
                                                     .setModifiedBy(actualApplication.getModifiedBy())
                                                     .build();
        assertThat(expectedApplication, equalTo(actualApplication));
    }

    /**
     * Compares the create result with a fresh read by its object reference. Everything create
     * returned, including version and timestamps, must match what the store gives back.
     */
    @Test
    public void testGet() {
        Model.Application createApplication = createApplicationRequest();
        Model.Application expectedApplication = appService.create(createApplication);
        Model.Application actualApplication = appService.get(expectedApplication.getObjectReference());
        assertThat(expectedApplication, equalTo(actualApplication));
    }

    @Test
    public void testGetWithEumProperties() {
        Model.Application createApplication = createApplicationRequestWithEumProperties();
        Model.Application expectedApplication = appService.create(createApplication);
        Model.Application actualApplication = appService.get(expectedApplication.getObjectReference());
        assertThat(expectedApplication, equalTo(actualApplication));
    }

    /**
     * Looks the application up by name instead of by id. getNameRef scopes the name to an account
     * reference built from the application's own account id.
     */
    @Test
    public void testGetByNameRef() {
        Model.Application createApplication = createApplicationRequest();
        Model.Application expectedApplication = appService.create(createApplication);
        Model.Application actualApplication = appService.get(getNameRef(expectedApplication));
        assertThat(expectedApplication, equalTo(actualApplication));
    }

    @Test
    public void testGetByNameRefWithEumProperties() {
        Model.Application createApplication = createApplicationRequestWithEumProperties();
        Model.Application expectedApplication = appService.create(createApplication);
        Model.Application actualApplication = appService.get(getNameRef(expectedApplication));
        assertThat(expectedApplication, equalTo(actualApplication));
    }

    /**
     * Starts empty because of teardown, so exactly one create must give a list of size 1.
     */
    @Test
    public void testGetAll() {
        Collection<Model.Application> apps = appService.getAll();
        Assert.assertNotNull(apps);
        Assert.assertTrue(apps.isEmpty());

        Model.Application app = createApplicationRequest();
        appService.create(app);
        apps = appService.getAll();
        Assert.assertNotNull(apps);
        Assert.assertEquals(apps.size(), 1);
    }

    /**
     * An inactive APM application and an active DATABASE application must both be left out. Only
     * the active APM request from createApplicationRequest counts, which gives 1.
     */
    @Test
    public void testGetAllActiveApmApplications() {
        Collection<Model.Application> apps = appService.getAllActiveApmApplications();
        Assert.assertNotNull(apps);
        Assert.assertTrue(apps.isEmpty());

        Model.Application app = createNonActiveApplication("TestApp_" + System.currentTimeMillis());
        appService.create(app);

        app = createDatabaseApplication("TestDbmonApp_" + System.currentTimeMillis());
        appService.create(app);

        apps = appService.getAllActiveApmApplications();
        Assert.assertNotNull(apps);
        Assert.assertTrue(apps.isEmpty());

        app = createApplicationRequest();
        appService.create(app);

        apps = appService.getAllActiveApmApplications();
        Assert.assertNotNull(apps);
        Assert.assertEquals(apps.size(), 1);
    }

    /**
     * The tag is built with a random UUID string, so no other tagged data should match. The list
     * is empty before the create and holds one application after it.
     */
    @Test
    public void testGetByTags() {

        String random = UUID.randomUUID().toString();

        CommonModel.Tag tag = createTag("tag1", random);

        Collection<Model.Application> apps = appService.getAllForTag(tag);
        Assert.assertNotNull(apps);
        Assert.assertTrue(apps.isEmpty());

        Model.Application app = createApplicationRequestWithTag(tag);
        appService.create(app);
        apps = appService.getAllForTag(tag);
        Assert.assertNotNull(apps);
        Assert.assertEquals(apps.size(), 1);
    }

    /**
     * Changes the description, environment properties and name (with a random suffix). Update must
     * return the request with the version raised by exactly one and the store's created and
     * modified times. After delete, a read by the same reference must return null.
     */
    @Test
    public void testUpdateAndDelete() {

        Model.Application createApplication = createApplicationRequest();
        Model.Application currentApplication = appService.create(createApplication);

        Model.Application expectedApplication = Model.Application.newBuilder(currentApplication)
                                                     .setDescription("changed desc")
                                                     .setEnvironmentProperties("changed env prop")
                                                     .setName("changed name " + UUID.randomUUID().toString())
                                                     .setObjectReference(currentApplication.getObjectReference())
                                                     .build();

        Model.Application actualApplication = appService.update(expectedApplication);
        // Expected version is the version before the update plus 1: a version v read back after
        // create must come back from update as v + 1.
        expectedApplication = Model.Application.newBuilder(expectedApplication)
                                                     .setVersion(expectedApplication.getVersion() + 1L)
                                                     .setCreatedOn(actualApplication.getCreatedOn())
                                                     .setModifiedOn(actualApplication.getModifiedOn())
                                                     .build();
        assertThat(expectedApplication, equalTo(actualApplication));

        // delete
        appService.delete(expectedApplication.getObjectReference());
        // Delete is checked through get, which must return null rather than throw for a removed
        // application.
        actualApplication = appService.get(expectedApplication.getObjectReference());
        Assert.assertNull(actualApplication);
    }

    /**
     * Besides the top-level fields, all four EUM fields get new random values, so update must
     * replace the nested EUM block and not only the top-level fields.
     */
    @Test
    public void testUpdateWithEumProperties() {

        Model.Application createApplication = createApplicationRequestWithEumProperties();
        Model.Application currentApplication = appService.create(createApplication);

        Model.ApplicationEumProperties expectedEumProperties = Model.ApplicationEumProperties.newBuilder(currentApplication.getEumProperties())
                                                                      .setEumAppName("changed eum name " + UUID.randomUUID().toString())
                                                                      .setFakeComponentId(UUID.randomUUID().toString())
                                                                      .setFakeNodeId(UUID.randomUUID().toString())
                                                                      .setLastSynthEventId(UUID.randomUUID().toString())
                                                                      .build();

        Model.Application expectedApplication = Model.Application.newBuilder(currentApplication)
                                                     .setDescription("changed desc")
                                                     .setEnvironmentProperties("changed env prop")
                                                     .setName("changed name " + UUID.randomUUID().toString())
                                                     .setEumProperties(expectedEumProperties)
                                                     .setObjectReference(currentApplication.getObjectReference())
                                                     .build();

        Model.Application actualApplication = appService.update(expectedApplication);
        expectedApplication = Model.Application.newBuilder(expectedApplication)
                                                     .setVersion(expectedApplication.getVersion() + 1L)
                                                     .setCreatedOn(actualApplication.getCreatedOn())
                                                     .setModifiedOn(actualApplication.getModifiedOn())
                                                     .build();
        assertThat(expectedApplication, equalTo(actualApplication));
    }

    /**
     * The update request clears the EUM properties. Equality with a request that has none checks
     * that update removes the stored block rather than keeping the old one.
     */
    @Test
    public void testUpdateDeleteEumProperties() {

        Model.Application request = createApplicationRequestWithEumProperties();

        // create
        Model.Application currentApplication = appService.create(request);

        Model.Application expectedApplication = Model.Application.newBuilder(currentApplication)
                                                     .setDescription("changed desc")
                                                     .setEnvironmentProperties("changed env prop")
                                                     .setName("changed name " + UUID.randomUUID().toString())
                                                     .clearEumProperties()
                                                     .setObjectReference(currentApplication.getObjectReference())
                                                     .build();

        // update
        Model.Application actualApplication = appService.update(expectedApplication);
        expectedApplication = Model.Application.newBuilder(expectedApplication)
                                                     .setVersion(expectedApplication.getVersion() + 1L)
                                                     .setCreatedOn(actualApplication.getCreatedOn())
                                                     .setModifiedOn(actualApplication.getModifiedOn())
                                                     .build();
        assertThat(expectedApplication, equalTo(actualApplication));
    }

    /**
     * Delegates to the overridable createApplication, so every plain request built here follows
     * that method.
     */
    private Model.Application createApplicationRequest() {
        return createApplication();
    }

    /**
     * Reference in the system account with the application entity type id. The id is whatever the
     * caller passes, which is a random UUID in every helper here.
     */
    protected static CommonModel.ObjectReference getApplicationRef(String id) {
        return CommonModel.ObjectReference.newBuilder()
                                          .setId(id)
                                          .setType(TopologyMetadata.APPLICATION_ENTITY_TYPE_ID.getIdString())
                                          .setAccountId(MdsMetadata.SYSTEM_ACCOUNT_ID.getIdString())
                                          .build();
    }

    /**
     * Overrides the base class helper. The random name suffix keeps the names of separately
     * created applications apart.
     */
    @Override
    protected Model.Application createApplication() {
        return createApplication("test app " + UUID.randomUUID().toString());
    }

    /**
     * An active APM application, the only kind testGetAllActiveApmApplications counts.
     */
    protected Model.Application createApplication(String name) {
        return Model.Application.newBuilder()
                                .setName(name)
                                .setActive(true)
                                .setDescription("test description")
                                .setEnvironmentProperties("test env prop")
                                .setType(Model.Application.ApplicationType.APM)
                                .setObjectReference(getApplicationRef(UUID.randomUUID().toString()))
                                .build();
    }

    /**
     * Same as createApplication(String) except that active is false, so it is left out of the
     * active APM list.
     */
    protected Model.Application createNonActiveApplication(String name) {
        return Model.Application.newBuilder()
                                .setName(name)
                                .setActive(false)
                                .setDescription("test description")
                                .setEnvironmentProperties("test env prop")
                                .setType(Model.Application.ApplicationType.APM)
                                .setObjectReference(getApplicationRef(UUID.randomUUID().toString()))
                                .build();
    }

    /**
     * Active, but of DATABASE type, so it is left out of the active APM list.
     */
    protected Model.Application createDatabaseApplication(String name) {
        return Model.Application.newBuilder()
                                .setName(name)
                                .setActive(true)
                                .setDescription("test description")
                                .setEnvironmentProperties("test env prop")
                                .setType(Model.Application.ApplicationType.DATABASE)
                                .setObjectReference(getApplicationRef(UUID.randomUUID().toString()))
                                .build();
    }


    /**
     * Adds to a standard request an EUM block with random values in all four fields, which lets
     * the EUM tests detect any field that is lost or swapped.
     */
    private Model.Application createApplicationRequestWithEumProperties() {
        Model.Application app = createApplication();
        Model.ApplicationEumProperties properties = Model.ApplicationEumProperties.newBuilder()
                                                                .setEumAppName("test eum name " + UUID.randomUUID().toString())
                                                                .setFakeComponentId(UUID.randomUUID().toString())
                                                                .setFakeNodeId(UUID.randomUUID().toString())
                                                                .setLastSynthEventId(UUID.randomUUID().toString())
                                                                .build();
        app = Model.Application.newBuilder(app).setEumProperties(properties).build();
        return app;
    }

    /**
     * A standard request with the given tag added, used to check that tag lookup finds it.
     */
    private Model.Application createApplicationRequestWithTag(CommonModel.Tag tag) {
        Model.Application app = createApplication();
        app = Model.Application.newBuilder(app).addTags(tag).build();
        return app;
    }
  
    /**
     * Builds a natural reference from the application's name and the application type. Its scope
     * is an account reference whose id and account id are both the application's account id, typed
     * with the account entity type id.
     */
    private CommonModel.NameNaturalReference getNameRef(Model.Application application) {
        CommonModel.ObjectReference scopeRef = CommonModel.ObjectReference.newBuilder()
                                                                          .setId(application.getObjectReference().getAccountId())
                                                                          .setType(AuthMetadata.Account_ENTITY_TYPE_ID.getIdString())
                                                                          .setAccountId(application.getObjectReference().getAccountId())
                                                                          .build();
        return CommonModel.NameNaturalReference.newBuilder()
                                                        .setName(application.getName())
                                                        .setType(TopologyMetadata.APPLICATION_ENTITY_TYPE_ID.getIdString())
                                                        .setScopedReference(scopeRef)
                                                        .build();
    }

}
