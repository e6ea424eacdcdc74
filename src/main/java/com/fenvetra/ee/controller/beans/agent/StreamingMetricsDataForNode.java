/*
 * Keeps per-node, per-metric buffers of streamed metric values so clients can poll each metric
 * incrementally. Incoming StreamingMetricData is routed by metric id to a MetricBuffer, which
 * stores each value with an increasing sequence id. Reads convert the records at or after a given
 * sequence id into a MetricData of timeslices. Buffers live in a ConcurrentHashMap and are created
 * on demand by loading, reading or createBuffersForMetrics; clearUpBuffers drops those not read
 * within the configured threshold.
 */
package com.fenvetra.ee.controller.beans.agent;

import com.fenvetra.ee.controller.api.constants.MetricTimeRollupType;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricDataTimeslice;
import com.fenvetra.ee.controller.api.dto.MetricValue;
import com.fenvetra.ee.controller.api.dto.RawMetricValue;
import com.fenvetra.ee.controller.api.dto.SequencedMetricDataForNode;
import com.fenvetra.ee.controller.api.dto.transientoperations.StreamingMetricData;
import com.fenvetra.ee.controller.api.dto.transientoperations.TransientSession;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;

public class StreamingMetricsDataForNode
{
	private Long nodeId;
	private String metricsStreamOpId;
	private TransientSession transientSession;
	/**
	 * Keyed by metric id; entries are added only through getMetricBufferForMetricId.
	 */
	private ConcurrentHashMap<Long,MetricBuffer> metricData = new ConcurrentHashMap<Long,MetricBuffer>();
	
	public StreamingMetricsDataForNode(Long nodeId)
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

	/**
	 * @return the metricsStreamOpId
	 */
	public String getMetricsStreamOpId()
	{
		return metricsStreamOpId;
	}

	/**
	 * @param metricsStreamOpId the metricsStreamOpId to set
	 */
	public void setMetricsStreamOpId(String metricsStreamOpId)
	{
		this.metricsStreamOpId = metricsStreamOpId;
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

	public class MetricBuffer
	{
		public class MetricRecord
		{
			private final StreamingMetricData streamingMetricData;
			private final Long sequenceId;
			/**
			 * @return the streamingMetricData
			 */
			public StreamingMetricData getStreamingMetricData()
			{
				return streamingMetricData;
			}

			/**
			 * @return the sequenceId
			 */
			public Long getSequenceId()
			{
				return sequenceId;
			}

			public MetricRecord(StreamingMetricData streamingMetricData, Long sequenceId)
			{
				this.sequenceId = sequenceId;
				this.streamingMetricData = streamingMetricData;
			}
		}

		/**
		 * Capacity per metric; when the buffer is full, each new record evicts the oldest.
		 */
		private final Integer METRIC_DATA_BUFFER_SIZE = 1000; /* remember previous 1000 messages */
		/**
		 * Counts every accepted record, including evicted ones, so ids only grow.
		 */
		private Long nextSequenceId = 0L;
		private Long metricId;
		/**
		 * Initialised in the constructor, so a fresh buffer gets a full cleanup threshold before
		 * it can be purged.
		 */
		private long lastQueryTime;

		private ArrayBlockingQueue<MetricRecord> metricRecords = new ArrayBlockingQueue<MetricRecord>(METRIC_DATA_BUFFER_SIZE);

		public MetricBuffer(Long metricId)
		{
			this.metricId = metricId;
			lastQueryTime =  ClockUtils.getCurrentTime();
		}

		public synchronized void loadMetricDataIntoBuffer(StreamingMetricData[] streamingMetricDatas)
		{
			// A null array loads nothing; an empty array simply skips the loop.
			if (streamingMetricDatas == null)
			{
				/* load nothing */
				return;
			}

			for (StreamingMetricData streamingMetricData : streamingMetricDatas)
			{
				// Records for other metric ids are skipped, so a buffer holds only its own metric.
				// Comparing longValue avoids comparing Long objects by identity.
				if (streamingMetricData.getMetricId().longValue() == metricId.longValue())
				{
					while (metricRecords.remainingCapacity() <= 0)
					{
						metricRecords.poll();
					}
					metricRecords.offer(new MetricRecord(streamingMetricData, nextSequenceId));
					nextSequenceId++;
				}
			}
		}

		public synchronized SequencedMetricDataForNode getMetricDataAfterSequenceId(Long sequenceId)
		{
			lastQueryTime = ClockUtils.getCurrentTime();
			Iterator<MetricRecord> iterator = metricRecords.iterator();
			List<MetricDataTimeslice> timeslices = new LinkedList<MetricDataTimeslice>();

			// Id and name come from the last record held, whether or not it passes the sequence
			// filter, so a read with no new data still names the metric. An empty buffer reports
			// id 0 and an empty name.
			Long metricId = 0L;
			String metricName = "";
			while (iterator.hasNext())
			{
				MetricRecord metricRecord = iterator.next();
				StreamingMetricData streamingMetricData = metricRecord.getStreamingMetricData();
				metricId = streamingMetricData.getMetricId();
				metricName = streamingMetricData.getMetricName();
				// The filter is inclusive. After 1995 loads the buffer holds ids 995 to 1994, so
				// sequenceId 1990 returns the five records 1990 to 1994 and next id 1995.
				if (metricRecord.getSequenceId() >= sequenceId)
				{
					timeslices.add(getMetricDataTimeSliceFromRecord(streamingMetricData));
				}
			}

			MetricData metricData = new MetricData(metricId.longValue());
			metricData.setMetricName(metricName);
			metricData.setDataTimeslices(timeslices.toArray(new MetricDataTimeslice[timeslices.size()]));

			SequencedMetricDataForNode sequencedMetricDataForNode = new SequencedMetricDataForNode();
			sequencedMetricDataForNode.setMetricData(metricData);
			sequencedMetricDataForNode.setNextSeqId(nextSequenceId);
			return sequencedMetricDataForNode;
		}

		/**
		 * Uses the sample timestamp as the slice start; when there is no raw value, the slice
		 * carries no MetricValue.
		 */
		private MetricDataTimeslice getMetricDataTimeSliceFromRecord(StreamingMetricData streamingMetricData)
		{
            MetricDataTimeslice metricDataTimeslice = new MetricDataTimeslice();
            metricDataTimeslice.setStartTime(streamingMetricData.getTimeStamp());
			RawMetricValue rawMetricValue = streamingMetricData.getRawMetricValue();
			if (rawMetricValue != null)
			{
				MetricValue metricValue = new MetricValue();
				metricDataTimeslice.setMetricValue(metricValue);
				metricValue.setSum( rawMetricValue.getSum());
                metricValue.setCount( rawMetricValue.getCount());
                metricValue.setMin( rawMetricValue.getMin());
				metricValue.setMax( rawMetricValue.getMax());
                metricValue.setCurrent( rawMetricValue.getCurrent());
                //Gotta calculate average if type is set to average. API does that for us based on "value"
				if (streamingMetricData.getType() == MetricTimeRollupType.AVERAGE)
				{
					metricValue.setValue((long) (rawMetricValue.getSum() *1.0/rawMetricValue.getCount()));
				}else
                {
					metricValue.setValue( rawMetricValue.getSum());
				}
			}
			return metricDataTimeslice;
		}

		public synchronized long getLastQueryTime()
		{
			return lastQueryTime;
		}
	}

	public Set<Long> getMetricIdsBeingStreamed()
	{
		return metricData.keySet();
	}

	/**
	 * putIfAbsent makes creation atomic: concurrent callers all receive the one buffer that was
	 * stored, and any losing candidate is discarded.
	 */
	private MetricBuffer getMetricBufferForMetricId(Long metricId)
    {
        MetricBuffer newMetricBuffer = new MetricBuffer(metricId);
        MetricBuffer oldMetricBuffer = metricData.putIfAbsent(metricId, newMetricBuffer);
        if (oldMetricBuffer == null)
        {
            oldMetricBuffer = newMetricBuffer;
        }
        return oldMetricBuffer;
    }

	public void loadMetricDataIntoBuffers(StreamingMetricData streamingMetricData)
	{
        MetricBuffer metricBuffer = getMetricBufferForMetricId(streamingMetricData.getMetricId());
		metricBuffer.loadMetricDataIntoBuffer(new StreamingMetricData[] { streamingMetricData });
	}

	/**
	 * A read for an unknown metric id creates an empty buffer, which reports id 0, no timeslices
	 * and next id 0.
	 */
	public SequencedMetricDataForNode getMetricDataForMetricId(Long metricId, Long sequenceId)
	{
        MetricBuffer metricBuffer = getMetricBufferForMetricId(metricId);
        SequencedMetricDataForNode sequencedMetricDataForNode = metricBuffer.getMetricDataAfterSequenceId(sequenceId);
        sequencedMetricDataForNode.setNodeId(getNodeId());
        return sequencedMetricDataForNode;
	}

	/**
	 * Pre-registers buffers; ids already present keep their existing records.
	 */
	public void createBuffersForMetrics(Long[] metricIds)
	{
		for (Long metricId : metricIds)
		{
            getMetricBufferForMetricId(metricId);
		}
	}

	public synchronized boolean clearUpBuffers() { //Returns true if any stale buffers were removed
		Set<Long> metricIdsToRemove = new HashSet<Long>();
		synchronized(metricData) {
			for (Map.Entry<Long, MetricBuffer> metricBufferEntry : metricData.entrySet()) {
				long currentTime = ClockUtils.getCurrentTime();
				long lastQueryTime = metricBufferEntry.getValue().getLastQueryTime();
				long difference = currentTime - lastQueryTime;
				if (difference >= ControllerFlags.getInstance().getBufferCleanUpThresholdMs()) {
					metricIdsToRemove.add(metricBufferEntry.getKey());
				}
			}

			// Ids to drop are gathered during the scan and removed afterwards. Removal discards
			// the buffer and its records, so a later load or read for that id starts a new buffer
			// from sequence id 0.
			for (Long metricIdToRemove : metricIdsToRemove) {
				metricData.remove(metricIdToRemove);
			}
		}
		return !metricIdsToRemove.isEmpty();
	}
}
