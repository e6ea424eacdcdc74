/*
 * Holds the body of an HTTP request action in template form: a media type string, a charset
 * constant, form-data name-value pairs and a raw payload string. It has no conversion logic of its
 * own. It is filled either one field at a time through setters or all at once by the four-argument
 * constructor.
 */
package com.fenvetra.ee.controller.importexport.model.actiontemplate;

import com.fenvetra.ee.controller.api.constants.HttpRequestActionCharset;
import com.fenvetra.ee.controller.api.dto.NameValuePair;

public class HttpRequestActionPayloadTemplate {

    private String httpRequestActionMediaType;
    private HttpRequestActionCharset charset;
    /**
     * Starts as an empty array when the no-argument constructor is used; the four-argument
     * constructor and the setter store whatever array they are given, null included.
     */
    private NameValuePair[] formDataPairs = NameValuePair.EMPTY_NAME_VALUE_PAIR_ARRAY;
    private String payload;

    /**
     * Leaves formDataPairs empty and the other fields null, for filling through the setters.
     */
    public HttpRequestActionPayloadTemplate()
    {
    }

    public HttpRequestActionPayloadTemplate(String httpRequestActionMediaType, HttpRequestActionCharset charset, NameValuePair[] formDataPairs, String payload) {
        this.httpRequestActionMediaType = httpRequestActionMediaType;
        this.charset = charset;
        this.formDataPairs = formDataPairs;
        this.payload = payload;
    }

    public String getHttpRequestActionMediaType() {
        return httpRequestActionMediaType;
    }

    public void setHttpRequestActionMediaType(String httpRequestActionMediaType) {
        this.httpRequestActionMediaType = httpRequestActionMediaType;
    }

    public HttpRequestActionCharset getCharset() {
        return charset;
    }

    public void setCharset(HttpRequestActionCharset charset) {
        this.charset = charset;
    }

    public NameValuePair[] getFormDataPairs() {
        return formDataPairs;
    }

    public void setFormDataPairs(NameValuePair[] formDataPairs) {
        this.formDataPairs = formDataPairs;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }
}
