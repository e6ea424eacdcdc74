/*
 * Builds the expression tree that derives a backend name from one naming config. Every tree starts
 * from a leaf that reads the config's identifying property. map picks the config's subtype and
 * wraps that leaf in operators: none for the entire property, a getter chain, a regex capture then
 * a merge, or a split by first, last or selected segments then a merge. Segment and group indexes
 * arrive as comma-separated text and are parsed by ListToStringMapper.
 */
package com.appdynamics.platform.services.configuration.impl.business.mappers.agent;

import appdynamics.pb.Instrumentation.EntityCollector;
import appdynamics.pb.Instrumentation.ExpressionNode;
import appdynamics.pb.Instrumentation.Operator.Getter;
import appdynamics.pb.Instrumentation.Operator.Merge;
import appdynamics.pb.Instrumentation.Operator.RegexCapture;
import appdynamics.pb.Instrumentation.Operator.Split;
import appdynamics.pb.Instrumentation.Segments;

import com.appdynamics.platform.services.configuration.impl.business.mappers.ListToStringMapper;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.backend.EdgeSegmentsEntity;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.backend.EntirePropertyEntity;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.backend.GetterChainEntity;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.backend.NamingConfigEntity;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.backend.RegexEntity;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.backend.SelectedSegmentsEntity;

import java.util.List;

class NamingConfigEntityToExpressionTreeMapper {

    static ExpressionNode map(NamingConfigEntity namingConfigEntity) {
        // The base leaf is built once and passed down, so each subtype mapper only adds the
        // operators above it.
        ExpressionNode baseNode = createIdentifyingPropertyNode(namingConfigEntity.getPropertyToExtract());

        // Checks run in order and the first matching subtype wins, so a subclass of one of these
        // types takes that type's branch.
        if (namingConfigEntity instanceof EntirePropertyEntity) {
            return baseNode;
        } else if (namingConfigEntity instanceof EdgeSegmentsEntity) {
            return map((EdgeSegmentsEntity) namingConfigEntity, baseNode);
        } else if (namingConfigEntity instanceof GetterChainEntity) {
            return map((GetterChainEntity) namingConfigEntity, baseNode);
        } else if (namingConfigEntity instanceof RegexEntity) {
            return map((RegexEntity) namingConfigEntity, baseNode);
        } else if (namingConfigEntity instanceof SelectedSegmentsEntity) {
            return map((SelectedSegmentsEntity) namingConfigEntity, baseNode);
        }

        // Any other subtype is rejected here, while a null config has already failed with
        // NullPointerException when its property was read.
        throw new IllegalArgumentException("Invalid NamingConfigEntity: " + namingConfigEntity.toString());
    }

    /**
     * Selected segments: split the property by the split delimiter, keep the listed segment
     * indexes and merge them with the merge delimiter. For segments "0,2", split "/" and merge
     * ".", the tree is MERGE(".", SPLIT("/", SELECTED[0, 2], ENTITY)). An empty segments string
     * gives an empty selection.
     */
    private static ExpressionNode map(SelectedSegmentsEntity selectedSegmentsEntity,
                                      ExpressionNode baseNode) {
        List<Integer> splitCustomNSegmentsGroups = ListToStringMapper.map(selectedSegmentsEntity.getSegments());
        Segments segmentsNode = Segments.newBuilder()
                .setType(Segments.Type.SELECTED)
                .addAllSelectedSegments(splitCustomNSegmentsGroups)
                .build();

        return getSegmentsExpressionNode(baseNode,
                                         segmentsNode,
                                         selectedSegmentsEntity.getMergeDelimiter(),
                                         selectedSegmentsEntity.getSplitDelimiter());

    }

    /**
     * Regex: capture the listed groups from the property value and merge them. With groups "1,3"
     * and merge "-", the tree is MERGE("-", REGEXCAPTURE(regex, [1, 3], ENTITY)), and non-numeric
     * group text throws NumberFormatException.
     */
    private static ExpressionNode map(RegexEntity regexEntity, ExpressionNode baseNode) {
        List<Integer> splitRegexGroups = ListToStringMapper.map(regexEntity.getGroups());
        RegexCapture regexCaptureNode = RegexCapture.newBuilder()
                .setInput(baseNode)
                .setRegex(regexEntity.getRegex())
                .addAllRegexGroups(splitRegexGroups)
                .build();
        ExpressionNode capturedRegexValues = ExpressionNode.newBuilder()
                .setType(ExpressionNode.Type.REGEXCAPTURE)
                .setRegexCaptureOp(regexCaptureNode)
                .build();

        Merge mergeOperator = Merge.newBuilder()
                .setDelimiter(regexEntity.getMergeDelimiter())
                .setInputArray(capturedRegexValues)
                .build();

        return ExpressionNode.newBuilder()
                .setType(ExpressionNode.Type.MERGE)
                .setMergeOp(mergeOperator)
                .build();
    }

    /**
     * Getter chain: the chain text goes as one field string on a GETTER node whose base is the
     * property leaf, and it is not split here.
     */
    private static ExpressionNode map(GetterChainEntity getterChainEntity, ExpressionNode baseNode) {
        Getter getterOperator = Getter.newBuilder()
                .setBase(baseNode)
                .setField(getterChainEntity.getGetterChain())
                .build();
        return ExpressionNode.newBuilder()
                .setType(ExpressionNode.Type.GETTER)
                .setGetterOp(getterOperator)
                .build();
    }

    /**
     * Edge segments: split the property, keep a count of segments from one end, then merge. Any
     * edge value other than FIRST, null included, becomes LAST. With FIRST, count 2, split "/" and
     * merge "/", the tree is MERGE("/", SPLIT("/", FIRST 2, ENTITY)).
     */
    private static ExpressionNode map(EdgeSegmentsEntity edgeSegmentsEntity,
                                      ExpressionNode baseNode) {
        Segments segmentsNode = Segments.newBuilder()
                .setType(edgeSegmentsEntity.getEdgeSegment() == EdgeSegmentsEntity.EdgeSegment.FIRST ? Segments.Type.FIRST : Segments.Type.LAST)
                .setNumSegments(edgeSegmentsEntity.getNumberOfSegments())
                .build();

        return getSegmentsExpressionNode(baseNode,
                                         segmentsNode,
                                         edgeSegmentsEntity.getMergeDelimiter(),
                                         edgeSegmentsEntity.getSplitDelimiter());

    }

    /**
     * Shared by both segment mappers, this wraps the base leaf in a SPLIT node and that node in a
     * MERGE node, so MERGE is the returned root.
     */
    private static ExpressionNode getSegmentsExpressionNode(ExpressionNode baseNode,
                                                            Segments segmentsNode,
                                                            String mergeDelimiter,
                                                            String splitDelimiter) {
        Split splitOperator = Split.newBuilder()
                .setInput(baseNode)
                .setDelimiter(splitDelimiter)
                .setSegments(segmentsNode)
                .build();
        ExpressionNode splitNode = ExpressionNode.newBuilder()
                .setType(ExpressionNode.Type.SPLIT)
                .setSplitOp(splitOperator)
                .build();

        Merge mergeOperator = Merge.newBuilder()
                .setDelimiter(mergeDelimiter)
                .setInputArray(splitNode)
                .build();

        return ExpressionNode.newBuilder()
                .setType(ExpressionNode.Type.MERGE)
                .setMergeOp(mergeOperator)
                .build();
    }

    /**
     * Leaf node naming the identifying property to read, which is the input of every tree built in
     * this class.
     */
    private static ExpressionNode createIdentifyingPropertyNode(String name) {
        return ExpressionNode.newBuilder()
                .setType(ExpressionNode.Type.ENTITY)
                .setEntityValue(EntityCollector.newBuilder()
                                    .setType(EntityCollector.Type.IDENTIFYING_PROPERTY)
                                    .setPropertyName(name)
                                    .build())
                .build();
    }
}
