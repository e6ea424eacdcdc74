/*
 * Takes a metric packet from an agent and turns it into a MetricCollection that is handed to the
 * metric data writer. publishMetrics first drops packets that arrive 135 s or more after their
 * timestamp, and packets the duplicate tracker rejects for their minute, node and agent class. It
 * then resolves each metric id against metadata in one batch and checks that it belongs to the
 * node's application. Next it adds default values for metrics the node reported before but left
 * out this time. Static caches shared by every bean instance hold, per node, the metric ids seen;
 * app agents and all other agent types have separate caches. The fill step must run after
 * addItemsToMC, because that method removes reported ids from the working set.
 */
package com.appdynamics.metric.query;

import com.appdynamics.entity.liveness.api.EntityLivenessTracker;
import com.appdynamics.metadata.protobuf.generated.AgentProto;
import com.appdynamics.metadata.protobuf.generated.MachineInstanceProto;
import com.appdynamics.metadata.protobuf.generated.MetricProto;
import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.purger.PurgerMetricIdentificationTracker;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.MetricClusterRollupType;
import com.fenvetra.ee.controller.api.constants.MetricHoleHandlingType;
import com.fenvetra.ee.controller.api.constants.MetricTimeRollupType;
import com.fenvetra.ee.controller.api.constants.SimplifiedAgentType;
import com.fenvetra.ee.controller.api.dto.MetricCollection;
import com.fenvetra.ee.controller.api.dto.MetricItem;
import com.fenvetra.ee.controller.api.dto.RawMetricValue;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.Markers;
import com.fenvetra.ee.controller.beans.agent.db.DuplicatePacketTracker;
import com.fenvetra.ee.controller.beans.agent.db.PerfDataUtils;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;
import com.fenvetra.ee.metrics.MetricPacket;
import com.fenvetra.ee.metrics.MetricPacketItem;
import com.fenvetra.ee.util.clock.ClockUtils;
import com.fenvetra.ee.util.logging.ILogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.security.PermitAll;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;

import org.slf4j.Marker;

@Stateless
@Local(IMetricReceiver.class)
@Interceptors(GuiceInterceptor.class)
public class MetricReceiverBean extends AControllerSessionBean implements IMetricReceiver {
    
    /**
     * Receives each finished collection through addMetricMinute in publishMetricsInternal.
     */
    @EJB
	private IMetricDataWriter metricWriter;
    
    /**
     * Touched only in addMetricsUploadedByAgentLastTime, with the node id and the reported metric
     * ids.
     */
    @Inject
    private EntityLivenessTracker entityLivenessTracker;
    
    @Inject
    private PurgerMetricIdentificationTracker purgerMetricIdentificationTracker;
    
    private static final int MAXIMUM_LOG_MESSAGES_PER_MINUTE = 10;
    /**
     * Static and shared by all instances; built with the per-minute cap, a 60000 ms period and
     * both publish markers. Late, duplicate and application-mismatch warnings go through it.
     */
    private static final org.slf4j.Logger repetitiveMessageLogger = RepetitiveMessageLogManager.getLogger(
            "com.appdynamics.AGENT.METRICS_UPLOAD",
            MAXIMUM_LOG_MESSAGES_PER_MINUTE, 
            60000L,
            new Marker[] {Markers.PUBLISH_METRICS, Markers.PUBLISH_METRICS_APP_MISMATCH});
    
    /**
     * Static so every pooled stateless instance sees the same per-node history;
     * getZeroFillInMetricCache picks one of the two caches by agent type.
     */
    private static final ZeroFillInMetricCache appAgentMetricsUploadedCache = new ExpiringZeroFillInMetricCacheImpl();
    private static final ZeroFillInMetricCache machineAgentMetricsUploadedCache = new ExpiringZeroFillInMetricCacheImpl();
    /**
     * Read once at class load from a JVM system property. It only stops fillZeroForMetrics;
     * reported ids are still recorded in the caches.
     */
    private static final boolean DISABLE_ZERO_FILL = Boolean.getBoolean("disable.zero.fill");
    
    /**
     * Static so duplicate detection spans all bean instances; reset() clears it.
     */
    private static final DuplicatePacketTracker duplicatePacketTracker;
    static {
        duplicatePacketTracker = new DuplicatePacketTracker();
    }

    /**
     * 135000 ms is two minutes fifteen seconds. A packet stamped 10:00:00.000 counts as late once
     * the clock reads 10:02:15.000 or later.
     */
    private static final long AGENT_UPLOAD_WINDOW_MS = 135000L;
    private static final Logger logger = Logger.getLogger(MetricReceiverBean.class.getName());

    /**
     * Public and static so callers can report a late packet before it is queued. The warning goes
     * to the capped logger and the same text to the JDK logger at FINE.
     */
    public static void logLatePacketDetectedBeforeQueuing(long machineId, long nodeId, long metricTimeStamp) {
        String logMessage = String.format(
            "ID000057-A : Agent upload has missed expected rollup time window. MachineID: %d, NodeID: %d, uploaded minute %tT, skipped",
                machineId, nodeId, new Date(metricTimeStamp));
        repetitiveMessageLogger.warn(Markers.PUBLISH_METRICS, logMessage);
        logger.fine(logMessage);
    }

    private static void logLatePacketDetectedAfterQueuing(long nodeId, long metricTimeStamp) {
        String logMessage = String.format(
                "ID000057 : Agent upload has missed expected rollup time window. NodeID: %d, uploaded minute %tT, skipped", 
                        nodeId, new Date(metricTimeStamp));
                repetitiveMessageLogger.warn(Markers.PUBLISH_METRICS, logMessage);
                logger.fine(logMessage);
    }

    /**
     * Logs the minute, node, agent type and app-agent flag that the tracker turned down.
     */
    private void skippedDuplicatePacket(MetricPacket packet, int tsMin, boolean appAgentRequest) {
        repetitiveMessageLogger.warn(Markers.PUBLISH_METRICS, "ID000058: Skipped duplicate packet for tsMin " + tsMin + ", nodeId " + packet.getNodeId() +
                ", agentType " + packet.getAgentType() + ", appAgentRequest " + appAgentRequest);       
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    @PermitAll
    public void reset() {
        // Once the tracker is cleared, packets it has already seen can be accepted again.
        duplicatePacketTracker.reset();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public MetricCollection publishMetrics(MetricPacket packet, ILogger logger) {       
        // The late check uses the raw packet timestamp, before the one-minute shift applied to old
        // agents in publishMetricsWithResult.
        long timestamp = packet.getTimestamp();
        long currentTime = ClockUtils.getCurrentTime();
        
        // Check for late packet
        if (isRequestTimestampMissingRollupWindow(currentTime, timestamp)) {
            logLatePacketDetectedAfterQueuing(packet.getNodeId(), timestamp);
            return null;
        }
        
        // checking for duplicate packet
        int tsMin = PerfDataUtils.milliToMin(timestamp);
        boolean appAgentRequest = SimplifiedAgentType.isAppAgent(packet.getAgentType());
        int currentMin = PerfDataUtils.milliToMin(currentTime);

        if (duplicatePacketTracker.acceptMetricPacket(tsMin, packet.getNodeId(), appAgentRequest, currentMin))
            return publishMetricsInternal(packet, logger);

        skippedDuplicatePacket(packet, tsMin, appAgentRequest);            
        return null;
    }
    
    
    /**
     * Uses >=, so a packet exactly AGENT_UPLOAD_WINDOW_MS old is already late.
     */
    public static boolean isRequestTimestampMissingRollupWindow(long currentTime, long metricTimestamp) {
        return currentTime >= metricTimestamp + AGENT_UPLOAD_WINDOW_MS;
    }

    /**
     * Returns the written collection, or null if conversion yields nothing or a ServerException is
     * thrown. Nothing is passed to the writer in either failure case.
     */
    private MetricCollection publishMetricsInternal(MetricPacket packet, ILogger logger) {
        try {
            // Convert to the internal data structure
            MetricCollection mc = publishMetricsWithResult(packet, logger);
            if (null == mc) {
                logger.warn("Metric Receiver Bean failed to publish string metrics");
                return null;
            }
            
            // Hand over to the metric writer
            if (logger.isTraceEnabled()) {
                logger.trace("Raw metric packet was converted to internal structure, adding to queue.  Node: " + mc.getNodeId() + " Metric Collection: " + mc );
            }
            
            // Reached only after a non-null conversion, so the writer never gets a partial or
            // rejected packet.
            metricWriter.addMetricMinute(mc);

            if (logger.isDebugEnabled()) {
                // Measured from the packet's own start time, so it covers everything before this
                // bean too.
                long totalUploadTime = System.currentTimeMillis() - packet.getStartTime();
                logger.debug("total time to upload metrics: "
                        + "NodeId: " + mc.getNodeId() + " time: " + totalUploadTime);
            }
            return mc;
        } catch (ServerException e) {
            repetitiveMessageLogger.warn(Markers.PUBLISH_METRICS_APP_MISMATCH,
                    "ID000109 Metric Receiver Bean failed to publish metrics",
                    e);
            return null;
        }
    }
    
    /**
     * Forgets everything both caches hold for the node, so the next upload from it does no zero
     * fill. fillZeroForMetrics calls this on an application mismatch.
     */
    public static void removeFromZeroCache(Long nodeId) {
        appAgentMetricsUploadedCache.remove(nodeId);
        machineAgentMetricsUploadedCache.remove(nodeId);
    }
    
    /**
     * Null or empty input is a no-op; otherwise the given ids are removed from both caches.
     */
    public static void removeFromMetricStateCaches(Set<Long> metricIds) {
        if(metricIds == null || metricIds.isEmpty()) {
        	return ;
        }
        appAgentMetricsUploadedCache.removeFromMetricStateCaches(metricIds);
        machineAgentMetricsUploadedCache.removeFromMetricStateCaches(metricIds);
        
    }
    
	/**
     * Converts an external metric packet into the internal structure as well as runs validation
     */
    private MetricCollection publishMetricsWithResult(MetricPacket packet, ILogger logger) throws ServerException {
        
        long startTime = System.currentTimeMillis();
        long timeStamp = packet.getTimestamp();
        // verifySanity rejects a missing node or one without a tier, and the next check rejects a
        // node with no application. Both cases return null, which publishMetricsInternal treats as
        // failure.
        NodeProto.Node node = metadataCache.getNodeById(packet.getNodeId());
        boolean valid = verifySanity(node, logger);
        if (!valid) {
            logger.warn( "ID000104 Failed to process upload for node:" + packet.getNodeId() + ")");
            return null;
        }
        if (metadataCache.getApplicationForNode(node.getId()) == null) {
            logger.warn("node["+node.getId()+"] has no application associated");
            return null;
        }
        AgentType agentType = packet.getAgentType();
        // Copied into a new HashSet, so the removals in addItemsToMC do not change the set the
        // cache returned.
        Set<Long> metricsUploadedByAgentLastTime = new HashSet<Long>(getMetricsUploadedByAgentLastTime(packet.getNodeId(), agentType));
        if (logger.isTraceEnabled()) {
            logger.trace("Agent of type: " + agentType.name() + "  uploaded metrics but we are filling in any extra ones that were optimized away as zero values.  " +
                     "  All metrics that we think belong to this node are: " + metricsUploadedByAgentLastTime);
        }
        
        // For an agent with major version below 3, the collection minute is moved back 60000 ms. A
        // packet stamped 10:05 is stored as 10:04.
        if (node.hasAgent()) {
            AgentProto.Agent agent = metadataCache.getAgentForNode(node);
            if (null != agent && agent.getVersion().getMajor() < 3) {
                if (logger.isTraceEnabled()) {
                    logger.trace("older agent (id: " + packet.getNodeId() + ") reporting...adjusting time one min back");
                }
                // agents with major version below 3 lag a minute behind, adjust
                long timeOffset = PerfDataUtils.minToMilli(1);
                timeStamp -= timeOffset;
            }
        }
        
        long tmpTime = System.currentTimeMillis();

        // Cache a few of these for logging
        long instanceId = packet.getNodeId();
           
        long appId = node.getApplication();
        long accountId = node.getAccount();
        
        // The collection takes its node, tier, application and account from node metadata, not
        // from the packet.
        MetricCollection mc = new MetricCollection(node.getId(), node.getTier(), appId, accountId, timeStamp, agentType);

        Set<Long> invalidMetrics = new HashSet<Long>();
        
        // Afterwards the set holds only ids from the previous upload that this packet did not
        // supply as kept items. These are what fillZeroForMetrics completes.
        addItemsToMC(packet.getMetrics(), mc, agentType, metricsUploadedByAgentLastTime, invalidMetrics);
        
        if (logger.isTraceEnabled()) {
            logger.trace("Agent uploaded metrics but some metrics are missing, assuming they are zero: " + metricsUploadedByAgentLastTime);       
        }                      

        // Ids with no metadata, from either step, end up in invalidMetrics and are only logged at
        // debug level.
        fillZeroForMetrics(logger, mc, metricsUploadedByAgentLastTime, invalidMetrics);
        if (!invalidMetrics.isEmpty()) {
            repetitiveMessageLogger.debug(Markers.PUBLISH_METRICS, "Skipped metric ids (" + invalidMetrics + "), nodeId:" + mc.getNodeId() + ", appId: " + mc.getApplicationId());
        }
        
        if (logger.isDebugEnabled()) {
            long convertTime = System.currentTimeMillis() - tmpTime;
            long totalReceiveTime = System.currentTimeMillis() - startTime;
            logger.debug("Metric Receiver Bean converting metric name to ID: instanceId: " + instanceId + " time: " + convertTime);
            logger.debug("Metric Receiver Bean converting packet to structure: instanceId: " + instanceId + " time: " + totalReceiveTime);                
        }

        return mc;
    }
    
    private void fillZeroForMetrics(ILogger logger, MetricCollection mc,
			Set<Long> metricsUploadedByAgentLastTime, Set<Long> invalidMetrics) {
		// Nothing to fill when disabled, or when the node had no earlier upload recorded for this
		// agent class.
		if (DISABLE_ZERO_FILL || metricsUploadedByAgentLastTime.isEmpty()) {
            return;
        }
          
        ArrayList<Long> metricIds = new ArrayList<Long>(metricsUploadedByAgentLastTime);
        // The lookup result is read by position, so protos.get(x) must match metricIds.get(x). A
        // null entry means unknown metadata, and that id is recorded as invalid.
        List<MetricProto.Metric> protos = metadataCache.getMetricsByIds(metricIds);

        for (int x = 0; x < metricIds.size(); x++)
        {
            MetricProto.Metric metric = protos.get(x);
            Long newId = metricIds.get(x);
            if (metric == null) {
                invalidMetrics.add(newId);
                continue;
            }
            //Check if metrics belong to same application
            long appId = metric.getApplicationId();
            // On a mismatch, both caches are cleared for the node and a warning is logged; the
            // loop then goes on with this metric.
            if (appId != mc.getApplicationId()) {
                removeFromZeroCache(mc.getNodeId());
                logger.warn("Metric (" + newId + ") cached for upload belongs to different application than the node (" +
                            mc.getNodeId() + ") ...clearing cache to avoid this on next upload");                    
            }
            
            // Get the hole handling type for this metric and then add a default item based on that type                
            MetricHoleHandlingType holeType = MetricHoleHandlingType.valueOf(metric.getHoleHandlingType());
            boolean skipHoleHandling = false;
            RawMetricValue val = new RawMetricValue();
            
            switch(holeType) {
                case REGULAR_COUNTER:
                    if(logger.isTraceEnabled()) {
                        logger.trace("Adding missing metric: " + newId + " with count value ZERO");
                    }
                    // Example: a regular counter absent this minute is written with count 0.
                    val.setCount(0);
                    break;
                    
                case RATE_COUNTER:
                    // In the case where the metric has disappeared and we are calculating per minute counts, we will actually add a default value of 1
                    if(logger.isTraceEnabled()) {
                        logger.trace("Adding missing metric: " + newId + " with count value ONE");
                    }                        
                    // A missing rate counter is written with count 1, not 0.
                    val.setCount(1);
                    break;
                
                case NO_ZEROFILL_COUNTER:
                    // Metrics of this type get no default item at all.
                    skipHoleHandling = true;
                    break;
                
                default:
                    throw new IllegalArgumentException("Hole Fill Type is not supported: " + holeType);
            }

            if (!skipHoleHandling) {
                // The item carries the id narrowed to int and the metadata's time, cluster and
                // hole-handling rollup types.
                MetricItem item = new MetricItem(newId.intValue(), val, MetricTimeRollupType.valueOf(metric.getTimeRollupType()), 
                                                 MetricClusterRollupType.valueOf(metric.getClusterRollupType()), 
                                                 MetricHoleHandlingType.valueOf(metric.getHoleHandlingType()));
                mc.addItem(item);
            }
        }
	}
	
	private void addItemsToMC(List<MetricPacketItem> items, MetricCollection mc, AgentType agentType, Set<Long> metricsUploadedByAgentLastTime, Set<Long> invalidMetrics) throws ServerException {
		// Ids are gathered in packet order so that one batch lookup serves every item, and index
		// walks both lists together.
		List<Long> metricIds = new ArrayList<Long>(items.size());
        for (MetricPacketItem packetItem : items) {
            long metricId = packetItem.getMetricDesc().getId();
            metricIds.add(metricId);
        }

        List<MetricProto.Metric> metricList = metadataCache.getMetricsByIds(metricIds);

        int index = 0;

        for (MetricPacketItem packetItem : items) {
        	long metId = metricIds.get(index);
        	MetricProto.Metric metric = metricList.get(index);
        	index++;
            if (metric == null) {
                invalidMetrics.add(metId);
                continue;
            }
            long appId = metric.getApplicationId();
            // A metric from another application aborts the whole packet with
            // IllegalOperationException. The message adds the machine's name and id when that
            // lookup finds one.
            if (appId != mc.getApplicationId()) {
                NodeProto.Node node = metadataCache.getNodeById(mc.getNodeId());
                MachineInstanceProto.MachineInstance mi = metadataCache.getMachineById(node.getId());
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("Metric ("); 
                stringBuilder.append(metId); 
                stringBuilder.append(" with application ");
                stringBuilder.append(appId);
                stringBuilder.append(") belongs to different application than the node [(nodeId:");                
                stringBuilder.append(mc.getNodeId());
                stringBuilder.append(") AgentType: ");
                stringBuilder.append(agentType);
                stringBuilder.append(", App:");                
                stringBuilder.append(node.getApplication());
                stringBuilder.append("]");

                if (mi != null) {
                    stringBuilder.append(" while app[");
                    stringBuilder.append(mc.getApplicationId());
                    stringBuilder.append("] doing the uploading");
                    stringBuilder.append(" from Machine [ ");
                    stringBuilder.append("Name: "+mi.getName());
                    stringBuilder.append(", ID : "+mi.getId());
                    stringBuilder.append(" ]");
                }
                throw new IllegalOperationException(stringBuilder.toString());                	

            }
            // Reported values are copied as they are; the id is cast to int, like the filled
            // items.
            MetricItem item = new MetricItem((int) metId, packetItem.getValue(), MetricTimeRollupType.valueOf(metric.getTimeRollupType()), 
            								 MetricClusterRollupType.valueOf(metric.getClusterRollupType()), 
                                             MetricHoleHandlingType.valueOf(metric.getHoleHandlingType()));
            // An item is dropped only if it is zero-valued and the skip-zerofill-reset flag is on.
            // A dropped id stays in the fill set. For a regular counter with count 0,
            // fillZeroForMetrics then adds count 0 again. For a rate counter with sum 0, it adds
            // count 1. Kept items are recorded in the cache and removed from the set.
            if (!(isZeroValuedMetricDataItem(item) && ControllerFlags.getInstance().isSkipZerofillResetForZeroValuedData())) {
                mc.addItem(item);
                addMetricsToZeroFillCache(agentType, metId, mc.getNodeId());
                metricsUploadedByAgentLastTime.remove(metId);
            }

        }
	}

	/**
	 * A regular counter counts as zero by its count and a rate counter by its sum. Any other hole
	 * type never counts as zero.
	 */
	private boolean isZeroValuedMetricDataItem(MetricItem item) {
		switch(item.getHoleHandlingType()) {
			case REGULAR_COUNTER:
				return 0 == item.getValue().getCount();
			case RATE_COUNTER:
				return 0 == item.getValue().getSum();
			default:
				return false;
		}
	}

	@Override
	public Set<Long> getMetricsUploadedByAgentLastTime(long nodeId, AgentType agentType){
		// Returns the cache's set for the node; publishMetricsWithResult copies it before changing
		// anything.
		return getZeroFillInMetricCache(agentType).getMetricIDs(nodeId);
	}

	@Override
	public void addMetricsUploadedByAgentLastTime(long nodeId, Set<Long> metricIds, AgentType agentType) {
	    // Liveness and purger tracking run before the zerofill check, so they happen even when the
	    // cache is not updated.
	    entityLivenessTracker.touch(nodeId, metricIds);
	    purgerMetricIdentificationTracker.trackMetricUsageByIds(metricIds);
	    
		// A separate switch from the disable.zero.fill property. When it is on, reported ids are
		// not added to the cache at all.
		if ( configManager.isZerofillDisabled() )
		{
			if( logger.isLoggable(Level.FINE) )
					logger.log(Level.FINE, "DIS0006 zerofill cache won't be updated as zerofill is disabled");
			return;
		}

		if( logger.isLoggable(Level.FINE) )
			logger.log(Level.FINE, "DIS0006 Add reported metrics to zerofill cache for node {0}", nodeId);

		for (Long metId : metricIds) {
			addMetricsToZeroFillCache(agentType, metId, nodeId);
		}
	}
	
    @Override
    public void reportInternalDiagnosticMetrics() {
        // Both caches report their own diagnostic metrics.
        appAgentMetricsUploadedCache.reportMetrics();
        machineAgentMetricsUploadedCache.reportMetrics();
    }

    private void addMetricsToZeroFillCache(AgentType agentType, Long metId,
			long nodeId) {
		ZeroFillInMetricCache zeroFillInMetricCache = getZeroFillInMetricCache(agentType);
		zeroFillInMetricCache.addMetric(nodeId, metId);
	}
    
    private ZeroFillInMetricCache getZeroFillInMetricCache(AgentType agentType) {
		// Only the APP_AGENT simplified type uses the app-agent cache; every other agent type
		// shares the machine-agent cache.
		if (SimplifiedAgentType.getSimplifiedAgentType(agentType) == SimplifiedAgentType.APP_AGENT)
			return appAgentMetricsUploadedCache;
		else
			return machineAgentMetricsUploadedCache;
	}

	/**
     * Verifies that the node objects were pulled out properly.  If any fatal data is missing return false,
     * otherwise true.
     * 
     * @return True if safe to continue, false if should skip
     */
    private boolean verifySanity(final NodeProto.Node node, ILogger logger) {

    	// Either failure is logged at error level, and the caller then skips the upload with a
    	// warning.
    	if (null == node) {
            logger.error("Error receiving metrics (node not properly modeled yet):");
            return false;
        }

        if (!node.hasTier()) {
            logger.error("Error receiving metrics (node not properly modeled yet): " + "Could not find component for node: " +  node.getId());
            return false;
        }

    	return true;
    }
}
