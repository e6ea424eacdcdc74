package com.appdynamics.platform.apm.paging;

/**
 * Generic interface to provide all needed strategies for a given paging implementation.
 *
 * @param <P> Parent type, these will be what the actual pageable data is created from. This data can then be used to easily access the sub-children.
 * @param <E> Enumerated type to handle each type of paging implementation.
 * @param <T> Paged data type.
 */
public interface PageStrategy<P, E extends Enum, T> {

    /**
     * This will set the strategy on the specific implementation. This way, the registry does not have to do the work and a single place to manage
     * data handlers based off of the same strategy.
     *
     * @return Data handler that matches the strategy method.
     */
    DataHandler<P, E, T> provideDataHandler();
}
