/*
 * Persists one method definition and converts it to and from POJOMethodDefinition. doFromDTO
 * validates each field and copies it through setters that report old and new values via
 * firePropertyChange, then rebuilds the child match conditions from the DTO array. doToDTO copies
 * the same fields back and converts the children with AEntity.toDTOs. Parameter types are stored
 * as one encoded string and decoded to an array on read. The children sit in a cascading
 * one-to-many list, so replacing its contents replaces the stored rows.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MethodInvocationDataMatchCondition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.POJOGathererType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.POJOMethodDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.POJOMatchType;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.util.string.ArrayEncoder;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import org.apache.commons.lang.StringUtils;

@Entity
@Table(name = "method_definition")
public class MethodDefinitionEntity extends APropertyChangeAuditingEntity<POJOMethodDefinition> {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "method_definition")
    @TableGenerator(
        name = "method_definition",
        table = "sequence",
        pkColumnName = "seq_name",
        valueColumnName = "seq_value",
        pkColumnValue = "method_definition",
        allocationSize = 1)
    private Long id;

    @Column(name = "match_type", nullable = false)
    @Enumerated(EnumType.STRING)
    private POJOMatchType matchType;
    
    @Column(name = "gatherer_type", nullable = false)
    @Enumerated(EnumType.STRING)
    private POJOGathererType gathererType;

    @Column(name = "class_name", nullable = true)
    private String className;

    @Column(name = "method_name", nullable = true)
    private String methodName;

    /**
     * Holds the form produced by ArrayEncoder.stringArrayToString; read it through
     * getMethodParameterTypes.
     */
    @Column(name = "method_parameter_types", nullable = true)
    private String methodParameterTypes;

    @Column(name = "file_name", nullable = true)
    private String fileName;

    @Column(name = "start_line_num", nullable = false)
    private int startLineNo;

    @Column(name = "end_line_num", nullable = false)
    private int endLineNo;

    /**
     * The children hold the foreign key (mappedBy), so each must point back to this entity.
     * Cascade ALL persists new conditions with the parent, and orphanRemoval deletes the rows of
     * conditions removed from the list.
     */
    @OneToMany(cascade = {CascadeType.ALL}, mappedBy = "methodDefinition", orphanRemoval = true)
    private List<MethodInvocationDataMatchConditionEntity> matchConditions =
        new ArrayList<MethodInvocationDataMatchConditionEntity>();

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }
    
    public POJOGathererType getGathererType() {
		return gathererType;
	}

    public void setGathererType(POJOGathererType  gathererType) {
    	// Fired before the assignment so the event gets the previous value.
    	firePropertyChange("gathererType", this.gathererType, gathererType);
        this.gathererType = gathererType;
    }


    @Override
    protected void doFromDTO(POJOMethodDefinition dto, EntityManager entityManager, Optional parent)
        throws IllegalObjectStateException {

        // Match type is checked first, so a DTO without one throws before any other field changes.
        // Later setters throw for a blank class name or a null method name, and the fields set
        // before them stay changed.
        setMatchType(dto.getMatchType());
        // A missing gatherer type defaults to CLASS_METHOD instead of failing.
        if (dto.getGathererType() == null) {
        	setGathererType(POJOGathererType.CLASS_METHOD);
        } else {
        	setGathererType(dto.getGathererType());
        }

        setClassName(dto.getClassName());
        setMethodName(dto.getMethodName());
        setFileName(dto.getFileName());
        setStartLineNo(dto.getStartLineNo());
        setEndLineNo(dto.getEndLineNo());
        setMethodParameterTypes(dto.getMethodParameterTypes());

        // Runs last, after all scalar fields have passed validation.
        setMatchConditions(dto.getMatchConditions(), entityManager);
    }

    @Override
    protected POJOMethodDefinition doToDTO() {
        POJOMethodDefinition dto = new POJOMethodDefinition();

        dto.setId(getId());
        dto.setMatchType(getMatchType());
        // Mirrors the default in doFromDTO, so the DTO never receives a null gatherer type.
        if (getGathererType() == null) {
        	dto.setGathererType(POJOGathererType.CLASS_METHOD);
        } else {
        	dto.setGathererType(getGathererType());
        }
        dto.setClassName(getClassName());
        dto.setMethodName(getMethodName());
        dto.setFileName(getFileName());
        dto.setStartLineNo(getStartLineNo());
        dto.setEndLineNo(getEndLineNo());
        dto.setMethodParameterTypes(getMethodParameterTypes());

        // Converts each child with its own doToDTO into a MethodInvocationDataMatchCondition
        // array.
        dto.setMatchConditions(
            AEntity.toDTOs(getMatchConditions(), MethodInvocationDataMatchCondition.class));

        return dto;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        firePropertyChange("fileName", this.fileName, fileName);
        this.fileName = fileName;
    }

    public int getStartLineNo() {
        return startLineNo;
    }

    public void setStartLineNo(int startLineNo) {
        firePropertyChange("startLineNo", this.startLineNo, startLineNo);
        this.startLineNo = startLineNo;
    }

    public int getEndLineNo() {
        return endLineNo;
    }

    public void setEndLineNo(int endLineNo) {
        firePropertyChange("endLineNo", this.endLineNo, endLineNo);
        this.endLineNo = endLineNo;
    }

    public String[] getMethodParameterTypes() {
        return ArrayEncoder.stringToStringArray(methodParameterTypes, new String[0]);
    }

    private void setMethodParameterTypes(String[] methodParameterTypes) {
        // The event carries the encoded strings, not the arrays, as its old and new values.
        String methodParameterTypesString = ArrayEncoder.stringArrayToString(methodParameterTypes);
        firePropertyChange("methodParameterTypes", this.methodParameterTypes,
            methodParameterTypesString);
        this.methodParameterTypes = methodParameterTypesString;
    }

    public String getMethodName() {
        return methodName;
    }

    private void setMethodName(String methodName) {
        // Only null is rejected, so an empty method name is accepted, unlike the blank check on
        // className.
        if (methodName == null) {
            throw new IllegalArgumentException("Method name is null");
        }

        firePropertyChange("methodName", this.methodName, methodName);
        this.methodName = methodName;
    }

    public String getClassName() {
        return className;
    }

    private void setClassName(String className) {
        // Blank covers null, "" and whitespace only; for example "  " throws.
        if (StringUtils.isBlank(className)) {
            throw new IllegalArgumentException("Class name is not specified");
        }

        firePropertyChange("className", this.className, className);
        this.className = className;
    }

    public POJOMatchType getMatchType() {
        return matchType;
    }

    private void setMatchType(POJOMatchType matchType) {
        if (matchType == null) {
            throw new IllegalArgumentException("Match type is not specified");
        }

        firePropertyChange("matchType", this.matchType, matchType);
        this.matchType = matchType;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<MethodInvocationDataMatchConditionEntity> getMatchConditions() {
        return matchConditions;
    }

    private void addMatchCondition(MethodInvocationDataMatchConditionEntity matchCondition) {
        if (matchCondition == null) {
            throw new IllegalArgumentException("match condition is not specified");
        }

        // Sets the owning side of the relation; without it the child's foreign key would not
        // reference this definition.
        matchCondition.setMethodDefinition(this);
        matchConditions.add(matchCondition);
    }

    private void setMatchConditions(MethodInvocationDataMatchCondition[] dtos,
        EntityManager entityManager) throws IllegalObjectStateException {

        // Existing conditions are discarded first, so a null or empty array leaves the definition
        // with none, and orphanRemoval deletes their rows.
        matchConditions.clear();

        if ((dtos == null) || (dtos.length == 0)) {
            return;
        }

        // Gathers each child's own audit events so the parent reports them together as one change.
        Collection<PropertyChangeEvent> changes = Lists.newArrayList();

        for (MethodInvocationDataMatchCondition dto : dtos) {

            MethodInvocationDataMatchConditionEntity matchCondition =
                new MethodInvocationDataMatchConditionEntity();

            // The child is converted before it is linked. If conversion throws, the list keeps
            // only the children added so far.
            matchCondition.fromDTO(dto, entityManager);
            addMatchCondition(matchCondition);

            changes.addAll(matchCondition.getPropertyChanges());
        }

        // Fires with a null old value and the collected child events as the new value. Nothing is
        // fired when the array is null or empty.
        firePropertyChange("matchConditions", null, changes);
    }
}
