package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.fenvetra.ee.util.collections.ArrayUtils;

/**
 * A configured repository of some ImageRepositoryType. Its properties carry the values that type's
 * property definitions describe.
 */
@TSCodeGen(exclude = true)
@AS3CodeGen(exclude = true)
public class ImageRepository extends AScopedConfigObject {

  /** The type of the repository */
  private ImageRepositoryType imageRepositoryType;

  /** Properties of the repository based on its type */
  private Property[] properties;

  /** Optional description */
  private String description;

  /**
   * @return the imageRepositoryType
   */
  public ImageRepositoryType getImageRepositoryType() {
    return imageRepositoryType;
  }

  /**
   * @param imageRepositoryType the imageRepositoryType to set
   */
  public void setImageRepositoryType(ImageRepositoryType imageRepositoryType) {
    this.imageRepositoryType = imageRepositoryType;
  }

  /**
   * @return the properties
   */
  public Property[] getProperties() {
    return properties;
  }

  /**
   * @param properties the properties to set
   */
  public void setProperties(Property[] properties) {
    this.properties = properties;
  }

  /**
   * @return the description
   */
  public String getDescription() {
    return description;
  }

  /**
   * @param description the description to set
   */
  public void setDescription(String description) {
    this.description = description;
  }

  /**
   * Arrays go through ArrayUtils.arrayFriendlyToString rather than the array's default identity
   * string. A null description is printed as "null".
   */
  @Override
  public String toString() {
    final String TAB = "    ";

    String retValue = "";

    retValue = "ImageRepository ( "
        + super.toString() + TAB
        + "imageRepositoryType = " + this.imageRepositoryType + TAB
        + "properties = " + ArrayUtils.arrayFriendlyToString(this.properties) + TAB
        + "description = " + this.description + TAB
        + " )";

    return retValue;
  }
}
