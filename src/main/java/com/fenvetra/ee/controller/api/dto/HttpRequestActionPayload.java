/*
 * Request body settings for an HTTP request action: a charset, a media type object, form data as
 * name-value pairs, and a raw payload string. All four are null until set.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.HttpRequestActionCharset;

public class HttpRequestActionPayload extends APersistentObject
{
    private static final long serialVersionUID = 1L;

    private HttpRequestActionCharset charset;
    private HttpRequestActionMediaType contentType;
    /**
     * formData and payload can both be set at the same time, and nothing in this class chooses
     * between them.
     */
    private NameValuePair[] formData;
    private String payload;

    public HttpRequestActionCharset getCharset()
    {
        return charset;
    }

    public void setCharset(HttpRequestActionCharset charset)
    {
        this.charset = charset;
    }

    public HttpRequestActionMediaType getContentType()
    {
        return contentType;
    }

    public void setContentType(HttpRequestActionMediaType contentType)
    {
        this.contentType = contentType;
    }

    public NameValuePair[] getFormData()
    {
        return formData;
    }

    public void setFormData(NameValuePair[] formData)
    {
        this.formData = formData;
    }

    public String getPayload()
    {
        return payload;
    }

    public void setPayload(String payload)
    {
        this.payload = payload;
    }
}
