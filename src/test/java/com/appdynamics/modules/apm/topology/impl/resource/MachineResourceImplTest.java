/*
 * Runs MachineResource, taken from the injector that BaseTopologyIntegrationTest sets up, through
 * a full create, lookup, update, list and delete cycle, and through the hidden-name filter of
 * getAllActiveMachines. Before each test, every machine that getAll returns is deleted, so the
 * counts asserted later start from an empty store. Two helpers build request DTOs with a random
 * id, a fixed account id and the machine entity type; one of them adds a random prefixed name and
 * a tag.
 */
package com.appdynamics.modules.apm.topology.impl.resource;

import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.modules.apm.topology.service.MachineResource;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.entitystore.model.EntityHelper;

import java.util.Collection;
import java.util.UUID;

import org.testng.Assert;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

public class MachineResourceImplTest extends BaseTopologyIntegrationTest {

    /**
     * No hidden prefix starts this value, so machines built with it stay in the active list.
     */
    private static final String TEST_MACHINE_NAME_PREFIX = "TestMachine_";
    
    private MachineResource machineResource;


    @Override
    @BeforeClass
    protected void setupClass() {
        super.setupClass();
        // This is resolved after super.setupClass, which has to run first because the injector
        // comes from the base class.
        machineResource = injector.getInstance(MachineResource.class);
    }

    @BeforeMethod
    protected void setupMethod() {
        // make sure we don't have any machines in the db before each test runs
        Collection<com.appdynamics.modules.apm.topology.dto.Model.Machine> machines = machineResource.getAll();
        // Each delete goes through the resource and so runs in its own transaction.
        for(com.appdynamics.modules.apm.topology.dto.Model.Machine machine: machines) {
            machineResource.delete(machine.getObjectReference());
        }
    }

    @Test
    public void testCRUD() {
        // The random string is passed to createTag so that each run uses a different tag.
        String random = UUID.randomUUID().toString();
        CommonModel.Tag tag = createTag("tag1", random);

        // Get for tag returns nothing
        Collection<com.appdynamics.modules.apm.topology.dto.Model.Machine> machines = machineResource.getAllForTag(tag);
        Assert.assertNotNull(machines);
        Assert.assertTrue(machines.isEmpty());

        // Create
        com.appdynamics.modules.apm.topology.dto.Model.Machine machine = createMachineRequestWithTag(tag);
        com.appdynamics.modules.apm.topology.dto.Model.Machine created = machineResource.create(machine);
        Assert.assertNotNull(created);

        machines = machineResource.getAllForTag(tag);
        Assert.assertNotNull(machines);
        Assert.assertEquals(machines.size(), 1);

        // Get for reference
        com.appdynamics.modules.apm.topology.dto.Model.Machine found = machineResource.get(created.getObjectReference());
        Assert.assertNotNull(found);
        // get for natural reference
        found = machineResource.get(CommonModel.NameNaturalReference.newBuilder().setName(EntityHelper.encryptToHexStringUsingSHA1(created.getName().toLowerCase())).setType("dummy").build());
        Assert.assertNotNull(found);

        // Update
        machine = com.appdynamics.modules.apm.topology.dto.Model.Machine.newBuilder(created).setName(machine.getName() + "_modified").build();
        created = machineResource.update(machine);
        // The returned version must be exactly one above the version sent in the update.
        Assert.assertEquals(created.getVersion(), machine.getVersion() + 1L);
        Assert.assertNotNull(created);

        // Still one machine, because update replaced the record instead of adding a new one.
        machines = machineResource.getAll();
        Assert.assertNotNull(machines);
        Assert.assertEquals(machines.size(), 1);

        machines = machineResource.getAllForTag(tag);
        Assert.assertNotNull(machines);
        Assert.assertEquals(machines.size(), 1);

        // should be able to retrieve it again after the update
        found = machineResource.get(created.getObjectReference());
        Assert.assertNotNull(found);

        // get for natural reference
        found = machineResource.get(CommonModel.NameNaturalReference.newBuilder().setName(EntityHelper.encryptToHexStringUsingSHA1(machine.getName().toLowerCase())).setType("dummy").build());
        Assert.assertNotNull(found);

        // Delete
        machineResource.delete(found.getObjectReference());

        // And now it should not exist
        found = machineResource.get(found.getObjectReference());
        Assert.assertNull(found);

        // Ensure it doesn't get found via natural reference
        found = machineResource.get(CommonModel.NameNaturalReference.newBuilder().setName(machine.getName()).setType("dummy").build());
        Assert.assertNull(found);
    }

    @Test
    public void testGetAllActiveMachines() {
        // create a hidden machine
        com.appdynamics.modules.apm.topology.dto.Model.Machine machine = createMachineRequest(MachineResourceImpl.HIDDEN_MACHINE_NAMES[0]);
        machineResource.create(machine);

        Collection<com.appdynamics.modules.apm.topology.dto.Model.Machine> allMachines = machineResource.getAll();
        Collection<com.appdynamics.modules.apm.topology.dto.Model.Machine> allActiveMachines = machineResource.getAllActiveMachines();
        // After setupMethod's cleanup this is the only machine, so the assertion expects getAll to
        // return exactly one more entry than getAllActiveMachines: the one that the prefix filter
        // removes.
        Assert.assertEquals(allMachines.size(), allActiveMachines.size() + 1);
    }

    /**
     * Create the DTO for a new machine with the given name.
     *
     * @return the DTO for a Machine object
     */
    private com.appdynamics.modules.apm.topology.dto.Model.Machine createMachineRequest(String name) {

        // The reference carries the machine entity type, a fixed account id and a random id, so
        // each call describes a new machine.
        CommonModel.ObjectReference accountOnlyRef = CommonModel.ObjectReference.newBuilder()
                .setType(TopologyMetadata.MACHINE_ENTITY_TYPE_ID.getIdString())
                .setAccountId("00000000-0000-0000-0000-000000000001")
                .setId(UUID.randomUUID().toString())
                .build();

        com.appdynamics.modules.apm.topology.dto.Model.Machine result = com.appdynamics.modules.apm.topology.dto.Model.Machine.newBuilder()
                .setObjectReference(accountOnlyRef)
                .setName(name)
                .build();

        return result;
    }

    /**
     * Create the DTO for a new machine. For use during Create and Update tests
     *
     * @return the DTO for a Machine object
     */
    private com.appdynamics.modules.apm.topology.dto.Model.Machine createMachineRequestWithTag(CommonModel.Tag tag) {

        // The random suffix keeps names unique, which matters because natural-reference lookups
        // are keyed on the name.
        String name = TEST_MACHINE_NAME_PREFIX + UUID.randomUUID().toString();

        CommonModel.ObjectReference accountOnlyRef = CommonModel.ObjectReference.newBuilder()
                .setType(TopologyMetadata.MACHINE_ENTITY_TYPE_ID.getIdString())
                .setAccountId("00000000-0000-0000-0000-000000000001")
                .setId(UUID.randomUUID().toString())
                .build();

        com.appdynamics.modules.apm.topology.dto.Model.Machine result = com.appdynamics.modules.apm.topology.dto.Model.Machine.newBuilder()
                .setObjectReference(accountOnlyRef)
                .setName(name)
                .addTags(tag)
                .build();

        return result;
    }
}
