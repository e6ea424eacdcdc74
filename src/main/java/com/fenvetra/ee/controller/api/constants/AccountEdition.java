package com.fenvetra.ee.controller.api.constants;

import java.util.Locale;

public enum AccountEdition
{
    LITE,
    STANDARD,
    ENTERPRISE,
    ENTERPRISE_TRIAL,
    AZURE_LITE,
    AZURE_PRO,
    AZURE_PRO_TRIAL;

    /**
     * Parses a stored edition name, ignoring case and surrounding blanks.
     *
     * @return the edition, or null when the value is null, empty or names no edition
     */
    public static AccountEdition parseEdition(String edition)
    {
        if (edition == null || edition.trim().isEmpty())
        {
            return null;
        }
        try
        {
            return valueOf(edition.trim().toUpperCase(Locale.ENGLISH));
        }
        catch (IllegalArgumentException e)
        {
            return null;
        }
    }
}
