package com.appdynamics.platform.services.pubsub;

/**
 * The published argument a TopicFilterCondition compares: entity topics are published with the
 * entity id, the entity type id and the account id; configuration and state changes with the name
 * and the value.
 */
public enum TopicFilter {
    ENTITY_ID(0),
    ENTITY_TYPE(1),
    ACCOUNT_ID(2),
    CONFIG_NAME(0),
    STATE_NAME(0);

    private final int argumentIndex;

    TopicFilter(int argumentIndex) {
        this.argumentIndex = argumentIndex;
    }

    public int getArgumentIndex() {
        return argumentIndex;
    }
}
