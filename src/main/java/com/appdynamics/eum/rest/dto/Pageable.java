package com.appdynamics.eum.rest.dto;

import java.io.Serializable;
import java.util.Collection;

/**
 * One page of items; next is the id of the following page, or null on the last page.
 */
public class Pageable<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private Collection<T> items;
    private String next;

    public Pageable() {
    }

    public Pageable(Collection<T> items, String next) {
        this.items = items;
        this.next = next;
    }

    public Collection<T> getItems() {
        return items;
    }

    public void setItems(Collection<T> items) {
        this.items = items;
    }

    public String getNext() {
        return next;
    }

    public void setNext(String next) {
        this.next = next;
    }
}
