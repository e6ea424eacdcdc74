/*
 * Holds how one exit point is identified: an exit point type, a free-form subtype string and an
 * array of name/value properties. The annotations mark the class for UI and protobuf code
 * generation, with field positions 2, 3 and 4 assigned to the three fields. Both constructors and
 * all setters store references as given. equals and hashCode cover the same three fields, and the
 * property arrays go through CollectionHelper. getFirstInfoOfType searches an array of these
 * objects for the first one with a given type.
 */
package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fenvetra.ee.controller.api.dto.annotations.FieldPosition;
import com.fenvetra.ee.controller.api.dto.annotations.GenProto;
import com.fenvetra.ee.controller.api.dto.annotations.IgnoreProtoGen;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionExitPointType;
import com.fenvetra.ee.util.collections.CollectionHelper;
import com.fenvetra.ee.util.enums.EnumHelper;

@GenProto(needsList = true, replacementMessage = ".appdynamics.pb.Agent.UnRegisteredBackendIdentifier", replacementDefiningProto = "BackendIdentity.proto")
@UiCodeGen
@TSCodeGen(exclude = true)
public class NodeResolutionInfo implements SingularitySerializable {
  /**
   * IgnoreProtoGen keeps this constant out of proto generation, so only the positioned fields are
   * candidates for generated fields.
   */
  @IgnoreProtoGen
  private static final long serialVersionUID = 1L;
  /**
   * Each field has its own FieldPosition number; a new field needs a number that no other field
   * uses.
   */
  @FieldPosition(2)
  private TransactionExitPointType exitPointType;
  @FieldPosition(3)
  private NameValuePair[] properties;
  @FieldPosition(4)
  private String exitPointSubtype;

  public NodeResolutionInfo(TransactionExitPointType exitPointType,
      NameValuePair... properties) {
    // Derives the subtype from the type through EnumHelper.getName, passing the type as the second
    // argument as well, then delegates to the three-argument constructor.
    this(exitPointType, EnumHelper.getName(exitPointType, exitPointType), properties);
  }

  public NodeResolutionInfo(TransactionExitPointType exitPointType,
      String exitPointSubtype, NameValuePair... properties) {
    this.exitPointType = exitPointType;
    // The varargs array is kept as is, so a caller that passes an existing array shares it with
    // this object. A call with no properties stores an empty array, not null.
    this.properties = properties;
    this.exitPointSubtype = exitPointSubtype;
  }

  /**
   * Leaves every field null; hashCode and getNumberOfProperties check for null before using a
   * field.
   */
  public NodeResolutionInfo() {
  }

  public TransactionExitPointType getExitPointType() {
    return exitPointType;
  }

  public void setExitPointType(TransactionExitPointType exitPointType) {
    this.exitPointType = exitPointType;
  }

  public String getExitPointSubtype() {
    return exitPointSubtype;
  }

  public void setExitPointSubtype(String exitPointSubtype) {
    this.exitPointSubtype = exitPointSubtype;
  }

  public NameValuePair[] getProperties() {
    return properties;
  }

  public void setProperties(NameValuePair... properties) {
    this.properties = properties;
  }

  /**
   * Returns the first element whose type is the same enum constant, scanning in array order, or
   * null when the array is null, empty or has no match. For example, with types [A, B, A],
   * searching for A returns the element at index 0.
   */
  public static NodeResolutionInfo getFirstInfoOfType(
      NodeResolutionInfo[] infos,
      TransactionExitPointType exitPointType) {
    if (infos == null) {
      return null;
    }
    for (NodeResolutionInfo info : infos) {
      // Uses reference comparison, which is enough for enum constants and also matches a null type
      // to a null search value.
      if (info.exitPointType == exitPointType) {
        return info;
      }
    }
    return null;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("NodeResolutionInfo");
    sb.append("[exitPointType=").append(exitPointType);
    sb.append(", exitPointSubtype=").append(exitPointSubtype);
    sb.append(", properties=").append(CollectionHelper.arrayToString(properties));
    sb.append(']');
    return sb.toString();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    NodeResolutionInfo that = (NodeResolutionInfo) o;

    // Compares subtypes in a null-safe way: two nulls match, while null against a non-null value
    // does not.
    if (exitPointSubtype != null ? !exitPointSubtype.equals(
        that.exitPointSubtype) : that.exitPointSubtype != null) {
      return false;
    }
    if (exitPointType != that.exitPointType) {
      return false;
    }
    if (!CollectionHelper.arrayEquals(properties, that.properties)) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Combines the fields with a multiplier of 31 in the order type, properties, subtype, and a
    // null field contributes 0, so an object with every field null hashes to 0. The fields used
    // must stay the same as those compared in equals.
    int result = exitPointType != null ? exitPointType.hashCode() : 0;
    result = 31 * result + (properties != null ? CollectionHelper
        .getJavaAlgorithmArrayHashCode(properties) : 0);
    result = 31 * result + (exitPointSubtype != null ? exitPointSubtype.hashCode() : 0);
    return result;
  }

  /**
   * JsonIgnore keeps this derived count out of JSON output. A null array counts as 0 properties.
   */
  @JsonIgnore
  public int getNumberOfProperties() {
    return properties != null ? properties.length : 0;
  }
}
