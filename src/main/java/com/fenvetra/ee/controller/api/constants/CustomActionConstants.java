package com.fenvetra.ee.controller.api.constants;

public final class CustomActionConstants
{
    /**
     * Directory (relative to the controller's custom action directory) holding the per account files.
     */
    public static final String ACCOUNT_SPECIFIC_WORKING_DIR = "account-specific";

    private CustomActionConstants()
    {
    }
}
