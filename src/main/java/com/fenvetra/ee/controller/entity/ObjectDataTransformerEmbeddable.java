/*
 * Stores an ObjectDataTransformer as two columns embedded in an owning entity: a type code from a
 * fixed set of six, and one value string whose meaning depends on that type.
 * setObjectDataTransformer validates the incoming DTO, checks the type against the set, and keeps
 * a single DTO field in transformerValue. That field is the regex, the user-defined name, the
 * field name, or the getter-method list joined into one string by ArrayEncoder. The TO_STRING and
 * SIMPLE_CLASS_NAME types keep no value. getObjectDataTransformer reverses this, building a DTO
 * that holds the type and the one property that type uses.
 */
package com.fenvetra.ee.controller.entity;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ObjectDataTransformer;
import com.fenvetra.ee.util.StringUtil;
import com.fenvetra.ee.util.string.ArrayEncoder;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import org.apache.commons.lang.StringUtils;

@Embeddable
class ObjectDataTransformerEmbeddable {
    
    @Column(name = "transformer_type", nullable = false)
    private String transformerType;

    /**
     * Null for the TO_STRING and SIMPLE_CLASS_NAME types; for the other types it holds the single
     * value that type needs.
     */
    @Column(name = "transformer_value", nullable = true)
    private String transformerValue;
    
    /**
     * The accepted type codes. setTransformerType rejects any other string, and this class only
     * adds to the set once, in the static block below.
     */
    private static final Set<String> transformationTypes = new HashSet<String>();

    static {
        transformationTypes.add("TO_STRING_OBJECT_DATA_TRANSFORMER_TYPE");
        transformationTypes.add("GETTER_METHODS_OBJECT_DATA_TRANSFORMER_TYPE");
        transformationTypes.add("FIELD_NAME_OBJECT_DATA_TRANSFORMER_TYPE");
        transformationTypes.add("SIMPLE_CLASS_NAME_OBJECT_DATA_TRANSFORMER_TYPE");
        transformationTypes.add("USER_DEFINED_NAME_OBJECT_DATA_TRANSFORMER_TYPE");
        transformationTypes.add("REGEX_OBJECT_DATA_TRANSFORMER_TYPE");
    }    
    
    public ObjectDataTransformer getObjectDataTransformer() {
        ObjectDataTransformer dto = new ObjectDataTransformer();
        dto.setTransformerType(transformerType);
        // Each check runs independently, and at most one matches. A stored type outside the set
        // therefore yields a DTO that carries only the type string.
        if ("TO_STRING_OBJECT_DATA_TRANSFORMER_TYPE".equals(transformerType)) {
            dto.setUseToString(true);            
        }
        if ("GETTER_METHODS_OBJECT_DATA_TRANSFORMER_TYPE".equals(transformerType)) {
            // Decodes the encoded list back into an array, for example a stored list of two getter
            // names becomes a two-element array.
            dto.setObjectStateGetterMethods(getObjectStateGetterMethods());
        }
        if ("FIELD_NAME_OBJECT_DATA_TRANSFORMER_TYPE".equals(transformerType)) {
            dto.setFieldName(transformerValue);
        }
        if ("SIMPLE_CLASS_NAME_OBJECT_DATA_TRANSFORMER_TYPE".equals(transformerType)) {
            
        }
        if ("USER_DEFINED_NAME_OBJECT_DATA_TRANSFORMER_TYPE".equals(transformerType)) {
            dto.setUserDefinedName(transformerValue);
        }
        if ("REGEX_OBJECT_DATA_TRANSFORMER_TYPE".equals(transformerType)) {
            dto.setRegex(transformerValue);
        }
        return dto;
    }

    public void setObjectDataTransformer(ObjectDataTransformer transformer) {
        // A null DTO is rejected before anything is changed.
        if (transformer == null) {
            throw new IllegalArgumentException("Object data transformer is not specified");
        }
        // The type is validated and stored first, so the branches below compare against a known
        // non-blank code. If a later check throws, the new type stays set while transformerValue
        // keeps its old content.
        setTransformerType(transformer.getTransformerType());
        if (transformerType.equals("REGEX_OBJECT_DATA_TRANSFORMER_TYPE")) {
            if (StringUtils.isBlank(transformer.getRegex())) {
                throw new IllegalArgumentException("User defined name is not specified");
            }
            transformerValue = transformer.getRegex();         
        } else if (transformerType.equals("USER_DEFINED_NAME_OBJECT_DATA_TRANSFORMER_TYPE")) {
            if (StringUtils.isBlank(transformer.getUserDefinedName())) {
                throw new IllegalArgumentException("User defined name is not specified");
            }
            transformerValue = transformer.getUserDefinedName();            
        } else if (transformerType.equals("FIELD_NAME_OBJECT_DATA_TRANSFORMER_TYPE")) {
            if (StringUtils.isBlank(transformer.getFieldName())) {
                throw new IllegalArgumentException("Field name is not specified");
            }
            transformerValue = transformer.getFieldName();
        } else if (transformerType.equals("SIMPLE_CLASS_NAME_OBJECT_DATA_TRANSFORMER_TYPE")
                || transformerType.equals("TO_STRING_OBJECT_DATA_TRANSFORMER_TYPE")) {
            transformerValue = null;
        } else if (transformerType.equals("GETTER_METHODS_OBJECT_DATA_TRANSFORMER_TYPE")) {
            setObjectStateGetterMethods(transformer.getObjectStateGetterMethods());
        } else {
            throw new IllegalArgumentException("Transformer type " + transformerType + " is not supported");
        }
    }

    /**
     * A blank or unknown type throws before the field is touched, so transformerType only ever
     * receives a member of transformationTypes through this path.
     */
    private void setTransformerType(String transformationType) {
        if (StringUtils.isBlank(transformationType)) {
            throw new IllegalArgumentException("Object data transformation type is not specified");
        }
        if (!transformationTypes.contains(transformationType)) {
            throw new IllegalArgumentException("Invalid transformation type " + transformationType);
        }        
        this.transformerType = transformationType;
    }
    
    private String[] getObjectStateGetterMethods() {
        return ArrayEncoder.stringToStringArray(transformerValue, new String[] {});
    }
    
    private void setObjectStateGetterMethods(String[] objectStateGetterMethods) {
        // A null or empty array is rejected first. The array is then rejected if
        // StringUtil.isAnyElementBlank reports a blank entry.
        if (objectStateGetterMethods == null || objectStateGetterMethods.length == 0) {
            throw new IllegalArgumentException("Object data transformer object state getter methods are not specified");
        }
        if (StringUtil.isAnyElementBlank(objectStateGetterMethods)) {
            throw new IllegalArgumentException("One of the object data transformer object state getter methods is not specified");
        }
        // Encodes the whole array into the single transformer_value column.
        // getObjectStateGetterMethods reads it back through ArrayEncoder.stringToStringArray.
        transformerValue = ArrayEncoder.stringArrayToString(objectStateGetterMethods);
    }    
}
