package com.appdynamics.entity.impl;

import java.util.Objects;

/**
 * Mutable description of one field that links a parent entity to child entities. It records how
 * the children are reached and whether they are removed before the parent.
 */
class RelationalFieldLink {
    private enum RelationalType {
        ONETOONE,
        ONETOMANY,
        ELEMENTCOLLECTION,
        MANYTOMANY
    }

    private boolean removeDeep;
    private String fieldName;
    private boolean deleteFieldEntitiesFirst;
    /**
     * This stays null until one of the set* type methods is called, and then every is* check
     * returns false. Each setter replaces the previous type, so only the last call counts.
     */
    private RelationalType relationalType;
    private String mappedByString;
    /**
     * Null when the relation has no join table.
     */
    private MappingJoinTable mappingJoinTable;
    private ClassGraph fieldClassGraph;

    /**
     * @return The name of the field that contains the child entity
     */
    public String getFieldName() {
        return fieldName;
    }

    /**
     * Set the name of the field that contains the child entity
     *
     * @param fieldName The name of the field that contains the child entity
     */
    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    /**
     * @return The {@link ClassGraph} describing the child entity
     */
    public ClassGraph getFieldClassGraph() {
        return fieldClassGraph;
    }

    /**
     * Set the {@link ClassGraph} describing the child entity
     *
     * @param fieldClassGraph The {@link ClassGraph} describing the child entity
     */
    public void setFieldClassGraph(ClassGraph fieldClassGraph) {
        this.fieldClassGraph = fieldClassGraph;
    }

    /**
     * @return Whether or not children on this field should be deleted before the parent entity.
     */
    public boolean getDeleteFieldEntitiesFirst() {
        return deleteFieldEntitiesFirst;
    }

    /**
     * Set whether or not children on this field should be deleted before the parent entity.
     *
     * @param deleteFirst Whether or not children on this field should be deleted before the parent entity
     */
    public void setDeleteFieldEntitiesFirst(boolean deleteFirst) {
        this.deleteFieldEntitiesFirst = deleteFirst;
    }

    /**
     * @return If there is field on the child entity that references the parent entity
     */
    public String getMappedByString() {
        return mappedByString;
    }

    /**
     * Set the field on the child entity that references the parent entity
     *
     * @param mappedByString If there is field on the child entity that references the parent entity
     */
    public void setMappedByString(String mappedByString) {
        this.mappedByString = mappedByString;
    }

    /**
     * @return The {@link MappingJoinTable} or null if there is no join table
     */
    public MappingJoinTable getMappingJoinTable() {
        return mappingJoinTable;
    }

    /**
     * Set the {@link MappingJoinTable} or null if there is no join table
     */
    public void setMappingJoinTable(MappingJoinTable mappingJoinTable) {
        this.mappingJoinTable = mappingJoinTable;
    }

    /**
     * @return If this is true, then all of the children should be handled manually.  Do not depend on Hibernate to
     * delete nested data.
     */
    public boolean isRemoveDeep() {
        return removeDeep;
    }

    /**
     * Set whether or not all of the children should be handled manually.
     *
     * @param removeDeep Whether or not all of the children should be handled manually
     */
    public void setRemoveDeep(boolean removeDeep) {
        this.removeDeep = removeDeep;
    }

    /**
     * @return If the relationship type is {@link RelationalType#ONETOONE}
     */
    public boolean isOneToOne() {
        return this.relationalType == RelationalType.ONETOONE;
    }

    /**
     * @return If the relationship type is {@link RelationalType#ONETOMANY}
     */
    public boolean isOneToMany() {
        return this.relationalType == RelationalType.ONETOMANY;
    }

    /**
     * @return If the relationship type is {@link RelationalType#ELEMENTCOLLECTION}
     */
    public boolean isElementCollection() {
        return this.relationalType == RelationalType.ELEMENTCOLLECTION;
    }

    /**
     * Set the relationship type to {@link RelationalType#ONETOONE}
     */
    public void setOneToOne() {
        this.relationalType = RelationalType.ONETOONE;
    }

    /**
     * Set the relationship type to {@link RelationalType#ONETOMANY}
     */
    public void setOneToMany() {
        this.relationalType = RelationalType.ONETOMANY;
    }

    /**
     * Set the relationship type to ELEMENTCOLLECTION
     */
    public void setElementCollection() {
        this.relationalType = RelationalType.ELEMENTCOLLECTION;
    }

    /**
     * Set the relationship type to MANYTOMANY
     */
    public void setManyToMany() {
        this.relationalType = RelationalType.MANYTOMANY;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "RelationalFieldLink{" +
                "removeDeep=" + removeDeep +
                ", fieldName='" + fieldName + '\'' +
                ", deleteFieldEntitiesFirst=" + deleteFieldEntitiesFirst +
                ", relationalType=" + relationalType +
                ", mappedByString='" + mappedByString + '\'' +
                ", mappingJoinTable=" + mappingJoinTable +
                ", fieldClassGraph=" + fieldClassGraph +
                '}';
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RelationalFieldLink that = (RelationalFieldLink) o;
        // Every field, including the nested ClassGraph, takes part in equality. Changing a link
        // after it is placed in a hash-based collection leaves it under the old hash.
        return removeDeep == that.removeDeep &&
                deleteFieldEntitiesFirst == that.deleteFieldEntitiesFirst &&
                Objects.equals(fieldName, that.fieldName) &&
                relationalType == that.relationalType &&
                Objects.equals(mappedByString, that.mappedByString) &&
                Objects.equals(mappingJoinTable, that.mappingJoinTable) &&
                Objects.equals(fieldClassGraph, that.fieldClassGraph);
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal links hash alike.
        return Objects.hash(removeDeep, fieldName, deleteFieldEntitiesFirst, relationalType, mappedByString, mappingJoinTable, fieldClassGraph);
    }
}
