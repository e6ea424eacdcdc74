package com.appdynamics.platform.services.pubsub;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Topics of the in-process publish/subscribe service.
 */
public enum Topic {
    ENTITY_CREATION,
    ENTITY_UPDATE,
    ENTITY_DELETION,
    CONFIG_CHANGE,
    STATE_CHANGE,
    LICENSE_CHANGE;

    /**
     * The topics published for entity life cycle changes.
     */
    public static final Set<Topic> ENTITY_RELATED_TOPICS =
            Collections.unmodifiableSet(EnumSet.of(ENTITY_CREATION, ENTITY_UPDATE, ENTITY_DELETION));
}
