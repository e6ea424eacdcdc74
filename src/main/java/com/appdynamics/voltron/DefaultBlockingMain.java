package com.appdynamics.voltron;

import java.util.concurrent.CountDownLatch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the application running until the JVM shuts down; the application's work is done by the
 * components its modules start.
 */
public class DefaultBlockingMain implements Main {

    private static final Logger log = LoggerFactory.getLogger(DefaultBlockingMain.class);

    private final CountDownLatch shutdown = new CountDownLatch(1);

    @Override
    public void run() throws InterruptedException {
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                shutdown.countDown();
            }
        });
        log.info("Application started; waiting for shutdown");
        shutdown.await();
    }
}
