/*
 * Holds one extra JDBC connection property as a key/value pair plus a redact flag that hides the
 * value when the object is printed. Equality and hashing cover all three fields.
 */
package com.fenvetra.ee.controller.api.dto.dbmon;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;

@TSCodeGen(exclude=true)
@AS3CodeGen(exclude = true)
@UiCodeGen
public class CustomJdbcConnectionProperty implements Serializable {
    private static final long serialVersionUID = 1L;

    private String key;
    private String value;
    private boolean redact;


    public CustomJdbcConnectionProperty()
    {
    }

    public CustomJdbcConnectionProperty(String key, String value, boolean redact)
    {
        this.key = key;
        this.value = value;
        this.redact = redact;
    }


    public String getKey()
    {
        return key;
    }

    public void setKey(String key)
    {
        this.key = key;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public boolean isRedact()
    {
        return redact;
    }

    public void setRedact(boolean redact)
    {
        this.redact = redact;
    }


    @Override
    public int hashCode()
    {
        // Key and value must both be non-null here because both are dereferenced. With redact
        // true, the result is 31 times the key/value combination, plus 1.
        int result = key.hashCode() + 31 * value.hashCode();
        result = 31 * result + (redact ? 1 : 0);
        return result;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        // instanceof lets subclass instances compare equal. Like hashCode, this needs a non-null
        // key and value on this object.
        if (!(o instanceof CustomJdbcConnectionProperty)) return false;

        CustomJdbcConnectionProperty that = (CustomJdbcConnectionProperty) o;

        if (!getKey().equals(that.getKey())) return false;
        if (!getValue().equals(that.getValue())) return false;
        return isRedact() == that.isRedact();
    }


    @Override public String toString()
    {
        final StringBuilder sb = new StringBuilder("CustomJdbcConnectionProperty{");
        // With redact set this prints key=*****, so the value never appears in text from this
        // method; the output ends in "} " with a trailing space.
        sb.append(this.key).append("=").append(!redact ? value : "*****");
        sb.append("} ");
        return sb.toString();
    }
}
