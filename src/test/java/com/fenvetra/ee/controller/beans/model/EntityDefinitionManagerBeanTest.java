/*
 * Resolves a name for one universal agent event entity through one stubbed native query, wired in
 * through the bean's inherited entity manager provider. Any SQL text yields the same Query mock,
 * which binds parameter "id" to 1 for chaining and returns one value. The bean's nested result, by
 * entity type and then id, must name the agent from that value.
 */
package com.fenvetra.ee.controller.beans.model;

import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;

import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.services.model.EntityTypeAndName;
import com.fenvetra.ee.controller.beans.AControllerBean;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.testng.annotations.Test;

/**
 * The names of the entities named by events, as the REST event list resolves them: a universal
 * agent that triggered an event is named from its ua_agent row.
 */
public class EntityDefinitionManagerBeanTest {

    @Test
    public void universalAgentIsNamedFromItsRecord() throws Exception {
        EntityManager entityManager = mock(EntityManager.class);
        Query query = mock(Query.class);
        // The SQL text itself is not pinned; any native query returns this mock.
        when(entityManager.createNativeQuery(anyString())).thenReturn(query);
        // setParameter returns the query for chaining only for name "id" and value 1; other
        // arguments return null.
        when(query.setParameter(eq("id"), eq(1L))).thenReturn(query);
        // One row, whose value becomes the agent's name.
        when(query.getResultList()).thenReturn(Collections.singletonList("host-1"));
        EntityDefinitionManagerBean bean = new EntityDefinitionManagerBean();
        Field provider = AControllerBean.class.getDeclaredField("entityManagerProvider");
        provider.setAccessible(true);
        provider.set(bean, (com.google.inject.Provider<EntityManager>) () -> entityManager);

        Map<EntityType, Map<Long, EntityTypeAndName>> names = bean.findTypesAndNamesForEntityTypeAndIds(
                Collections.singletonMap(EntityType.UNIVERSAL_AGENT, Collections.singleton(1L)));

        // Nested lookup: first by entity type, then by id.
        EntityTypeAndName agent = names.get(EntityType.UNIVERSAL_AGENT).get(1L);
        assertEquals(agent.getEntityType(), EntityType.UNIVERSAL_AGENT);
        assertEquals(agent.getName(), "host-1");
    }
}
