/*
 * TestNG tests for the EUM properties mapper. Each test converts properties to a DTO and back
 * under the original application and account ids. It then requires equal properties and an equal
 * DTO from a second conversion. One case has every id set and the other leaves all ids null, so
 * both branches of the empty-string rule are covered.
 */
package com.appdynamics.modules.apm.topology.impl.persistenceapi.model.mappers;

import com.appdynamics.modules.apm.topology.dto.Model;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.ApplicationEumProperties;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

import java.util.UUID;

import org.testng.Assert;
import org.testng.annotations.Test;

public class ApplicationEumPropertiesMapperTest {

    /**
     * Every id is set, so this covers the UUID parsing and id string branches.
     */
    @Test
    public void testDtoToEntity() {
        ApplicationEumProperties properties = createRandomEumProperties();
        Model.ApplicationEumProperties dto = ApplicationEumPropertiesMapper.convert(properties);
        ApplicationEumProperties actualProperties = ApplicationEumPropertiesMapper.convert(properties.getApplicationId(), properties.getAccountId(), dto);

        Assert.assertEquals(properties, actualProperties);
        Assert.assertEquals(dto, ApplicationEumPropertiesMapper.convert(actualProperties));
    }

    /**
     * Leaves all three ids null. They must come out as empty strings and come back as null for the
     * equality checks to pass.
     */
    @Test
    public void testNullProperties() {
        ApplicationEumProperties properties =
                new ApplicationEumProperties(new UuidEntityId(UUID.randomUUID().toString()), new UuidEntityId(UUID.randomUUID().toString()));
        properties.setEumAppName("name");

        Model.ApplicationEumProperties dto = ApplicationEumPropertiesMapper.convert(properties);
        ApplicationEumProperties actualProperties = ApplicationEumPropertiesMapper.convert(properties.getApplicationId(), properties.getAccountId(), dto);

        Assert.assertEquals(properties, actualProperties);
        Assert.assertEquals(dto, ApplicationEumPropertiesMapper.convert(actualProperties));
    }

    /**
     * Convenience overload with random application and account ids.
     */
    protected static ApplicationEumProperties createRandomEumProperties() {
        return createRandomEumProperties(new UuidEntityId(UUID.randomUUID().toString()), new UuidEntityId(UUID.randomUUID().toString()));
    }

    /**
     * Also used by ApplicationEntityMapperTest, which passes the application's own id and account
     * so the properties match what the application mapper rebuilds.
     */
    protected static ApplicationEumProperties createRandomEumProperties(UuidEntityId appId, UuidEntityId accountId) {
        ApplicationEumProperties properties = new ApplicationEumProperties(appId, accountId);
        properties.setEumAppName("name");
        properties.setLastSynthEventId(new UuidEntityId(UUID.randomUUID().toString()));
        properties.setFakeNodeId(new UuidEntityId(UUID.randomUUID().toString()));
        properties.setFakeComponentId(new UuidEntityId(UUID.randomUUID().toString()));

        return properties;
    }
}
