/*
 * A value object for one string condition, made of a match type, a pattern and an inverse flag.
 * Equality and hashing are defined over all three fields.
 */
package com.appdynamics.ui.api.apm.config.userExperienceAppIntegration.businessTransactionEumCorrelation;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.Objects;

@TSCodeGen(exclude = true)
@UiCodeGen
public class UiSimpleStringMatch {

  public UiStringMatchType extendedMatchType;
  public String extendedMatchPattern;
  public boolean inverse;

  /**
   * Leaves the type and pattern null and inverse false, for callers that set the fields
   * afterwards.
   */
  public UiSimpleStringMatch() {

  }

  public UiSimpleStringMatch(UiStringMatchType extendedMatchType, String extendedMatchPattern,
                             boolean inverse) {
    this.extendedMatchType = extendedMatchType;
    this.extendedMatchPattern = extendedMatchPattern;
    this.inverse = inverse;
  }

  /**
   * Hashes the same three fields that equals compares, so equal instances give equal hash codes
   * and behave correctly in hash sets and maps.
   */
  @Override
  public int hashCode() {
    return Objects.hash(extendedMatchType, extendedMatchPattern, inverse);
  }

  @Override
  public boolean equals(Object o) {
    // A null argument fails instanceof and returns false. Instances of subclasses pass the check.
    if(o instanceof UiSimpleStringMatch) {
      UiSimpleStringMatch s = (UiSimpleStringMatch) o;
      // Comparing enum constants by reference is exact. The pattern uses Objects.equals, so two
      // null patterns count as equal.
      return (this.extendedMatchType == s.extendedMatchType &&
          Objects.equals(this.extendedMatchPattern, s.extendedMatchPattern) &&
          this.inverse == s.inverse);
    }

    return false;
  }
}
