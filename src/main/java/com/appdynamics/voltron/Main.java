package com.appdynamics.voltron;

/**
 * The work of an application once its injector is built. The framework stops the application
 * when run returns.
 */
public interface Main {

    void run() throws Exception;
}
