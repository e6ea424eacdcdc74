/*
 * Builds a tree of grouped query results in which each level splits by one group-by term and
 * leaves carry no children. Children sit in an insertion-ordered map keyed by value, or by label
 * when the value is empty, and take their parent's id. Once the tree is built, calculateTotal
 * walks it bottom-up, folding child totals into each inner node by sum, min, max or average
 * according to the result aggregation.
 */
package com.appdynamics.ui.controllerWeb.dto.analytics.adql.response.custom.highcharts;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

@UiCodeGen
@TSCodeGen(exclude = true)
public class ADQLAggregationNode {
    //A node represent the hierarchy of branching based on group by terms
    //The leaf node contain no child
    private String id;
    private String field;
    private String label;
    private String aggregation;
    private String value;
    private Double total;
    private String parentId;
    private String resultAggregation;
    /**
     * LinkedHashMap keeps children in insertion order, which is the order getChildren and the
     * total loops see; a second child with the same key replaces the first.
     */
    private Map<String, ADQLAggregationNode> childMap = new LinkedHashMap<>();

    public ADQLAggregationNode(String field, String label, String aggregation, String value) {
        // Each node gets a fresh random id that addChild copies into its children as parentId, so
        // two builds of the same data give different ids.
        this.id = UUID.randomUUID().toString();
        this.field = field;
        this.label = label;
        this.aggregation = aggregation;
        this.value = value;
        // Starts at 0.0, so a leaf never given a total counts as zero in its parent's sum, min and
        // max.
        this.total = 0.0d;
    }

    public static ADQLAggregationNode createResultRootNode() {
        // The root has no aggregation, no value and no parentId, so isRootNode is true for it, as
        // it is for any node not yet added to a parent.
        ADQLAggregationNode rootNode = new ADQLAggregationNode("Root", "Root", null, null);
        return rootNode;
    }

    public boolean hasChild(String value) {
        return childMap.containsKey(value);
    }

    public void addChild(ADQLAggregationNode child) {
        // Key choice: the value when non-empty, else the label, else the empty string; a child
        // with value "" and label "US" is keyed "US", and hasChild and getChild must use that same
        // key.
        String childMapkey = StringUtils.isEmpty(child.value) ? child.label : child.value;
        if(childMapkey == null) {
            childMapkey = "";
        }

        child.setParentId(this.id);
        this.childMap.put(childMapkey, child);
    }

    public void calculateTotal(String resultAggregation) {
        if (this.isLeafNode())
            return;

        // Recursion descends only when some child has children of its own; when every child is a
        // leaf, their totals are used as already set.
        if (!this.isAllChildrenLeafNode()) {
            for (ADQLAggregationNode child : this.getChildren()) {
                child.calculateTotal(resultAggregation);
            }
        }

        Double total = 0.0d;
        // A null or empty aggregation name leaves this node's total at 0.0.
        if (this.childMap.isEmpty() || StringUtils.isEmpty(resultAggregation)) {
            this.setTotal(total);
            return;
        }

        // Upper-casing makes the match case-insensitive, so "avg" selects AVG; an unknown name
        // falls to default and the total becomes 0.0.
        resultAggregation = resultAggregation.toUpperCase();
        switch (resultAggregation) {
            case "COUNT":
            case "DISTINCTCOUNT":
            case "SUM":
            case "PERCENTILE":
                // Count-like aggregations and PERCENTILE all add the child totals; children with
                // totals 2, 3 and 5 give 10.
                total = calculateSum();
                break;
            case "MIN":
                total = calculateMin();
                break;
            case "MAX":
                total = calculateMax();
                break;
            case "AVG":
                total = calculateAvg();
                break;
            default:
                break;
        }

        this.setTotal(total);
    }

    private Double calculateSum() {
        Double total = 0.0d;
        for (ADQLAggregationNode child : this.getChildren()) {
            total += child.getTotal();
        }
        return total;
    }

    private Double calculateMin() {
        // Starting at positive infinity means the first child always replaces it; children 2, 3
        // and 5 give 2.
        Double total = Double.POSITIVE_INFINITY;
        for (ADQLAggregationNode child : this.getChildren()) {
            if (total > child.getTotal())
                total = child.getTotal();
        }
        return total;
    }

    private Double calculateMax() {
        Double total = Double.NEGATIVE_INFINITY;
        for (ADQLAggregationNode child : this.getChildren()) {
            if (total < child.getTotal())
                total = child.getTotal();
        }
        return total;
    }

    private Double calculateAvg() {
        Double sum = calculateSum();
        // Averages over direct children only: children 2, 3 and 5 give 10 / 3, about 3.33, however
        // many nodes lie beneath each.
        Double total = sum / this.childMap.size();
        return total;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getField() {
        return this.field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getAggregation() {
        return this.aggregation;
    }

    public void setAggregation(String aggregation) {
        this.aggregation = aggregation;
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Map<String, ADQLAggregationNode> getChildMap() {
        return childMap;
    }

    /**
     * Replaces the map without setting parentId on its entries, unlike addChild.
     */
    public void setChildMap(Map<String, ADQLAggregationNode> map) {
        this.childMap = map;
    }

    /**
     * Excluded from JSON so children are serialized once, through childMap, rather than twice.
     */
    @JsonIgnore
    public Collection<ADQLAggregationNode> getChildren() {
        return childMap.values();
    }

    public boolean isRootNode() {
        return this.parentId == null;
    }

    public boolean isLeafNode() {
        return this.childMap.isEmpty();
    }

    public boolean isAllChildrenLeafNode() {
        boolean isChildrenLeafNode = true;
        for (ADQLAggregationNode child : this.getChildren()) {
            if (!child.isLeafNode()) {
                isChildrenLeafNode = false;
                break;
            }
        }

        return isChildrenLeafNode;
    }

    public ADQLAggregationNode getChild(String value) {
        return childMap.get(value);
    }

    public Double getTotal() {
        return total;
    }

    public void setTotal(Double total) {
        this.total = total;
    }
}
