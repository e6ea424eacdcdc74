/*
 * Represents one extra JDBC connection property as a key, a value and a redact flag. Bean
 * Validation caps the key at 128 and the value at 512 characters. Equality and hashing use all
 * three fields, and toString masks the value when redact is set.
 */
package com.appdynamics.dbmon.api.dtos;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.Objects;

import javax.validation.constraints.Size;

@UiCodeGen
public class CustomJdbcConnectionProperty {

  private static final long serialVersionUID = 1L;

  public static final int MAX_CUSTOM_JDBC_CONNECTION_KEY_LENGTH = 128;
  public static final String CUSTOM_JDBC_CONNECTION_KEY_LENGTH_EXCEEDED_MSG_SUFFIX = "JDBC property key should not be greater than " + MAX_CUSTOM_JDBC_CONNECTION_KEY_LENGTH + " characters";

  public static final int MAX_CUSTOM_JDBC_CONNECTION_VALUE_LENGTH = 512;
  public static final String CUSTOM_JDBC_CONNECTION_VALUE_LENGTH_EXCEEDED_MSG_SUFFIX = "JDBC property value should not be greater than " + MAX_CUSTOM_JDBC_CONNECTION_VALUE_LENGTH + " characters";

  @Size(max = CustomJdbcConnectionProperty.MAX_CUSTOM_JDBC_CONNECTION_KEY_LENGTH, message = CustomJdbcConnectionProperty.CUSTOM_JDBC_CONNECTION_KEY_LENGTH_EXCEEDED_MSG_SUFFIX)
  private String key;

  @Size(max = CustomJdbcConnectionProperty.MAX_CUSTOM_JDBC_CONNECTION_VALUE_LENGTH, message = CustomJdbcConnectionProperty.CUSTOM_JDBC_CONNECTION_VALUE_LENGTH_EXCEEDED_MSG_SUFFIX)
  private String value;

  private boolean redact;

  public CustomJdbcConnectionProperty() {
  }

  public CustomJdbcConnectionProperty(String key, String value, boolean redact) {
    this.key = key;
    this.value = value;
    this.redact = redact;
  }

  public String getKey() {
    return key;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public boolean isRedact() {
    return redact;
  }

  public void setRedact(boolean redact) {
    this.redact = redact;
  }

  @Override
  public int hashCode() {
    // Hashes the same three fields that equals compares, keeping the two consistent.
    return Objects.hash(key, value, redact);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }

    if (!(o instanceof CustomJdbcConnectionProperty)) {
      return false;
    }

    CustomJdbcConnectionProperty that = (CustomJdbcConnectionProperty) o;
    return Objects.equals(getKey(), that.getKey()) && Objects.equals(getValue(), that.getValue()) && isRedact() == that.isRedact();
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("CustomJdbcConnectionProperty{");
    // For key user, value secret and redact true, this yields
    // CustomJdbcConnectionProperty{user=*****} with a trailing space; with redact false the value
    // prints as-is.
    sb.append(key).append("=").append(!redact ? value : "*****");
    sb.append("} ");
    return sb.toString();
  }
}
