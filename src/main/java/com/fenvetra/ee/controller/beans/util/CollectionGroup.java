package com.fenvetra.ee.controller.beans.util;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;

/**
 * This class can hold arbitrary number of Collections of a specified base class and provide iteration over all elements.
 */
public class CollectionGroup<T> extends AbstractCollection<T>
        implements Collection<T> {
    
    /**
     * Stores references to the added collections, not copies, so later changes to them show up in
     * iteration and size. Adding one collection twice counts its elements twice.
     */
    private final LinkedList<Collection<? extends T>> _collections
                = new LinkedList<Collection<? extends T>>();
    
    /**
     * Add collection of T instances to the hold collections
     */
    public final void addCollection(Collection<T> collection) {
        // Null is ignored and returns false. Any non-null collection returns true, even an empty
        // one.
        addAll(collection);
    }
    
    @Override
    public boolean addAll(Collection<? extends T> c)
    {
        boolean modified = false;
        if (c != null) {
            _collections.add(c);
            modified = true;
        }
        return modified;
    }

    /**
     * Generate iterator that can go through all elements of all collections held.
     */
    @Override
    public final Iterator<T> iterator() {
        
        return new Iterator<T>() {
            
            // Iterators are taken when iterator() is called, so collections added later are not
            // seen by this iterator.
            private final ArrayList<Iterator<? extends T>> iterators =
                new ArrayList<Iterator<? extends T>>(_collections.size());
            
            private int index;
            
            {
                for (Collection<? extends T> collection : _collections) {
                    iterators.add(collection.iterator());
                }
                index = 0;
            }

            @Override
            public final boolean hasNext() {
                // Scans ahead without moving index, so repeated calls cost more when many trailing
                // collections are empty.
                for (int ii = index; ii < iterators.size(); ii++) {
                    if (iterators.get(ii).hasNext()) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public final T next() {
                // ignore the current iterator if it is empty
                while ((index < iterators.size())
                           && !iterators.get(index).hasNext()) {
                    index++;
                }
                
                // return next element from the index iterator
                if (index < iterators.size()) {
                    return iterators.get(index).next();
                }
                // if no more iterators, throw exception
                throw new NoSuchElementException();
            }

            /**
             * Not supported.
             */
            @Override
            public final void remove() {
                // AbstractCollection's add, remove and clear all end in
                // UnsupportedOperationException, so this group is read-only apart from addAll.
                throw new UnsupportedOperationException();
            }
        };
    }

    /**
     * Determines if the collection group is empty.
     * 
     * @return true if all collections held are empty, false otherwise.
     */
    @Override
    public final boolean isEmpty() {
        for (Collection<? extends T> collection : _collections) {
            if (!collection.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return total number of elements in all collections held.
     */
    @Override
    public final int size() {
        // The sum wraps if the total passes Integer.MAX_VALUE.
        int size = 0;
        for (Collection<? extends T> collection : _collections) {
            size += collection.size();
        }
        return size;
    }

}
