/*
 * Stores a custom logger definition: a name, a method signature to match (match type, class,
 * method, encoded parameter types), the index of the parameter that carries the exception, and a
 * disable flag. doFromDTO validates each value through private setters that throw
 * IllegalArgumentException and fire a property change before assigning. The parameter list is
 * validated before the exception index, because the index check depends on the parameter count
 * that the list step computes. doToDTO rebuilds the DTO, decoding the parameter types back into an
 * array.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.CustomLoggerDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.POJOMethodDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.POJOMatchType;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.util.StringUtil;
import com.fenvetra.ee.util.string.ArrayEncoder;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import org.apache.commons.lang.StringUtils;

@Entity
@Table(name = "custom_logger_definition")
public class CustomLoggerDefinitionEntity extends APropertyChangeAuditingEntity<CustomLoggerDefinition> {
    /**
     * Ids come from the "custom_logger_definition" row of the "sequence" table, one value per
     * insert.
     */
    @Id
    @TableGenerator(name = "custom_logger_definition", table = "sequence",
            pkColumnName = "seq_name", valueColumnName = "seq_value",
            pkColumnValue = "custom_logger_definition", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "custom_logger_definition")
    private Long id;

    @Column(nullable = false)
    private String name;

    @Column(name = "match_type", nullable = false)
    @Enumerated(EnumType.STRING)
    private POJOMatchType matchType;

    @Column(name = "class_name", nullable = false)
    private String className;

    @Column(name = "method_name", nullable = false)
    private String methodName;

    /**
     * The parameter types are held as a single string encoded by ArrayEncoder and decoded again in
     * getDefinition.
     */
    @Column(name = "method_parameter_types", nullable = false)
    private String methodParameterTypes;

    /**
     * Zero-based position of the exception argument within the method parameter types.
     */
    @Column(name = "method_param_exception_index", nullable = false)
    private int methodParamExceptionIndex;

    @Column(nullable = false)
    private boolean disable;

    //Note: transient for non-getter methods in entity object
    private transient int noOfParameters;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    private void setName(final String name) {
        // isBlank rejects null, empty and whitespace-only names. Later error messages read
        // getName(), so this must run first.
        if (StringUtils.isBlank(name)) {
            throw new IllegalArgumentException("Name is not specified");
        }
        // The change is reported under the key "loggerDefinitionName", not "name".
        firePropertyChange( "loggerDefinitionName", this.name, name);
        this.name = name;
    }

    public int getMethodParamExceptionIndex() {
        return methodParamExceptionIndex;
    }

    private void setMethodParamExceptionIndex(int methodParamExceptionIndex) {
        // The valid range comes from noOfParameters, a transient count that
        // setMethodParameterTypes sets on this same instance. On a loaded entity it is 0 until
        // then, so every index would fail. For example, types {String, Throwable} give a count of
        // 2: index 1 passes, while index 2 throws with the message "between 0 and 1".
        if (methodParamExceptionIndex < 0 || methodParamExceptionIndex >= noOfParameters) {
             throw new IllegalArgumentException("Exception index value:" + methodParamExceptionIndex + " must be between 0 and " + (noOfParameters - 1) +" for" + getName());
        }
        firePropertyChange( "methodParamExceptionIndex", this.methodParamExceptionIndex, methodParamExceptionIndex);
        this.methodParamExceptionIndex = methodParamExceptionIndex;
    }

    public boolean isDisable() {
        return disable;
    }

    private void setDisable(boolean disable) {
        firePropertyChange( "disable", this.disable, disable);
        this.disable = disable;
    }

    /**
     * A new POJOMethodDefinition is built on each call from the stored columns, so changes to it
     * never reach this entity.
     */
    public POJOMethodDefinition getDefinition() {
        POJOMethodDefinition definition = new POJOMethodDefinition();
        definition.setMatchType(matchType);
        definition.setClassName(className);
        definition.setMethodName(methodName);
        definition.setMethodParameterTypes(safeStringToStringArray(methodParameterTypes));
        return definition;
    }

    private void setDefinition(final POJOMethodDefinition definition) {
        // The four signature setters run in order, and the parameter types come last. Any one of
        // them can throw after earlier fields were already changed.
        if (definition == null) {
            throw new IllegalArgumentException("Definition is not specified");
        }
        setMatchType(definition.getMatchType());
        setClassName(definition.getClassName());
        setMethodName(definition.getMethodName());
        setMethodParameterTypes(definition.getMethodParameterTypes());
    }

    private String[] safeStringToStringArray(String methodParameterTypes) {
        // When decoding yields null, an empty array is returned instead, so callers of
        // getDefinition always get an array.
        String[] types = ArrayEncoder.stringToStringArray(methodParameterTypes);
        return types == null ? new String[0] : types;
    }

    private void setMethodParameterTypes(String[] methodParameterTypes) {
        // Null and empty arrays both give a count of 0 and are rejected, so a logger method needs
        // at least one parameter. Any blank element is also rejected.
        this.noOfParameters = methodParameterTypes == null ? 0 : methodParameterTypes.length;
        if (noOfParameters == 0) {
           throw new IllegalArgumentException("Custom logger method MUST have at least one exception parameter for " + getName());
        } else if (StringUtil.isAnyElementBlank(methodParameterTypes)) {
           throw new IllegalArgumentException("One of the method parameter is not specified for " + getName());
        }
        // Both the audited new value and the stored value are the encoded string, so the change is
        // compared in the same form as the column.
        firePropertyChange( "methodParameterTypes", this.methodParameterTypes, ArrayEncoder.safeStringArrayToString(methodParameterTypes));
        this.methodParameterTypes = ArrayEncoder.safeStringArrayToString(methodParameterTypes);
    }

    private void setMethodName(final String methodName) {
        if (StringUtils.isBlank(methodName)) {
            throw new IllegalArgumentException("Method name is not specified");
        }
        firePropertyChange( "methodName", this.methodName, methodName);
        this.methodName = methodName;
    }

    private void setClassName(final String className) {
        if (StringUtils.isBlank(className)) {
            throw new IllegalArgumentException("Class name is not specified");
        }
        firePropertyChange( "className", this.className, className);
        this.className = className;
    }

    private void setMatchType(final POJOMatchType matchType) {
        if (matchType == null) {
            throw new IllegalArgumentException("Match type is not specified");
        }
        firePropertyChange( "matchType", this.matchType, matchType);
        this.matchType = matchType;
    }

    @Override
    protected void doFromDTO(CustomLoggerDefinition dto, EntityManager entityManager, Optional appOrComponentEntity) throws IllegalObjectStateException {
        // Order matters: the name comes first for error messages, then the definition sets the
        // parameter count, and only then can the exception index be range-checked.
        setName(dto.getName());
        setDefinition(dto.getDefinition());
        setMethodParamExceptionIndex(dto.getMethodParamExceptionIndex());
        setDisable(dto.isDisable());
    }

    @Override
    protected CustomLoggerDefinition doToDTO() {
        CustomLoggerDefinition dto = new CustomLoggerDefinition();
        // The id is copied straight from the field, and every other value goes through its getter.
        // No base populate step is involved.
        dto.setId(id);
        dto.setName(getName());
        dto.setDefinition(getDefinition());
        dto.setMethodParamExceptionIndex(getMethodParamExceptionIndex());
        dto.setDisable(isDisable());
        return dto;
    }

}
