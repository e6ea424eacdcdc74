package com.fenvetra.ee.util.collections;

import java.util.List;
import java.util.Queue;

/**
 *  ILinkedList implements both {@link java.util.List} and {@link java.util.Queue}.
 */
public interface ILinkedList<E> extends List<E>, Queue<E> {
    /** Retrieve, but does not remove, tail of this list, or throws a NoSuchElementException if the list is empty. */
    E getLast();

    /** Inserts the given element at the front of this list.*/
    void addFirst(E e);

    /* Removes and returns the last element from this list */
    E removeLast();
}
