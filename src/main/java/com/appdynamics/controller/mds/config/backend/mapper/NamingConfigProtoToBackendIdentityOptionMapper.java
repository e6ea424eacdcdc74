/*
 * Converts a protobuf naming expression into a backend identity option, which names a property and
 * carries naming option and naming action name/value pairs. The node type picks the form. ENTITY
 * uses the whole property. GETTER records a getter chain. MERGE must wrap either a split, giving
 * selected or first/last segments, or a regex capture, giving regex groups. Every form ends in the
 * same builder, which marks the option enabled, and every form turns on its single naming option
 * with the value held in the constant. Unsupported shapes throw IllegalArgumentException, which
 * aborts the enclosing backend config conversion.
 */
package com.appdynamics.controller.mds.config.backend.mapper;

import appdynamics.pb.Instrumentation;

import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendIdentityOption;

import java.util.List;
import java.util.stream.Collectors;

public class NamingConfigProtoToBackendIdentityOptionMapper {

    /**
     * Value given to the single naming option flag that each form sets, for example use-regexp.
     */
    private static final String DEFAULT_VALUE_FOR_NAMING_OPTION = "true";

    private NamingConfigProtoToBackendIdentityOptionMapper() {
    }

    public static BackendIdentityOption map(Instrumentation.ExpressionNode namingConfig) {
        return mapToSpecificType(namingConfig);
    }

    private static BackendIdentityOption mapToSpecificType(Instrumentation.ExpressionNode namingConfig) {
        // Only these three node types are accepted; any other type throws with the node's text in
        // the message.
        switch (namingConfig.getType()) {
            case ENTITY:
                return createBackendIdentityOptionEntireProperty(namingConfig);
            case MERGE:
                return createBackendIdentityOptionRegexOrSelectedSegmentsOrEdgeSegments(namingConfig);
            case GETTER:
                return createBackendIdentityOptionGetterChain(namingConfig);
            default:
                throw new IllegalArgumentException("Invalid Naming Config given: " + namingConfig.toString());
        }
    }

    /**
     * The property name comes from the getter's base node, and the getter's field string is stored
     * unchanged as the getter-chain action.
     */
    private static BackendIdentityOption createBackendIdentityOptionGetterChain(Instrumentation.ExpressionNode namingConfig) {
        Instrumentation.Operator.Getter getterOperator = namingConfig.getGetterOp();
        Instrumentation.ExpressionNode baseNode = getterOperator.getBase();
        NameValuePair[] namingOptions = new NameValuePair[]{createNameValuePair("use-getter-chain", DEFAULT_VALUE_FOR_NAMING_OPTION)};
        NameValuePair[] namingActions = new NameValuePair[]{createNameValuePair("getter-chain", getterOperator.getField())};
        return createBackendIdentityOption(baseNode.getEntityValue().getPropertyName(), namingOptions, namingActions);
    }

    /**
     * The merge delimiter comes from the enclosing merge operator, while the split delimiter comes
     * from the split itself, so both end up as separate actions.
     */
    private static BackendIdentityOption createBackendIdentityOptionSelectedSegmentsOrEdgeSegments(Instrumentation.Operator.Split splitOperator, String mergeDelimiter) {
        final Instrumentation.ExpressionNode baseNode = splitOperator.getInput();
        final Instrumentation.Segments segmentsNode = splitOperator.getSegments();
        // SELECTED gives explicit segment numbers, while FIRST and LAST give a count plus
        // segment-type first-n or last-n. For example, FIRST with a count of 2, split "/" and
        // merge "." produces the actions segment-type=first-n, segment-count=2, split-delimiter=/,
        // merge-delimiter=.
        if (segmentsNode.getType().equals(Instrumentation.Segments.Type.SELECTED)) {
            List<Integer> splitCustomNSegmentsGroups = segmentsNode.getSelectedSegmentsList();
            return createBackendIdentityOptionSelectedSegments(baseNode, splitCustomNSegmentsGroups, splitOperator.getDelimiter(), mergeDelimiter);
        } else if (segmentsNode.getType().equals(Instrumentation.Segments.Type.FIRST)) {
            return createBackendIdentityOptionEdgeSegments(baseNode, segmentsNode.getNumSegments(), splitOperator.getDelimiter(), mergeDelimiter, "first-n");
        } else if (segmentsNode.getType().equals(Instrumentation.Segments.Type.LAST)) {
            return createBackendIdentityOptionEdgeSegments(baseNode, segmentsNode.getNumSegments(), splitOperator.getDelimiter(), mergeDelimiter, "last-n");
        } else {
            throw new IllegalArgumentException("Invalid Naming Config given of type: " + baseNode.getType());
        }
    }

    private static BackendIdentityOption createBackendIdentityOptionRegex(Instrumentation.Operator.RegexCapture regexCaptureNode, String mergeDelimiter) {
        final Instrumentation.ExpressionNode baseNode = regexCaptureNode.getInput();
        // Group numbers are joined with commas, so groups 1 and 3 become "1,3".
        List<Integer> splitRegexGroups = regexCaptureNode.getRegexGroupsList();
        NameValuePair[] namingOptions = new NameValuePair[]{createNameValuePair("use-regexp", DEFAULT_VALUE_FOR_NAMING_OPTION)};
        NameValuePair[] namingActions = new NameValuePair[]{createNameValuePair("regexp", regexCaptureNode.getRegex()),
                createNameValuePair("regexp-groups", mergeListToString(splitRegexGroups)),
                createNameValuePair("merge-delimiter", mergeDelimiter)};
        return createBackendIdentityOption(baseNode.getEntityValue().getPropertyName(), namingOptions, namingActions);
    }

    private static BackendIdentityOption createBackendIdentityOptionSelectedSegments(Instrumentation.ExpressionNode baseNode, List<Integer> splitCustomNSegmentsGroups,
                                                                                     String splitDelimiter, String mergeDelimiter) {
        NameValuePair[] namingOptions = new NameValuePair[]{createNameValuePair("use-segments", DEFAULT_VALUE_FOR_NAMING_OPTION)};
        // segment-type is fixed to custom here, and the chosen segment numbers are joined with
        // commas, so 2, 4 and 5 become "2,4,5".
        NameValuePair[] namingActions = new NameValuePair[]{createNameValuePair("segment-type", "custom"),
                createNameValuePair("segment-numbers", mergeListToString(splitCustomNSegmentsGroups)),
                createNameValuePair("split-delimiter", splitDelimiter),
                createNameValuePair("merge-delimiter", mergeDelimiter)};
        return createBackendIdentityOption(baseNode.getEntityValue().getPropertyName(), namingOptions, namingActions);
    }

    private static BackendIdentityOption createBackendIdentityOptionEdgeSegments(Instrumentation.ExpressionNode baseNode, int numSegments,
                                                                                 String splitDelimiter, String mergeDelimiter, String namingOptionSegment) {
        NameValuePair[] namingOptions = new NameValuePair[]{createNameValuePair("use-segments", DEFAULT_VALUE_FOR_NAMING_OPTION)};
        NameValuePair[] namingActions = new NameValuePair[]{createNameValuePair("segment-type", namingOptionSegment),
                createNameValuePair("segment-count", String.valueOf(numSegments)),
                createNameValuePair("split-delimiter", splitDelimiter),
                createNameValuePair("merge-delimiter", mergeDelimiter)};
        return createBackendIdentityOption(baseNode.getEntityValue().getPropertyName(), namingOptions, namingActions);
    }

    private static BackendIdentityOption createBackendIdentityOptionRegexOrSelectedSegmentsOrEdgeSegments(Instrumentation.ExpressionNode namingConfig) {
        Instrumentation.Operator.Merge mergeOperator = namingConfig.getMergeOp();
        // A MERGE node is only valid if it has an input array holding a split or a regex capture;
        // split is checked first. Every other shape falls through to the throw below.
        if (mergeOperator.hasInputArray()) {
            Instrumentation.ExpressionNode inputArray = mergeOperator.getInputArray();
            if (inputArray.hasSplitOp()) {
                Instrumentation.Operator.Split splitOperator = inputArray.getSplitOp();
                return createBackendIdentityOptionSelectedSegmentsOrEdgeSegments(splitOperator, mergeOperator.getDelimiter());
            } else if (inputArray.hasRegexCaptureOp()) {
                Instrumentation.Operator.RegexCapture regexCaptureNode = inputArray.getRegexCaptureOp();
                return createBackendIdentityOptionRegex(regexCaptureNode, mergeOperator.getDelimiter());
            }
        }
        throw new IllegalArgumentException("Invalid Naming Config given of type: " + namingConfig.getType());
    }
    private static BackendIdentityOption createBackendIdentityOptionEntireProperty(Instrumentation.ExpressionNode namingConfig) {
        NameValuePair[] namingOptions = new NameValuePair[]{createNameValuePair("use-entire-string", DEFAULT_VALUE_FOR_NAMING_OPTION)};
        // The whole string is used, so there are no naming actions, only the use-entire-string
        // option.
        NameValuePair[] namingActions = NameValuePair.EMPTY_NAME_VALUE_PAIR_ARRAY;
        return createBackendIdentityOption(namingConfig.getEntityValue().getPropertyName(), namingOptions, namingActions);
    }

    /**
     * Shared builder for every form, and the only place where the option is marked enabled.
     */
    private static BackendIdentityOption createBackendIdentityOption(String name, NameValuePair[] namingOptions, NameValuePair[] namingActions) {
        BackendIdentityOption backendIdentityOption = new BackendIdentityOption();
        backendIdentityOption.setName(name);
        backendIdentityOption.setNamingOptions(namingOptions);
        backendIdentityOption.setNamingActions(namingActions);
        backendIdentityOption.setEnabled(true);
        return backendIdentityOption;
    }

    private static NameValuePair createNameValuePair(String name, String value) {
        return new NameValuePair(name, value);
    }

    private static String mergeListToString(List<Integer> integers) {
        // Joins the integers in list order with a comma and no spaces.
        return integers.stream().map(String::valueOf).collect(Collectors.joining(","));
    }

}
