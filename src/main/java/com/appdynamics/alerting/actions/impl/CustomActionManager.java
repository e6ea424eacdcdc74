package com.appdynamics.alerting.actions.impl;

import com.fenvetra.ee.controller.api.constants.CustomActionConstants;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Prepares the custom actions when the controller starts: the working directory that holds the
 * per-account files of the custom actions (certificates, trust stores) must exist.
 */
public final class CustomActionManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(CustomActionManager.class);

    private CustomActionManager() {
    }

    public static void init() {
        File workingDir = new File(CustomActionConstants.ACCOUNT_SPECIFIC_WORKING_DIR);
        if (workingDir.isDirectory() || workingDir.mkdirs()) {
            LOGGER.info("Custom action working directory: {}", workingDir.getAbsolutePath());
        } else {
            LOGGER.warn("Cannot create the custom action working directory {}", workingDir.getAbsolutePath());
        }
    }
}
