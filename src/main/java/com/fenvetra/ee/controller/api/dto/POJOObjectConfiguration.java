/*
 * Describes how a plain Java object is tracked: a class field definition, a method definition, a
 * transformer that yields its identifying name, an object type string and an instance-count flag.
 * It only stores these values, and nothing here checks that they fit together.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ObjectDataTransformer;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.POJOMethodDefinition;

public class POJOObjectConfiguration extends APersistentObject
{
    private static final long serialVersionUID = 1L;

    /**
     * classField and pojoMethod can both be set; this class does not choose between them.
     */
    private ClassFieldDefinition classField;
    private ObjectDataTransformer identifyingName;
    /**
     * Free text that is not checked against any list here.
     */
    private String objectType;
    private POJOMethodDefinition pojoMethod;
    /**
     * False until setTrackInstanceCount(true) is called.
     */
    private boolean trackInstanceCount;

    public ClassFieldDefinition getClassField()
    {
        return classField;
    }

    public void setClassField(ClassFieldDefinition classField)
    {
        this.classField = classField;
    }

    public ObjectDataTransformer getIdentifyingName()
    {
        return identifyingName;
    }

    public void setIdentifyingName(ObjectDataTransformer identifyingName)
    {
        this.identifyingName = identifyingName;
    }

    public String getObjectType()
    {
        return objectType;
    }

    public void setObjectType(String objectType)
    {
        this.objectType = objectType;
    }

    public POJOMethodDefinition getPojoMethod()
    {
        return pojoMethod;
    }

    public void setPojoMethod(POJOMethodDefinition pojoMethod)
    {
        this.pojoMethod = pojoMethod;
    }

    public boolean isTrackInstanceCount()
    {
        return trackInstanceCount;
    }

    public void setTrackInstanceCount(boolean trackInstanceCount)
    {
        this.trackInstanceCount = trackInstanceCount;
    }
}
