/*
 * Builds a chain of DataHandlers from one request's filter criteria and sort columns, using the
 * strategies held in a PageStrategyRegistry. Callers add sorts and filters and then call
 * getFirstDataHandler, which picks one shape. If the registry has a fetch-filter-and-sort
 * strategy, the chain is that single handler. If nothing was added, it is a lone fetch-all
 * handler. With only sorts, it is fetch-and-sort handlers, and otherwise filter handlers followed
 * by sort handlers. Fields whose strategies share a class go to one handler, clear empties both
 * lists for reuse, and the iterator walks a chain built from the current contents.
 */
package com.appdynamics.platform.apm.paging;

import com.fenvetra.ee.controller.api.dto.pages.common.filter.PageFilterCriteria;
import com.fenvetra.ee.controller.api.dto.pages.shared.ColumnSort;
import com.fenvetra.ee.controller.api.exceptions.ValidationException;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * The type parameters serve only the handler casts; the raw PageFilterCriteria list accepts
 * criteria on any field enum.
 */
public final class StrategyCollection<P, E extends Enum, T, F> {
    private PageStrategyRegistry strategyRegistry;

    /**
     * Insertion order decides the order in which filter handlers are created and linked.
     */
    private List<PageFilterCriteria> filterCriterias;

    /**
     * Insertion order decides the order of sort handlers, and it is the order in which a shared
     * handler receives its columns.
     */
    private List<ColumnSort<E>> sortFields;

    public StrategyCollection(PageStrategyRegistry strategyRegistry) {
        this.strategyRegistry = strategyRegistry;
        this.filterCriterias = new ArrayList<PageFilterCriteria>();
        this.sortFields = new ArrayList<ColumnSort<E>>();
    }

    /**
     * Counts fields, not handlers: two sorts sharing one strategy class count 2 but form a single
     * handler.
     */
    public int getCount() {
        return sortFields.size() + filterCriterias.size();
    }

    /**
     * Appends to the existing criteria rather than replacing them; a null list makes
     * ArrayList.addAll throw NullPointerException.
     */
    public void addFilterCriterias(List<PageFilterCriteria> criterias) {
        filterCriterias.addAll(criterias);
    }

    public boolean addSortField(ColumnSort<E> sortField) {
        return sortFields.add(sortField);
    }

    public boolean addSortField(List<ColumnSort<E>> sortFields) {
        return this.sortFields.addAll(sortFields);
    }

    /**
     * Builds a new chain on every call, so repeated calls return distinct handler objects; the
     * fetch-filter-and-sort strategy, when registered, takes priority over all other shapes.
     */
    @SuppressWarnings("unchecked")
    public DataHandler getFirstDataHandler() throws ValidationException {
        // currentDataHandler is the tail that the next new handler is linked after;
        // headDataHandler is what the caller receives.
        DataHandler currentDataHandler = null;
        DataHandler headDataHandler = null;

        //Check if FETCH_FILTER_AND_SORT exist
        if (strategyRegistry.getFetchFilterAndSortStrategy() != null) {
            // The cast assumes this strategy's provideDataHandler yields a
            // DataHandlerForFetchFilterAndSort; any other handler type fails with
            // ClassCastException.
            DataHandlerForFetchFilterAndSort<P, E, T, F> fetchFilterAndSortDataHandler =
                    (DataHandlerForFetchFilterAndSort<P, E, T, F>) strategyRegistry.getFetchFilterAndSortStrategy().provideDataHandler();

            //add all FILTERS
            if (filterCriterias != null && !filterCriterias.isEmpty()) {
                // Every criterion goes to this one handler, in insertion order.
                for (PageFilterCriteria pageFilterCriteria : filterCriterias) {
                    fetchFilterAndSortDataHandler.addFilterCriteria(pageFilterCriteria);
                }
            }

            //Add sortField
            if (sortFields != null && !sortFields.isEmpty()) {
                //fetchFilterAndSort only supports one sort column
                if (sortFields.size() > 1) {
                    // A request with two or more sorts is rejected here, after its filters have
                    // already been added to the handler that is now dropped.
                    throw new ValidationException("FetchFilterAndSort only supports sorting by ONE column!");
                }

                fetchFilterAndSortDataHandler.addSortContext(sortFields.get(0));
            }

            // No next handler is linked here, so the chain built in this branch is this one
            // handler.
            return fetchFilterAndSortDataHandler;
        } else {
            //Check if neither filters nor sortFields exist
            if (filterCriterias.isEmpty() && sortFields.isEmpty()) {
                //then return only FetchAll
                return strategyRegistry.getFetchAllStrategy().provideDataHandler();
            }
        }

        //if first 'if' condition is not satisfied, then we'll need to chain FILTER and/or FETCH_SORT

        // One data handler per strategy class; fields sharing a strategy are added to the same handler
        Map<Class<? extends FetchAndFilterStrategy>, DataHandlerForFetchFilter> usedDataHandlerForFilters = new HashMap<Class<? extends FetchAndFilterStrategy>, DataHandlerForFetchFilter>();
        // Keyed by strategy class, not instance: if different instances of one class are
        // registered for different fields, every field uses the handler from the first field's
        // instance.
        Map<Class<? extends FetchAndSortStrategy>, DataHandlerForFetchSort<P, E, T>> usedDataHandlerForFetchSort = new HashMap<Class<? extends FetchAndSortStrategy>, DataHandlerForFetchSort<P, E, T>>();
        Map<Class<? extends SortStrategy>, DataHandlerForSort<P, E, T>> usedDataHandlerForSort = new HashMap<Class<? extends SortStrategy>, DataHandlerForSort<P, E, T>>();

        //without filters: chain datahandlers of the FetchAndSort strategies for sortFields
        if (filterCriterias.isEmpty()) {
            // Example: sorts on A, B, C, where A and C map to class X and B maps to Y, give the
            // chain X(A, C) then Y(B), ordered by each class's first appearance.
            for (ColumnSort<E> columnSortField : sortFields) {
                Enum sortField = columnSortField.column;

                FetchAndSortStrategy<P, E, T> sortFetchStrategy = strategyRegistry.getFetchAndSortStrategy(sortField);

                if (sortFetchStrategy == null) {
                    // getClass().getSimpleName() on an enum constant gives its enum type's name,
                    // so the message names the column type, not the column.
                    throw new ValidationException("FetchAndSortStrategy is not setup for sort field: " + sortField.getClass().getSimpleName());
                }

                //the sortFetchStrategy has existed in our Map?
                DataHandlerForFetchSort<P, E, T> chosenDataHandler = usedDataHandlerForFetchSort.get(sortFetchStrategy.getClass());

                if (chosenDataHandler == null) {
                    // The first field of a strategy class creates that class's handler; later
                    // fields of the same class go into it in the else branch.
                    DataHandlerForFetchSort<P, E, T> nextDataHandler = sortFetchStrategy.provideDataHandler();
                    nextDataHandler.addSortContext(columnSortField);

                    usedDataHandlerForFetchSort.put(sortFetchStrategy.getClass(), nextDataHandler);

                    //register the currentHandler if any
                    if (currentDataHandler != null) {
                        // Links the previous tail to the new handler, extending the chain by one.
                        currentDataHandler.setNextHandler(nextDataHandler);
                    }

                    currentDataHandler = nextDataHandler;


                    // Only the first new handler becomes the head; later ones just become the
                    // tail.
                    if (headDataHandler == null) {
                        headDataHandler = currentDataHandler;
                    }
                } else {
                    //just need to set into existing context
                    chosenDataHandler.addSortContext(columnSortField);
                }
            }

            // Set by the first sort field, since this branch runs only when sorts exist and no
            // filters do.
            return headDataHandler;
        }

        //step1: chain datahandlers for filterCriterias and set corresponding strategy contexts
        // find matching filter strategy
        if (!filterCriterias.isEmpty()) {
            //1st add datahandlers to the chain
            for (PageFilterCriteria filterCriteria : filterCriterias) {
                // The lookup is by the criterion's field enum; criteria of different fields can
                // resolve to the same strategy class.
                FetchAndFilterStrategy filterStrategy = strategyRegistry.getFetchAndFilterStrategy(filterCriteria.getField());

                if (filterStrategy == null) {
                    // Uses name(), so unlike the sort messages this one names the actual field
                    // constant.
                    throw new ValidationException("FetchAndFilterStrategy is not setup for filter field: " + filterCriteria.getField().name());
                }


                //the filterStrategy has existed in our Map?
                DataHandlerForFetchFilter chosenDataHandler = usedDataHandlerForFilters.get(filterStrategy.getClass());

                // Same reuse rule as for sorts: one filter handler per strategy class, receiving
                // criteria in insertion order.
                if (chosenDataHandler == null) {
                    DataHandlerForFetchFilter nextDataHandler = filterStrategy.provideDataHandler();
                    nextDataHandler.addFilterCriteria(filterCriteria);


                    usedDataHandlerForFilters.put(filterStrategy.getClass(), nextDataHandler);

                    //register the currentHandler if any
                    if (currentDataHandler != null) {
                        currentDataHandler.setNextHandler(nextDataHandler);
                    }

                    currentDataHandler = nextDataHandler;


                    if (headDataHandler == null) {
                        headDataHandler = currentDataHandler;
                    }
                } else {
                    //just need to set into existing context
                    chosenDataHandler.addFilterCriteria(filterCriteria);
                }
            }

            // With filters only, the chain ends at the last filter handler.
            if (sortFields.isEmpty()) {
                //if filters exist, datahandler chain should be build by then
                return headDataHandler;
            }

            /**
             * step2: traverse all sortFields, create new dataHandlers, ensure that one strategy has only one dataHandlerForSort
             */
            for (ColumnSort<E> columnSortField : sortFields) {
                Enum pageField = columnSortField.column;

                // Uses getSortStrategy, a separate lookup from the getFetchAndSortStrategy used
                // when there are no filters, so one column may need both registrations.
                SortStrategy<P, E, T> sortStrategy = strategyRegistry.getSortStrategy(pageField);

                if (sortStrategy == null) {
                    throw new ValidationException("SortStrategy is not setup for sort field: " + pageField.getClass().getSimpleName());
                }


                //reuse the handler already created for this strategy, if any
                DataHandlerForSort<P, E, T> chosenDataHandler = usedDataHandlerForSort.get(sortStrategy.getClass());

                if (chosenDataHandler == null) {
                    DataHandlerForSort<P, E, T> nextDataHandler = sortStrategy.provideDataHandler();
                    nextDataHandler.addSortContext(columnSortField);

                    usedDataHandlerForSort.put(sortStrategy.getClass(), nextDataHandler);

                    //register the currentHandler if any
                    if (currentDataHandler != null) {
                        // The first sort handler is linked after the last filter handler: filters
                        // F1 (class A) and F2 (class B) with sort S1 (class C) give A, then B,
                        // then C.
                        currentDataHandler.setNextHandler(nextDataHandler);
                    }

                    currentDataHandler = nextDataHandler;


                    if (headDataHandler == null) {
                        headDataHandler = currentDataHandler;
                    }
                } else {
                    //just need to set into existing context
                    chosenDataHandler.addSortContext(columnSortField);
                }
            }

            return headDataHandler;
        } else {
            return null;
        }


    }

    /**
     * Call this whenever you want to reuse this object
     */
    public void clear() {
        // Only the two field lists are emptied; the registry stays, and handlers already returned
        // keep their contexts.
        filterCriterias.clear();
        sortFields.clear();
    }

    public Iterator<DataHandler> iterator() {
        // The iterator snapshots getCount now; adding or clearing fields afterward makes next
        // throw ConcurrentModificationException.
        Iterator<DataHandler> iterator = new StrategyIterator(this);

        return iterator;
    }

    /**
     * Walks the chain from getFirstDataHandler through getNextHandler, yielding at most as many
     * handlers as there are fields.
     */
    protected static class StrategyIterator implements Iterator<DataHandler> {
        private StrategyCollection collection;
        private DataHandler currentObject = null;
        private int registeredCount = 0;
        private int current = 0;

        protected StrategyIterator(StrategyCollection collection) {
            this.collection = collection;
            // Snapshot used both as the upper bound on elements and as the modification check.
            this.registeredCount = collection.getCount();
        }

        @Override
        public boolean hasNext() {
            // Bounded by field count and by chain length, since fields that share a handler make
            // the chain shorter than the field count.
            if (current > 0 && (currentObject == null || currentObject.getNextHandler() == null)) {
                // After the first element, iteration stops once the last returned handler has no
                // next one.
                return false;
            }
            // The field count caps iteration because handlers can be fewer than fields. With no
            // fields the count is 0, so the fetch-all handler is never yielded. A single
            // fetch-filter-and-sort handler with 3 filters yields once, and then the check above
            // ends the walk.
            if (registeredCount > 0 && current < registeredCount) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public DataHandler next() {
            // Any change in field count since the iterator was created, including clear, is caught
            // here.
            if (registeredCount != collection.getCount()) {
                throw new ConcurrentModificationException();
            }

            if (current > 0 && (currentObject == null || currentObject.getNextHandler() == null)) {
                throw new NoSuchElementException();
            }

            if (currentObject == null) {
                try {
                    // The first call builds a fresh chain, separate from any chain the caller
                    // built earlier.
                    currentObject = collection.getFirstDataHandler();
                } catch (ValidationException e) {
                    // A validation failure surfaces as NoSuchElementException carrying the same
                    // message.
                    throw new NoSuchElementException(e.getMessage());
                }
                current++;
                return currentObject;
            } else {
                current++;
                // Later calls follow the links set while the chain was built.
                currentObject = currentObject.getNextHandler();
                return currentObject;
            }
        }

        @Override
        public void remove() {
            // The chain cannot be edited through the iterator.
            throw new UnsupportedOperationException("Remove is not supported in StrategyCollection");
        }
    }

}
