package com.fenvetra.ee.transport.onewayagent;

import java.io.Serializable;

/**
 * A request the controller sends to an agent that cannot be reached directly (one way agents):
 * the URL it is for and its serialized body.
 */
public class RequestWrapper implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String url;
    private final byte[] body;

    public RequestWrapper(String url, byte[] body)
    {
        this.url = url;
        this.body = body;
    }

    public String getUrl()
    {
        return url;
    }

    public byte[] getBody()
    {
        return body;
    }
}
