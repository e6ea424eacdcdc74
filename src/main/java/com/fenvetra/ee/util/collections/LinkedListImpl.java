package com.fenvetra.ee.util.collections;

import java.util.LinkedList;

/**
 * {@link ILinkedList} implementation.
 */
public class LinkedListImpl<E> extends LinkedList<E> implements ILinkedList<E> {
}
