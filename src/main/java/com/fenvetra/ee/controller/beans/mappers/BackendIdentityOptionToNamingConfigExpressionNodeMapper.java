/*
 * Builds the naming expression tree for one enabled backend identity option, choosing the tree's
 * shape from the first "use-*" entry among its naming options. Naming options other than that
 * selector are gathered into a map and passed, with the option's naming actions, to one of four
 * builders: whole property, segments (split then merge), getter chain, or regex capture then
 * merge. Every tree starts from an entity node that reads the identifying property named by the
 * option. Validation failures inside the builders surface as IllegalArgumentException, and map
 * rewraps them with the option's name and id.
 */
package com.fenvetra.ee.controller.beans.mappers;

import appdynamics.pb.Instrumentation;

import com.appdynamics.platform.services.configuration.impl.business.mappers.ListToStringMapper;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendIdentityOption;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class BackendIdentityOptionToNamingConfigExpressionNodeMapper {

    /**
     * Precondition: the option must be enabled; the backend config mapper filters out disabled
     * ones before calling. If no selector is found, the loop finishes and reaches the final throw.
     * That throw and the disabled-option throw sit outside the try, so they are not rewrapped.
     */
    static Instrumentation.ExpressionNode map(BackendIdentityOption identityOption) {
        if (!identityOption.isEnabled()) {
            throw new IllegalArgumentException("Failed to convert BackendIdentityOption to ExpressionNode, Disabled naming options. - IdentityOption Name: " + identityOption.getName() + ", IdentityOption Id: " + identityOption.getId());
        }

        Map<String, String> namingOptionsMap = new HashMap<>();

        try {
            // Options before the first "use-*" option are collected; that option decides the node type.
            for (int i = 0; i < identityOption.getNamingOptions().length; i++) {
                NameValuePair namingOption = identityOption.getNamingOptions()[i];
                switch (namingOption.getName()) {
                    case "use-entire-string":
                        // use-entire-string must be the only naming option of any kind, so any
                        // option before or after it fails here. Its naming actions are ignored.
                        if (identityOption.getNamingOptions().length != 1) {
                            throw new IllegalArgumentException("Invalid number of naming options for " + namingOption.getName());
                        }
                        return createNewEntirePropertyExpressionNode(identityOption.getName());
                    case "use-segments":
                        // Options after the selector are added to the same map, so the map ends up
                        // holding every option except the selector. For example, with
                        // [split-delimiter, use-segments, merge-delimiter], split-delimiter is
                        // stored during the loop at i=0 and merge-delimiter is stored here
                        // starting from index 2. If a name repeats, its last value wins.
                        fillMapWithRemainingNamingOptions(identityOption.getNamingOptions(), i + 1, namingOptionsMap);
                        return createSegmentsConfig(identityOption.getName(), identityOption.getNamingActions(), namingOptionsMap);

                    case "use-getter-chain":
                        fillMapWithRemainingNamingOptions(identityOption.getNamingOptions(), i + 1, namingOptionsMap);
                        return createGetterChainConfig(identityOption.getName(), identityOption.getNamingActions());

                    case "use-regexp":
                        fillMapWithRemainingNamingOptions(identityOption.getNamingOptions(), i + 1, namingOptionsMap);
                        return createRegexConfig(identityOption.getName(), identityOption.getNamingActions(), namingOptionsMap);

                    default:
                        // Unknown names are stored here rather than rejected; each builder decides
                        // which keys it accepts.
                        namingOptionsMap.put(namingOption.getName(), namingOption.getValue());
                }
            }
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Failed to convert BackendIdentityOption to ExpressionNode, Error detail: " + e.getMessage() + "- IdentityOption Name: " + identityOption.getName() + ", IdentityOption Id: " + identityOption.getId());
        }
        // Reached only when no naming option matched a use-* selector, which includes the case of
        // no naming options at all.
        throw new IllegalArgumentException("Failed to convert BackendIdentityOption to ExpressionNode, Invalid set of naming options. - IdentityOption Name: " + identityOption.getName() + ", IdentityOption Id: " + identityOption.getId());
    }

    /**
     * Returns the bare entity node with no split, getter or merge layer on top of it.
     */
    private static Instrumentation.ExpressionNode createNewEntirePropertyExpressionNode(String name) {
        Instrumentation.ExpressionNode baseNode = createIdentifyingPropertyNode(name);

        return baseNode;
    }

    /**
     * Shared root of every naming tree: an ENTITY node whose collector is IDENTIFYING_PROPERTY,
     * using the option's own name as the property name.
     */
    private static Instrumentation.ExpressionNode createIdentifyingPropertyNode(String name) {
        return Instrumentation.ExpressionNode.newBuilder().setType(Instrumentation.ExpressionNode.Type.ENTITY)
                .setEntityValue(Instrumentation.EntityCollector.newBuilder()
                        .setType(Instrumentation.EntityCollector.Type.IDENTIFYING_PROPERTY)
                        .setPropertyName(name).build())
                .build();
    }

    /**
     * Copies entries from index i to the end of the array. If i is past the end, as when the
     * selector is the last option, nothing is added. Names already present are overwritten.
     */
    private static void fillMapWithRemainingNamingOptions(NameValuePair[] givenNamingOptions, int i, Map<String, String> namingOptionsMap) {
        for (; i < givenNamingOptions.length; i++) {
            NameValuePair namingOption = givenNamingOptions[i];
            namingOptionsMap.put(namingOption.getName(), namingOption.getValue());
        }
    }

    /**
     * Naming actions are read first and naming options second, so a merge-delimiter or
     * split-delimiter given as a naming option replaces the one from the actions. Only
     * segment-type chooses the shape: first-n and last-n use segment-count, while custom uses
     * segment-numbers. segment-type must be present, because a switch on a null string throws
     * NullPointerException, and the caller catches only IllegalArgumentException.
     */
    private static Instrumentation.ExpressionNode createSegmentsConfig(String propertyToExtract, NameValuePair[] namingActions, Map<String, String> namingOptionsMap) {
        String segmentType = null;
        String splitDelimiter = null;
        String mergeDelimiter = null;
        Integer segmentCount = null;
        String joinedSegmentNumbers = null;

        for (NameValuePair nvp : namingActions) {
            switch (nvp.getName()) {
                case "segment-type":
                    segmentType = nvp.getValue();
                    break;
                case "segment-numbers":
                    joinedSegmentNumbers = nvp.getValue();
                    break;
                case "segment-count":
                    // segment-count is parsed as soon as it is seen, even when segment-type is
                    // custom, so a non-numeric count fails the whole conversion.
                    segmentCount = Integer.parseInt(nvp.getValue());
                    break;
                case "merge-delimiter":
                    mergeDelimiter = nvp.getValue();
                    break;
                case "split-delimiter":
                    splitDelimiter = nvp.getValue();
                    break;
                default:
                    throw new IllegalArgumentException("Invalid naming action: " + nvp.getName() + " for SegmentsConfig.");
            }
        }

        // Only the two delimiter keys are accepted as naming options. Any other leftover option,
        // such as one placed before the selector, is rejected.
        for (Map.Entry<String, String> namingOptionEntry : namingOptionsMap.entrySet()) {
            switch (namingOptionEntry.getKey()) {
                case "merge-delimiter":
                    mergeDelimiter = namingOptionEntry.getValue();
                    break;
                case "split-delimiter":
                    splitDelimiter = namingOptionEntry.getValue();
                    break;
                default:
                    throw new IllegalArgumentException("Invalid naming option: " + namingOptionEntry.getKey() + " for SegmentsConfig.");
            }
        }


        Instrumentation.ExpressionNode baseNode = createIdentifyingPropertyNode(propertyToExtract);

        switch (segmentType) {
            case "first-n":
                // segmentCount is unboxed into an int parameter, so first-n and last-n both need a
                // segment-count action.
                return createEdgeSegmentExpressionNode(baseNode, Instrumentation.Segments.Type.FIRST, mergeDelimiter, splitDelimiter, segmentCount);

            case "last-n":
                return createEdgeSegmentExpressionNode(baseNode, Instrumentation.Segments.Type.LAST, mergeDelimiter, splitDelimiter, segmentCount);

            case "custom":
                // The joined segment-numbers string is converted into the integer list that is set
                // as the selected segments.
                List<Integer> selectedSegments = ListToStringMapper.map(joinedSegmentNumbers);
                return createSelectedSegmentExpressionNode(baseNode, mergeDelimiter, splitDelimiter, selectedSegments);

            default:
                throw new IllegalArgumentException("Segment Type: " + segmentType + " in naming action was not correctly set");
        }
    }

    /**
     * Only the FIRST or LAST type and the count go into the segments message; its selected
     * segments stay empty.
     */
    private static Instrumentation.ExpressionNode createEdgeSegmentExpressionNode(Instrumentation.ExpressionNode baseNode, Instrumentation.Segments.Type segmentType, String mergeDelimiter, String splitDelimiter, int noOfSegments) {
        Instrumentation.Segments segmentsNode = Instrumentation.Segments.newBuilder().setType(segmentType).setNumSegments(noOfSegments).build();

        return getSegmentsExpressionNode(baseNode, segmentsNode, mergeDelimiter, splitDelimiter);
    }

    private static Instrumentation.ExpressionNode createSelectedSegmentExpressionNode(Instrumentation.ExpressionNode baseNode, String mergeDelimiter, String splitDelimiter, List<Integer> selectedSegments) {
        Instrumentation.Segments segmentsNode =
                Instrumentation.Segments.newBuilder().setType(Instrumentation.Segments.Type.SELECTED)
                        .addAllSelectedSegments(selectedSegments).build();

        return getSegmentsExpressionNode(baseNode, segmentsNode, mergeDelimiter, splitDelimiter);
    }

    /**
     * Builds two layers: a SPLIT node holding the base node, splitDelimiter and the segments
     * message, used as the input array of a MERGE node with mergeDelimiter. The edge and selected
     * shapes share this tree and differ only in the segments message.
     */
    private static Instrumentation.ExpressionNode getSegmentsExpressionNode(Instrumentation.ExpressionNode baseNode, Instrumentation.Segments segmentsNode, String mergeDelimiter, String splitDelimiter) {
        Instrumentation.Operator.Split splitOperator = Instrumentation.Operator.Split.newBuilder()
                .setInput(baseNode)
                .setDelimiter(splitDelimiter)
                .setSegments(segmentsNode)
                .build();

        Instrumentation.ExpressionNode splitNode = Instrumentation.ExpressionNode.newBuilder()
                .setType(Instrumentation.ExpressionNode.Type.SPLIT)
                .setSplitOp(splitOperator)
                .build();

        Instrumentation.Operator.Merge mergeOperator = Instrumentation.Operator.Merge.newBuilder()
                .setDelimiter(mergeDelimiter)
                .setInputArray(splitNode)
                .build();

        return Instrumentation.ExpressionNode.newBuilder()
                .setType(Instrumentation.ExpressionNode.Type.MERGE)
                .setMergeOp(mergeOperator)
                .build();
    }

    /**
     * Exactly one naming action is required. Only its value is read, as the getter field, and its
     * name is not checked. The result is a GETTER node over the identifying property.
     */
    private static Instrumentation.ExpressionNode createGetterChainConfig(String propertyToExtract, NameValuePair[] namingActions) {
        int numberOfArguments = namingActions.length;

        if (numberOfArguments != 1) {
            throw new IllegalArgumentException("Invalid number of arguments for getter chain should only be 1, but are: " + numberOfArguments);
        }

        String getterChainField = namingActions[0].getValue();

        Instrumentation.ExpressionNode baseNode = createIdentifyingPropertyNode(propertyToExtract);

        return createGetterChainExpressionNode(baseNode, getterChainField);
    }

    private static Instrumentation.ExpressionNode createGetterChainExpressionNode(Instrumentation.ExpressionNode baseNode, String getterChainField) {
        Instrumentation.Operator.Getter getterOperator = Instrumentation.Operator.Getter.newBuilder()
                .setBase(baseNode)
                .setField(getterChainField)
                .build();

        return Instrumentation.ExpressionNode.newBuilder().setType(Instrumentation.ExpressionNode.Type.GETTER).setGetterOp(getterOperator).build();
    }

    /**
     * As in the segments builder, a merge-delimiter naming option overrides the one from the
     * actions, and it is the only naming option accepted. regexp and regexp-groups come only from
     * the naming actions.
     */
    private static Instrumentation.ExpressionNode createRegexConfig(String propertyToExtract, NameValuePair[] namingActions, Map<String, String> namingOptionsMap) {
        String regex = null;
        String joinedRegexGroups = null;
        String mergeDelimiter = null;

        for (NameValuePair nvp : namingActions) {
            switch (nvp.getName()) {
                case "regexp":
                    regex = nvp.getValue();
                    break;
                case "regexp-groups":
                    joinedRegexGroups = nvp.getValue();
                    break;
                case "merge-delimiter":
                    mergeDelimiter = nvp.getValue();
                    break;
                default:
                    throw new IllegalArgumentException("Invalid naming action: " + nvp.getName() + " for RegexConfig.");
            }
        }

        for (Map.Entry<String, String> namingOptionEntry : namingOptionsMap.entrySet()) {
            switch (namingOptionEntry.getKey()) {
                case "merge-delimiter":
                    mergeDelimiter = namingOptionEntry.getValue();
                    break;
                default:
                    throw new IllegalArgumentException("Invalid naming option: " + namingOptionEntry.getKey() + " for RegexConfig.");
            }
        }

        Instrumentation.ExpressionNode baseNode = createIdentifyingPropertyNode(propertyToExtract);

        // The joined regexp-groups value becomes the integer group list set on the capture
        // operator.
        List<Integer> splitRegexGroups = ListToStringMapper.map(joinedRegexGroups);

        return createRegexExpressionNode(baseNode, mergeDelimiter, splitRegexGroups, regex);
    }

    /**
     * Follows the same two-layer pattern as the segments tree: a REGEXCAPTURE node over the base
     * property, carrying the regex and group numbers, becomes the input array of a MERGE node with
     * mergeDelimiter.
     */
    private static Instrumentation.ExpressionNode createRegexExpressionNode(Instrumentation.ExpressionNode baseNode, String mergeDelimiter, List<Integer> splitRegexGroups, String regex) {
        Instrumentation.Operator.RegexCapture regexCaptureNode = Instrumentation.Operator.RegexCapture.newBuilder()
                .setInput(baseNode)
                .setRegex(regex)
                .addAllRegexGroups(splitRegexGroups)
                .build();

        Instrumentation.ExpressionNode capturedRegexValues = Instrumentation.ExpressionNode.newBuilder()
                .setType(Instrumentation.ExpressionNode.Type.REGEXCAPTURE)
                .setRegexCaptureOp(regexCaptureNode)
                .build();

        Instrumentation.Operator.Merge mergeOperator = Instrumentation.Operator.Merge.newBuilder()
                .setDelimiter(mergeDelimiter)
                .setInputArray(capturedRegexValues)
                .build();

        return Instrumentation.ExpressionNode.newBuilder()
                .setType(Instrumentation.ExpressionNode.Type.MERGE)
                .setMergeOp(mergeOperator)
                .build();
    }
}
