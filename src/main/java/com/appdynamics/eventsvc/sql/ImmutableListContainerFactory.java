/*
 * Registered with jdbi, it reports which return types it handles and hands out a fresh builder for
 * each result set, which collects each row in order into an immutable list.
 */
package com.appdynamics.eventsvc.sql;

import com.google.common.collect.ImmutableList;
import org.skife.jdbi.v2.ContainerBuilder;
import org.skife.jdbi.v2.tweak.ContainerFactory;

/**
 * Lets jdbi sql objects return query results as Guava immutable lists.
 */
public class ImmutableListContainerFactory implements ContainerFactory<ImmutableList<?>> {

    @Override
    public boolean accepts(Class<?> type) {
        // True for ImmutableList itself and for any subtype of it.
        return ImmutableList.class.isAssignableFrom(type);
    }

    @Override
    public ContainerBuilder<ImmutableList<?>> newContainerBuilderFor(Class<?> type) {
        return new ContainerBuilder<ImmutableList<?>>() {
            private final ImmutableList.Builder<Object> builder = ImmutableList.builder();

            @Override
            public ContainerBuilder<ImmutableList<?>> add(Object it) {
                // Guava's builder rejects null elements, so a row that maps to null throws here.
                builder.add(it);
                return this;
            }

            @Override
            public ImmutableList<?> build() {
                return builder.build();
            }
        };
    }
}
