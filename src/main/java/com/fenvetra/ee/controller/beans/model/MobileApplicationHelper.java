/*
 * Makes a display name by stripping the leading run of letters, digits, hyphens and dots through
 * its last dot (com.example.App becomes App), then trimming.
 */
package com.fenvetra.ee.controller.beans.model;

public class MobileApplicationHelper
{
  private static String removeLeadingDomain(String name)
  {
    String dot = "\\.";
    String alphaNumeric = "a-zA-Z0-9";
    String hyphen = "-";
    String anyNumberOfDomainCharacters = "[" + alphaNumeric + hyphen + dot + "]*";
    String leadingDomainRegex = "^" + anyNumberOfDomainCharacters + dot;
    return name.replaceFirst(leadingDomainRegex, "");
  }
  
  public static String makeDisplayNameFromInternalName(String internalName)
  {
    return removeLeadingDomain(internalName).trim();
  }
}
