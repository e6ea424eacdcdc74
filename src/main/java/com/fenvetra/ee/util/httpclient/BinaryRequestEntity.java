/*
 * Fixed in-memory HTTP request body for the Apache client. The payload is either serialized by the
 * shared ObjectSerializer or taken as raw bytes, and that choice decides the Content-Type header.
 * Because the bytes are held whole, the entity is repeatable and not streaming, and its length is
 * known up front. Each getContent call returns a fresh stream over the same array.
 */
package com.fenvetra.ee.util.httpclient;

import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.serialize.ObjectSerializer;
import com.fenvetra.ee.util.serialize.ObjectSerializerFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.Header;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.message.BasicHeader;

public class BinaryRequestEntity extends AbstractHttpEntity {

	private byte[] content;
	/**
	 * Set only by the constructors; true selects the fixed raw-bytes content type instead of the
	 * serializer's.
	 */
	boolean rawInput;
	private ILogger logger;
        private static ObjectSerializer serializer = ObjectSerializerFactory.getSerializer();

        private static final String CONTENT_TYPE = "Content-Type";
        private static final String RAW_BYTES = "application/singularity-raw-bytes";
        private static final Header RAW_HEADER = new BasicHeader(CONTENT_TYPE, RAW_BYTES);

	/**
	 * Expects the request payload to be an object of the types that the
	 * ObjectSerializer can serrialize
	 *
	 * @param requestPayload
	 * @throws IOException
	 */
	public BinaryRequestEntity(Object requestPayload, ILogger logger) throws IOException {
		this.logger = logger;
		// Serialization happens once, here, so every later write reuses the same bytes.
		this.content = serializer.marshalObject(requestPayload);
		this.rawInput = false;
	}

	public BinaryRequestEntity(byte[] rawRequestPayload, ILogger logger) throws IOException {
		this.logger = logger;
		this.content = rawRequestPayload;
		this.rawInput = true;
	}

	public boolean isRepeatable() {
		return true;
	}

	public void writeTo(OutputStream out) throws IOException {
		// The size is logged only after the whole array has been written.
		out.write(this.content);
		if (logger.isDebugEnabled()) {
			logger.debug("REST\nSending Binary payload Size : " + this.content.length + " bytes");
		}
	}

	public long getContentLength() {
		return this.content.length;
	}

	public InputStream getContent() {
		return new ByteArrayInputStream(this.content);
	}

	public boolean isStreaming() {
		return false;
	}

        @Override
        public Header getContentType() {
            if (rawInput) {
               return RAW_HEADER;
            }
            
            return new BasicHeader(CONTENT_TYPE, serializer.getContentType());
        }

}
