/*
 * Single-method callback that is handed a BlitzConfiguration through onEvent.
 */
package com.fenvetra.ee.controller.beans.blitz;

public interface BlitzConfigurationListener {
    void onEvent(BlitzConfiguration config);
}
