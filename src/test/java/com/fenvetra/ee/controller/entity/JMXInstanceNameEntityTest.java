package com.fenvetra.ee.controller.entity;

import static org.mockito.Mockito.mock;
import static org.testng.Assert.assertEquals;

import com.fenvetra.ee.controller.api.dto.JMXInstanceName;

import javax.persistence.EntityManager;

import org.testng.annotations.Test;

/**
 * A JMX instance name that names a tier which no longer exists still reads back, without that
 * tier.
 */
public class JMXInstanceNameEntityTest {

    @Test
    public void aDeletedTierIsLeftOut() throws Exception {
        JMXInstanceName dto = new JMXInstanceName();
        dto.setName("jmx");
        dto.setPath("path");
        dto.setComponentIds(new long[] {5L});

        JMXInstanceNameEntity entity = new JMXInstanceNameEntity();
        entity.fromDTO(dto, mock(EntityManager.class));

        assertEquals(entity.toDTO().getComponentIds(), new long[0]);
    }
}
