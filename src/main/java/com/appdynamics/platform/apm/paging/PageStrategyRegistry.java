package com.appdynamics.platform.apm.paging;

import java.util.HashMap;
import java.util.Map;

/**
 * A registry that holds onto all the different strategies for handling pageable data. The key will be the enum type responsible
 * for navigating to the right strategy. There will be maps of fetch-sort, fetch-filter and sort. These will come in handy when grabbing
 * associated strategies to complete the data handling flow. Also, assuming that fetch-all will only occur once, that strategy will act
 * as a singular strategy(unassociated with key).
 */
public class PageStrategyRegistry {

    /**
     * Raw types, so strategies with any type arguments can be stored together. Callers must match
     * types themselves.
     */
    private FetchAllStrategy fetchAllStrategy;
    /**
     * Only one instance is held. Registering again replaces it, and clear() does not remove it.
     */
    private FetchFilterAndSortStrategy fetchFilterAndSortStrategy;

    private Map<Enum, FetchAndSortStrategy> fetchAndSortStrategies;
    private Map<Enum, FetchAndFilterStrategy> filterStrategies;
    private Map<Enum, SortStrategy> sortStrategies;

    public PageStrategyRegistry() {
        // One strategy per key and per kind. Registering the same key again replaces the earlier
        // strategy.
        fetchAndSortStrategies = new HashMap<>();
        filterStrategies = new HashMap<>();
        sortStrategies = new HashMap<>();
    }

    /**
     * @return The fetch all strategy
     */
    public FetchAllStrategy getFetchAllStrategy() {
        return this.fetchAllStrategy;
    }

    /**
     * @return The fetch, filter and sort strategy
     */
    public FetchFilterAndSortStrategy getFetchFilterAndSortStrategy() {
        return this.fetchFilterAndSortStrategy;
    }

    /**
     * @param field
     * @return The fetch and sort strategy.
     */
    public FetchAndSortStrategy getFetchAndSortStrategy(Enum field) {
        // Returns null when nothing is registered for the field. Callers must check before calling
        // provideDataHandler.
        FetchAndSortStrategy strategy = fetchAndSortStrategies.get(field);
        return strategy;
    }

    /**
     * @param field
     * @return The fetch and filter strategy
     */
    public FetchAndFilterStrategy getFetchAndFilterStrategy(Enum field) {
        // Returns null when no filter strategy is registered for the field.
        FetchAndFilterStrategy strategy = filterStrategies.get(field);
        return strategy;
    }

    /**
     * @param field
     * @return The sort strategy
     */
    public SortStrategy getSortStrategy(Enum field) {
        // Returns null when no sort strategy is registered for the field.
        SortStrategy strategy = sortStrategies.get(field);
        return strategy;
    }

    /**
     * Registers a new fetch-all strategy
     *
     * @param fetchAllStrategy
     */
    public void registerFetchAllStrategy(FetchAllStrategy fetchAllStrategy) {
        // A null argument unregisters the fetch-all strategy.
        this.fetchAllStrategy = fetchAllStrategy;
    }

    /**
     * Registers the fetch, filter, and sort strategy
     *
     * @param fetchFilterAndSortStrategy
     */
    public void registerFetchFilterAndSort(FetchFilterAndSortStrategy fetchFilterAndSortStrategy) {
        this.fetchFilterAndSortStrategy = fetchFilterAndSortStrategy;
    }

    /**
     * Registers the fetch and sort strategy
     *
     * @param field
     * @param fetchAndSortStrategy
     */
    public void registerFetchAndSortStrategy(Enum field, FetchAndSortStrategy fetchAndSortStrategy) {
        fetchAndSortStrategies.put(field, fetchAndSortStrategy);
    }

    /**
     * Registers the fetch and filter strategy
     *
     * @param field
     * @param fetchAndFilterStrategy
     */
    public void registerFetchAndFilterStrategy(Enum field, FetchAndFilterStrategy fetchAndFilterStrategy) {
        filterStrategies.put(field, fetchAndFilterStrategy);
    }

    /**
     * Registers the sort strategy
     *
     * @param field
     * @param sortStrategy
     */
    public void registerSortStrategy(Enum field, SortStrategy sortStrategy) {
        sortStrategies.put(field, sortStrategy);
    }

    /**
     * This will empty the contents of all the maps. It will not clear out the fetchall and fetch, filter and sort.
     */
    public void clear() {
        // Only the keyed maps are emptied. The fetch-all and fetch, filter and sort strategies
        // stay registered until replaced.
        filterStrategies.clear();
        sortStrategies.clear();
        fetchAndSortStrategies.clear();
    }
}
