/*
 * Records one log line for a transient session: severity, message, timestamp, operation and
 * session IDs, source and an index. Instances are made either through the setters or through the
 * nested builder, with newServerLog as the shortcut for server-side entries. The fields are
 * package-private, so code in the same package, such as the builder, reads and writes them
 * directly.
 */
package com.fenvetra.ee.controller.api.dto.transientoperations;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@AS3CodeGen(exclude = true)
@TSCodeGen(exclude = true)
public class TransientSessionLog  {
	    String severity;
	    String message;
	    /**
	     * Set when the object is created, so an entry filled only through setters still carries
	     * its creation time unless setTimestamp overrides it.
	     */
	    long timestamp = System.currentTimeMillis();
	    String operationId;
	    String sessionId;
	    String source;
	    /**
	     * Stays 0 unless set.
	     */
	    int index;
	    /**
	     * These two are the source values the code offers; setSource itself accepts any string.
	     */
	    public static final String SOURCE_AGENT = "agent";
	    public static final String SOURCE_SERVER = "server";


	    public void setSeverity(String severity) {
	        this.severity = severity;
	    }

	    public void setMessage(String message) {
	        this.message = message;
	    }
	    
	    
	    public void setTimestamp(long timestamp) {
	        this.timestamp = timestamp;
	    }

	    public void setOperationId(String operationId) {
	        this.operationId = operationId;
	    }

	    public void setSessionId(String sessionId) {
	        this.sessionId = sessionId;
	    }

	   

	    public void setSource(String source) {
	        this.source = source;
	    }

	    public void setIndex(int index) {
	        this.index = index;
	    }


		public String getSeverity() {
			return severity;
		}



		public String getMessage() {
			return message;
		}



		public long getTimestamp() {
			return timestamp;
		}



		public String getOperationId() {
			return operationId;
		}



		public String getSessionId() {
			return sessionId;
		}



		public String getSource() {
			return source;
		}

	public int getIndex() {
		return index;
	}

	@Override
		public String toString()
		{
			return "TransientOperationURLIntrospectionData { severity=" + severity + " message=" + message + " timestamp=" + timestamp
					+ " operationId=" + operationId + " sessionId=" + sessionId + " source=" + source
					+ " index=" + index + '}';
		}

		/**
		 * Fills severity, source and message only; session ID, operation ID and index stay at
		 * their defaults unless the caller chains the matching with methods before build.
		 */
		public static TransientSessionLogBuilder newServerLog(String logLevel, String message)
		{
		    return new TransientSessionLogBuilder(logLevel).withSource(SOURCE_SERVER).withMessage(message);
		}

	  public static class TransientSessionLogBuilder {

	        /**
	         * A single instance created along with the builder; every with call changes it, and
	         * build hands it out.
	         */
	        private final TransientSessionLog log = new TransientSessionLog();

	        public TransientSessionLogBuilder(String logLevel)
	        {
	            log.severity = logLevel;
	            // Resets the timestamp to the builder's creation time, which the field initializer
	            // had already set moments before.
	            log.timestamp = System.currentTimeMillis();
	        }

	        public TransientSessionLogBuilder withMessage(String message)
	        {
	            log.message = message;
	            return this;
	        }

	        public TransientSessionLogBuilder withSessionId(String sessionId)
	        {
	            log.sessionId = sessionId;
	            return this;
	        }

	        public TransientSessionLogBuilder withOperationId(String operationId)
	        {
	            log.operationId = operationId;
	            return this;
	        }

	        public TransientSessionLogBuilder withSource(String source)
	        {
	            log.source = source;
	            return this;
	        }

		    public TransientSessionLogBuilder withIndex(int index)
		    {
			    log.index = index;
			    return this;
		    }

	        /**
	         * Returns the same object on every call, so a with call made after build changes a log
	         * that has already been handed out.
	         */
	        public TransientSessionLog build()
	        {
	            return log;
	        }
	    }


}
