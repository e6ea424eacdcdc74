/*
 * Guice singleton holding one integer, initially 123, that any thread can read or replace.
 */
package com.fenvetra.ee.controller.servlet.api;

import com.google.inject.Singleton;

@Singleton
public class TestValueService {

    private volatile int value = 123;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
