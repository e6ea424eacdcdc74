/*
 * Converts a MetricCollection and an account proto into a ProcessedPacket. getProcessedPacket
 * builds the account, node, request context and upload metadata from the inputs.
 * getAnnotatedMetrics turns each metric item into an AnnotatedMetric, and both results go to
 * ProcessedPacketsFactory.build. Values the input does not carry are filled from the constants
 * below, and every packet is labelled as coming from an app agent.
 */
package com.appdynamics.dis.util;

import com.appdynamics.dis.Account;
import com.appdynamics.dis.RequestContext;
import com.appdynamics.dis.User;
import com.appdynamics.dis.metrics.AccountId;
import com.appdynamics.dis.metrics.AgentType;
import com.appdynamics.dis.metrics.AnnotatedMetric;
import com.appdynamics.dis.metrics.ClusterRollupType;
import com.appdynamics.dis.metrics.HoleHandlingType;
import com.appdynamics.dis.metrics.Metric;
import com.appdynamics.dis.metrics.Node;
import com.appdynamics.dis.metrics.ProcessedPacket;
import com.appdynamics.dis.metrics.RawMetric;
import com.appdynamics.dis.metrics.TimeRollupType;
import com.appdynamics.dis.metrics.UploadMetadata;
import com.appdynamics.dis.metrics.processing.ProcessedPacketsFactory;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.dto.MetricCollection;
import com.fenvetra.ee.controller.api.dto.MetricItem;

import java.util.ArrayList;
import java.util.List;

@Singleton
public class MetricDataConverter {

    /**
     * Fixed values used for the backend, node name, machine id and user id, which the converted
     * input does not supply.
     */
    public static final String DEFAULT_BACKEND = "default";
    public static final String DEFAULT_NODE_NAME = "Controller";
    public static final int DEFAULT_MACHINE_ID = 0;
    public static final int DEFAULT_USER_ID = 0;

    /**
     * Every id is narrowed with Math.toIntExact, so any id outside the int range throws
     * ArithmeticException instead of wrapping. For example, account id 3000000000L fails.
     */
    public ProcessedPacket getProcessedPacket(MetricCollection metricCollection, AccountProto.Account accountProto, String userName) {
        final Account account = Account.newBuilder()
                .setAccountKey(accountProto.getAccessKey())
                .setId(Math.toIntExact(accountProto.getId()))
                .setGlobalAccountName(accountProto.getGlobalAccountName())
                .setName(accountProto.getName())
                .build();

        // The tier id comes from the collection's application component id, and the node name is
        // always the default.
        final Node node = Node.newBuilder()
                .setName(DEFAULT_NODE_NAME)
                .setAccount(AccountId.newBuilder().setId(account.getId()))
                .setTierId(Math.toIntExact(metricCollection.getApplicationComponentId()))
                .setId(Math.toIntExact(metricCollection.getNodeId()))
                .setAppId(Math.toIntExact(metricCollection.getApplicationId()))
                .build();

        // The user is built with the default id 0 and the supplied name, and is tied to the
        // converted account id.
        final RequestContext requestContext = RequestContext.newBuilder()
                .setUser(User.newBuilder()
                        .setAccountId(account.getId())
                        .setId(DEFAULT_USER_ID)
                        .setName(userName)
                        .build())
                .setAccount(account)
                .setAccessKey(account.getAccountKey())
                .setBackendId(DEFAULT_BACKEND)
                .build();

        // The metric timestamp comes from the collection, but the receive timestamp is read from
        // the wall clock at conversion time. Converting the same collection twice therefore gives
        // different receive times.
        final UploadMetadata uploadMetadata = UploadMetadata.newBuilder()
                .setMetricTimeStamp(metricCollection.getTimestamp())
                .setReceiveTimeStamp(System.currentTimeMillis())
                .setAgentType(AgentType.APP_AGENT)
                .setNodeId(Math.toIntExact(metricCollection.getNodeId()))
                .setAccountKey(account.getAccountKey())
                .setMachineId(DEFAULT_MACHINE_ID) // TODO: Revisit this field as it is hardcoded here
                .setRequestContext(requestContext)
                .build();

        return ProcessedPacketsFactory.build(uploadMetadata, node, metricCollection.getTimestamp(), AgentType.APP_AGENT, getAnnotatedMetrics(metricCollection));
    }

    /**
     * Produces one AnnotatedMetric per MetricItem, in the order of the input list. An empty list
     * gives an empty result.
     */
    private List<AnnotatedMetric> getAnnotatedMetrics(MetricCollection metricCollection) {
        final List<MetricItem> metrics = metricCollection.getMetrics();
        final List<AnnotatedMetric> annotatedMetrics = new ArrayList<>();
        for (MetricItem metricItem : metrics) {
            // The five value fields are copied one for one from the item's value object.
            final RawMetric rawMetric = RawMetric.newBuilder()
                    .setMetricId(metricItem.getMetricId())
                    .setCount(metricItem.getValue().getCount())
                    .setCurrent(metricItem.getValue().getCurrent())
                    .setMax(metricItem.getValue().getMax())
                    .setMin(metricItem.getValue().getMin())
                    .setSum(metricItem.getValue().getSum())
                    .build();
            // The item's metric id fills both the account-wide id and the metric id. The three
            // enums are mapped by constant name, so a name missing from the target enum throws
            // IllegalArgumentException.
            final Metric metric = Metric.newBuilder()
                    .setAccountWideMetricId(metricItem.getMetricId())
                    .setApplicationId(Math.toIntExact(metricCollection.getApplicationId()))
                    .setId(metricItem.getMetricId())
                    .setHoleHandlingType(HoleHandlingType.valueOf(metricItem.getHoleHandlingType().name()))
                    .setClusterRollupType(ClusterRollupType.valueOf(metricItem.getClusterRollupType().name()))
                    .setTimeRollupType(TimeRollupType.valueOf(metricItem.getTimeRollupType().name()))
                    .build();
            // Every converted item is marked as not zero-filled.
            final AnnotatedMetric annotatedMetric = AnnotatedMetric.newBuilder()
                    .setData(rawMetric)
                    .setIsZeroFilled(false)
                    .setMetadata(metric)
                    .build();
            annotatedMetrics.add(annotatedMetric);
        }
        return annotatedMetrics;
    }
}
