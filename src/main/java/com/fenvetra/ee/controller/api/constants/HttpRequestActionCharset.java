package com.fenvetra.ee.controller.api.constants;

/**
 * Character sets of http request actions; getValue() is the charset name.
 */
public enum HttpRequestActionCharset
{
    UTF_8("UTF-8"),
    ISO_8859_1("ISO-8859-1"),
    US_ASCII("US-ASCII"),
    UTF_16("UTF-16");

    private final String value;

    HttpRequestActionCharset(String value)
    {
        this.value = value;
    }

    public String getValue()
    {
        return value;
    }
}
