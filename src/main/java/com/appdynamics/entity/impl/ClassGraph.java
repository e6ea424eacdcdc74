/*
 * Mutable node that maps one class to a table name and key column. It holds outgoing
 * RelationalFieldLinks, a reference up to the superclass graph and a map of subclass graphs keyed
 * by class. Nodes are filled through setters and adders, then marked finished exactly once. The
 * finished flag only records completion: no setter or adder checks it.
 */
package com.appdynamics.entity.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class ClassGraph {

    private Class<?> clazz;
    private String tableName;
    private String keyColumn;
    private ClassGraph inheritedSuperClassGraph;
    /**
     * Keyed by the subclass graph's clazz, so clazz must be set before addSubClassGraph is called.
     * A second graph for the same class replaces the first.
     */
    private Map<Class<?>, ClassGraph> subClasses = new HashMap<>();
    private Collection<RelationalFieldLink> links = new ArrayList<>();
    private boolean finishedBuildingClassGraph = false;

    /**
     * Returns the live collection, so changes made by callers alter this graph.
     */
    public Collection<RelationalFieldLink> getLinks() {
        return links;
    }

    public void addLink(RelationalFieldLink link) {
        this.links.add(link);
    }

    public Class<?> getClazz() {
        return clazz;
    }

    public void setClazz(Class<?> clazz) {
        this.clazz = clazz;
    }

    public Map<Class<?>, ClassGraph> getSubClasses() {
        return subClasses;
    }

    public ClassGraph getInheritedSuperClassGraph() {
        return inheritedSuperClassGraph;
    }

    public void addSubClassGraph(ClassGraph subClassGraph) {
        subClasses.put(subClassGraph.clazz, subClassGraph);
    }

    public void setInheritedSuperClassGraph(ClassGraph inheritedSuperClassGraph) {
        this.inheritedSuperClassGraph = inheritedSuperClassGraph;
    }

    public boolean isFinishedBuildingClassGraph() {
        return finishedBuildingClassGraph;
    }

    /**
     * A second call throws IllegalArgumentException naming the class, so a graph can be marked
     * finished only once.
     */
    public void setFinishedBuildingClassGraph() {
        if (this.finishedBuildingClassGraph) {
            throw new IllegalArgumentException("Already finished building the class graph " + clazz.getSimpleName());
        }
        this.finishedBuildingClassGraph = true;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getKeyColumn() {
        return keyColumn;
    }

    public void setKeyColumn(String keyColumn) {
        this.keyColumn = keyColumn;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        // Requires clazz to be set, otherwise getSimpleName throws NullPointerException.
        builder.append(" class: ").append(clazz.getSimpleName());
        builder.append(", table: ").append(tableName);
        builder.append(", key: ").append(keyColumn);
        if (inheritedSuperClassGraph != null) {
            // Only the superclass name is printed. The superclass's own toString prints its
            // subclass map, which contains this graph, so printing the whole superclass graph
            // would recurse without end.
            builder.append(", inheritedSuperClassGraph: ").append(inheritedSuperClassGraph.getClazz().getName());
        }
        // Each subclass graph is printed with its full toString, so output grows with the depth of
        // the hierarchy.
        builder.append(", subClasses: ").append(subClasses);
        builder.append(", links:").append(links);
        builder.append(", finishedBuildingClassGraph:").append(finishedBuildingClassGraph);
        return builder.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ClassGraph that = (ClassGraph) o;
        // The subclass map is left out of the comparison, so two graphs that differ only in their
        // subclasses are equal. The superclass graph is compared recursively through its own
        // equals.
        return Objects.equals(clazz, that.clazz) &&
               Objects.equals(tableName, that.tableName) &&
               Objects.equals(keyColumn, that.keyColumn) &&
               Objects.equals(inheritedSuperClassGraph, that.inheritedSuperClassGraph) &&
               Objects.equals(links, that.links) &&
               Objects.equals(finishedBuildingClassGraph, that.finishedBuildingClassGraph);
    }

}
