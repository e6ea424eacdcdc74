/*
 * Sorts reflected entity fields into separate lists according to the JPA relationship annotation
 * each one carries, and raises a flag when a join-table, one-to-many or collection-table field has
 * been seen. Callers feed fields one at a time through addToRelatedEntityFields. They then read
 * either the single lists and flags, or the merged list from getEntityFields. The setters
 * overwrite the lists and flags directly, independently of each other.
 */
package com.fenvetra.ee.controller.beans.batchimport.datawrapper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.persistence.CollectionTable;
import javax.persistence.JoinTable;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;

public class EntityRelationshipInfoWrapper
{
    /**
     * Every field added through addToRelatedEntityFields lands in exactly one of these five lists.
     * A field added twice appears twice.
     */
    private List<Field> relatedEntityFieldsWithJoinTableAnnotation = new ArrayList<Field>();
    private List<Field> relatedEntityFieldsInOneToManyRelationship = new ArrayList<Field>();
    private List<Field> relatedEntityFieldsInOneToOneRelationship = new ArrayList<Field>();
    private List<Field> relatedEntityFieldsWithCollectionTableAnnotation = new ArrayList<Field>();
    private List<Field> relatedEntityFieldsInManyToOneRelationship = new ArrayList<Field>();
    /**
     * These flags only go from false to true inside addToRelatedEntityFields. One-to-one and
     * many-to-one fields have no flag.
     */
    private boolean hasEntityFieldWithJoinTableAnnotation = false;
    private boolean hasEntityFieldWithCollectionTableAnnotation = false;
    private boolean hasEntityFieldInOneToManyRelation = false;

    /**
     * A null field throws a NullPointerException at the first isAnnotationPresent call, before any
     * list is touched.
     */
    public void addToRelatedEntityFields(Field field)
    {
        // The checks run in a fixed order and the first match wins. For example, a field carrying
        // both JoinTable and OneToMany goes only into the join-table list, and
        // hasEntityFieldInOneToManyRelation stays false for it.
        if (field.isAnnotationPresent(JoinTable.class))
        {
            relatedEntityFieldsWithJoinTableAnnotation.add(field);
            hasEntityFieldWithJoinTableAnnotation = true;
        }
        else if (field.isAnnotationPresent(OneToMany.class))
        {
            relatedEntityFieldsInOneToManyRelationship.add(field);
            hasEntityFieldInOneToManyRelation = true;
        }
        else if(field.isAnnotationPresent(OneToOne.class))
        {
            relatedEntityFieldsInOneToOneRelationship.add(field);
        }
        else if (field.isAnnotationPresent(CollectionTable.class))
        {
            relatedEntityFieldsWithCollectionTableAnnotation.add(field);
            hasEntityFieldWithCollectionTableAnnotation = true;
        }
        else // for the case : it is only many-to-one relationship
        {
            // This branch takes any field that has none of JoinTable, OneToMany, OneToOne or
            // CollectionTable, whatever other annotations it may carry.
            relatedEntityFieldsInManyToOneRelationship.add(field);
        }
    }

    /**
     * Builds a fresh list on every call, so edits to the result leave the wrapper's lists alone.
     * Fields are grouped one-to-many first, then one-to-one, then join-table, then many-to-one,
     * and collection-table fields are left out. For example, adding C (no annotation), B
     * (JoinTable) and A (OneToMany) in that order gives [A, B, C].
     */
    public List<Field> getEntityFields()
    {
        LinkedList<Field> fields = new LinkedList<Field>();
        fields.addAll(relatedEntityFieldsInOneToManyRelationship);
        fields.addAll(relatedEntityFieldsInOneToOneRelationship);
        fields.addAll(relatedEntityFieldsWithJoinTableAnnotation);
        fields.addAll(relatedEntityFieldsInManyToOneRelationship);

        return fields;
    }

    public List<Field> getRelatedEntityFieldsWithJoinTableAnnotation() {
        return relatedEntityFieldsWithJoinTableAnnotation;
    }

    /**
     * Replaces the list without touching hasEntityFieldWithJoinTableAnnotation, so the list and
     * its flag can disagree after this call.
     */
    public void setRelatedEntityFieldsWithJoinTableAnnotation(List<Field> relatedEntityFieldsWithJoinTableAnnotation) {
        this.relatedEntityFieldsWithJoinTableAnnotation = relatedEntityFieldsWithJoinTableAnnotation;
    }

    public List<Field> getRelatedEntityFieldsInOneToManyRelationship() {
        return relatedEntityFieldsInOneToManyRelationship;
    }

    public void setRelatedEntityFieldsInOneToManyRelationship(List<Field> relatedEntityFieldsInOneToManyRelationship) {
        this.relatedEntityFieldsInOneToManyRelationship = relatedEntityFieldsInOneToManyRelationship;
    }

    public List<Field> getRelatedEntityFieldsInOneToOneRelationship() {
        return relatedEntityFieldsInOneToOneRelationship;
    }

    public void setRelatedEntityFieldsInOneToOneRelationship(List<Field> relatedEntityFieldsInOneToOneRelationship) {
        this.relatedEntityFieldsInOneToOneRelationship = relatedEntityFieldsInOneToOneRelationship;
    }

    public List<Field> getRelatedEntityFieldsInManyToOneRelationship() {
        return relatedEntityFieldsInManyToOneRelationship;
    }

    public void setRelatedEntityFieldsInManyToOneRelationship(List<Field> relatedEntityFieldsInManyToOneRelationship) {
        this.relatedEntityFieldsInManyToOneRelationship = relatedEntityFieldsInManyToOneRelationship;
    }

    public boolean isHasEntityFieldWithJoinTableAnnotation() {
        return hasEntityFieldWithJoinTableAnnotation;
    }

    /**
     * Sets the flag on its own, whatever the join-table list holds.
     */
    public void setHasEntityFieldWithJoinTableAnnotation(boolean hasEntityFieldWithJoinTableAnnotation) {
        this.hasEntityFieldWithJoinTableAnnotation = hasEntityFieldWithJoinTableAnnotation;
    }

    public boolean isHasEntityFieldInOneToManyRelation() {
        return hasEntityFieldInOneToManyRelation;
    }

    public void setHasEntityFieldInOneToManyRelation(boolean hasEntityFieldInOneToManyRelation) {
        this.hasEntityFieldInOneToManyRelation = hasEntityFieldInOneToManyRelation;
    }

    public List<Field> getRelatedEntityFieldsWithCollectionTableAnnotation() {
        return relatedEntityFieldsWithCollectionTableAnnotation;
    }

    public void setRelatedEntityFieldsWithCollectionTableAnnotation(List<Field> relatedEntityFieldsWithCollectionTableAnnotation) {
        this.relatedEntityFieldsWithCollectionTableAnnotation = relatedEntityFieldsWithCollectionTableAnnotation;
    }

    public boolean isHasEntityFieldWithCollectionTableAnnotation() {
        return hasEntityFieldWithCollectionTableAnnotation;
    }

    public void setHasEntityFieldWithCollectionTableAnnotation(boolean hasEntityFieldWithCollectionTableAnnotation) {
        this.hasEntityFieldWithCollectionTableAnnotation = hasEntityFieldWithCollectionTableAnnotation;
    }
    
}
