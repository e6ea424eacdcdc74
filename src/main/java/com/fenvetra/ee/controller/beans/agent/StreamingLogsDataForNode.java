/*
 * Keeps per-node, per-log-file buffers of tailed log lines so clients can poll them incrementally.
 * Buffers are registered with createBuffersForLogFiles, filled by loadLogData from tail results
 * and read through getLogDataForLogFile with a sequence id. clearUpBuffers drops a buffer once
 * nobody has read it for the configured threshold. The map of buffers is guarded by synchronizing
 * on the map itself, while each LogBuffer synchronizes on its own instance for loads and reads.
 */
package com.fenvetra.ee.controller.beans.agent;

import com.fenvetra.ee.controller.api.dto.SequencedLogDataForNode;
import com.fenvetra.ee.controller.api.dto.transientoperations.TailLogsOnNodeParametersFileNameAndRegex;
import com.fenvetra.ee.controller.api.dto.transientoperations.TailLogsOnNodeResult;
import com.fenvetra.ee.controller.api.dto.transientoperations.TransientSession;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;

public class StreamingLogsDataForNode
{
	private Long nodeId;
	private String logsPullOpId;
	private TransientSession transientSession;
	/**
	 * Keyed by full log file name with path; each value is that file's bounded line buffer.
	 */
	private final Map<String, LogBuffer> logData = new HashMap<String, LogBuffer>();

	public StreamingLogsDataForNode(Long nodeId)
	{
		this.nodeId = nodeId;
	}

	/**
	 * @return the nodeId
	 */
	public Long getNodeId()
	{
		return nodeId;
	}

	/**
	 * @param nodeId the nodeId to set
	 */
	public void setNodeId(Long nodeId)
	{
		this.nodeId = nodeId;
	}

	public String getLogsPullOpId()
	{
		return logsPullOpId;
	}

	public void setLogsPullOpId(String logsPullOpId)
	{
		this.logsPullOpId = logsPullOpId;
	}

	/**
	 * @return the transientSession
	 */
	public TransientSession getTransientSession()
	{
		return transientSession;
	}

	/**
	 * @param transientSession the transientSession to set
	 */
	public void setTransientSession(TransientSession transientSession)
	{
		this.transientSession = transientSession;
	}

	public Set<String> getLogsBeingPolled()
	{
		Set<String> returnVal;
		synchronized (logData) {
			returnVal = logData.keySet();
		}
		return returnVal;
	}

    class LogBuffer
	{
        public class LogRecord
        {
        	private final Long sequenceId;
        	private final String logRecordData;

			public LogRecord(String logMessage, Long seqId)
            {
                logRecordData = logMessage;
                sequenceId = seqId;
            }

			public Long getSequenceId()
            {
                return sequenceId;
            }

			public String getLogRecordData()
            {
                return logRecordData;
            }
        }

		/**
		 * Lines kept per file; once the buffer is full, each new line discards the oldest one.
		 */
		private final Integer LOG_BUFFER_WINDOW_SIZE = 20000; /* remember previous 20000 messages */
		/**
		 * Counts every line ever loaded, including discarded ones, so ids stay unique and
		 * increasing for the life of the buffer.
		 */
		private Long nextSequeceId = 0L;
		/**
		 * Set at creation, so a new buffer gets a full cleanup threshold before it can be purged,
		 * even if it is never read.
		 */
		private long lastQueryTime = ClockUtils.getCurrentTime(); 
        private ArrayBlockingQueue<LogRecord> data = new ArrayBlockingQueue<LogRecord>(LOG_BUFFER_WINDOW_SIZE);
        /**
         * Volatile because updateRegex is not synchronized and may run while other threads read
         * the regex.
         */
        private volatile String regex;
       
		public LogBuffer(String regex)
        {
            this.regex = regex;
        }

		public String getRegex()
        {
            return regex;
        }

        public synchronized void loadLogDataIntoBuffer(String[] logData)
		{
			if (logData == null || logData.length == 0)
			{
				/* load nothing */
				return;
			}

			for (String logMessage : logData)
			{
				// Loads are synchronized, so one poll frees the slot the following offer needs;
				// with 20000 lines held, loading line id 20000 evicts id 0.
				while (data.remainingCapacity() <= 0)
				{
					data.poll();
				}
				data.offer(new LogRecord(logMessage, nextSequeceId));
				nextSequeceId++;
			}
		}

		public synchronized SequencedLogDataForNode getLogMessagesAfterSequenceId(Long seqId)
		{
			// Reading counts as activity and keeps this buffer out of clearUpBuffers.
			lastQueryTime = ClockUtils.getCurrentTime();
			SequencedLogDataForNode sequencedLogDataForNode;
			Iterator<LogRecord> iterator = data.iterator();

			List<String> logMessagesToSend = new LinkedList<String>();
			LogRecord logRecord;
			while (iterator.hasNext())
			{
				logRecord = iterator.next();
				if (logRecord.getSequenceId() >= seqId)
				{
					logMessagesToSend.add(logRecord.getLogRecordData());
				}
			}

			sequencedLogDataForNode = new SequencedLogDataForNode();
			sequencedLogDataForNode.setNextSeqId(nextSequeceId);
			sequencedLogDataForNode.setLogMessages(logMessagesToSend.toArray(new String[logMessagesToSend.size()]));
			return sequencedLogDataForNode;
		}

		public synchronized long getLastQueryTime()
        {
            return lastQueryTime;
        }

        public void updateRegex(String regex)
        {
            this.regex = regex;
        }
    }

	private LogBuffer getLogDataForFileButDoNotCreate(String logFileName)
	{
		LogBuffer logBuffer;
		synchronized (logData)
		{
			logBuffer = logData.get(logFileName);
		}
		return logBuffer;
	}

	/**
	 * Lines for a file with no registered buffer are dropped; buffers are created only by
	 * createBuffersForLogFiles.
	 */
	public void loadLogData(TailLogsOnNodeResult tailLogsOnNodeResult)
	{
		LogBuffer logBuffer = getLogDataForFileButDoNotCreate(tailLogsOnNodeResult.getLogFileName());
		if (logBuffer != null)
		{
			logBuffer.loadLogDataIntoBuffer(tailLogsOnNodeResult.getLogData());
		}
	}

	/**
	 * Returns null when the file has no buffer, including after clearUpBuffers has removed it.
	 */
	public SequencedLogDataForNode getLogDataForLogFile(String logFileName, Long seqId)
	{
		LogBuffer logBuffer = getLogDataForFileButDoNotCreate(logFileName);
		if (logBuffer != null)
		{
			SequencedLogDataForNode sequencedLogDataForNode = logBuffer.getLogMessagesAfterSequenceId(seqId);
			sequencedLogDataForNode.setNodeId(getNodeId());
			return sequencedLogDataForNode;
		}

		return null;
	}

	/**
	 * Existing buffers keep their lines and sequence ids and only take the new regex. If a file
	 * name repeats within one call, the last regex wins.
	 */
	public void createBuffersForLogFiles(TailLogsOnNodeParametersFileNameAndRegex[] logFileNames)
	{
		synchronized (logData) {
			for (TailLogsOnNodeParametersFileNameAndRegex logFileName : logFileNames) {
				String fullLogFileNameWithPath = logFileName.getFullFileNameWithPath();
				String regex = logFileName.getRegex();
				LogBuffer logBuffer = logData.get(fullLogFileNameWithPath);
				if (logBuffer == null) {
					logBuffer = new LogBuffer(regex);
					logData.put(fullLogFileNameWithPath, logBuffer);
				}else {
					logBuffer.updateRegex(regex);
				}
			}
		}
	}

	/**
	 * Builds fresh DTOs from the current map entries, so later changes to the map do not alter the
	 * returned set.
	 */
	public Set<TailLogsOnNodeParametersFileNameAndRegex> getAllFilesBeingTailed(){
		Set<TailLogsOnNodeParametersFileNameAndRegex> regexSet = new HashSet<TailLogsOnNodeParametersFileNameAndRegex>();

		synchronized (logData) {
			for (Map.Entry<String, LogBuffer> entry : logData.entrySet()) {
				TailLogsOnNodeParametersFileNameAndRegex tailLogsOnNodeParametersFileNameAndRegex = new TailLogsOnNodeParametersFileNameAndRegex();
				tailLogsOnNodeParametersFileNameAndRegex.setFullFileNameWithPath(entry.getKey());
				tailLogsOnNodeParametersFileNameAndRegex.setRegex(entry.getValue().getRegex());
				regexSet.add(tailLogsOnNodeParametersFileNameAndRegex);
			}
		}
		return regexSet;
	}

	public synchronized boolean clearUpBuffers() { //Returns true if any stale buffers were removed
		Set<String> logsToRemove = new HashSet<String>();

		synchronized (logData) {
			for (Map.Entry<String, LogBuffer> logBufferEntry : logData.entrySet()) {
				long currentTime = ClockUtils.getCurrentTime();
				long lastQueryTime = logBufferEntry.getValue().getLastQueryTime();
				long difference = currentTime - lastQueryTime;
				// For example, with a threshold of 60000 ms, a buffer last read exactly 60000 ms
				// ago is removed.
				if (difference >= ControllerFlags.getInstance().getBufferCleanUpThresholdMs()) {
					logsToRemove.add(logBufferEntry.getKey());
				}
			}

			// Keys are collected first and removed after the scan, because removing from a HashMap
			// while iterating its entry set would throw ConcurrentModificationException.
			for (String logToRemove : logsToRemove) {
				logData.remove(logToRemove);
			}
		}
		return !logsToRemove.isEmpty();
	}
}
