/*
 * Contract for writers that accept items of type T one at a time and are then closed.
 */
package com.appdynamics.ui.controllerWeb.util;

import java.io.IOException;

public interface OutputWriter<T> {
    void write(T t) throws IOException;
    void close() throws IOException;
}
