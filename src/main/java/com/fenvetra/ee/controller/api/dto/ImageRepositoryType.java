package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.fenvetra.ee.util.collections.ArrayUtils;

/**
 * Class capturing the Image Repository Types supported by the system
 */
@TSCodeGen(exclude = true)
@AS3CodeGen(exclude = true)
public class ImageRepositoryType extends AScopedConfigObject {

  /** The property definitions describing the fields */
  private PropertyDefinition[] propertyDefinitions;

  /** The description of the image repository type */
  private String description;

  /** The fields to support the creation of new images */
  private PropertyDefinition[] imageCreationPropertyDefinitions;

  /** The fully qualified name of the class that provides the implementation for this type */
  private String implClassName;
  
  /**
   * Name, description, builtIn flag and implClassName are overwritten with newState's values, even
   * when those are null. Only the two definition arrays are combined through the inherited merge
   * helper instead of being replaced. newState must not be null.
   */
  public void merge(ImageRepositoryType newState) {
    setName(newState.getName());
    setDescription(newState.getDescription());
    setBuiltIn(newState.isBuiltIn());
    setImplClassName(newState.getImplClassName());

    // merge property definitions
    PropertyDefinition[] mergedDefs = merge(getPropertyDefinitions(), newState.getPropertyDefinitions());
    // The image-creation definitions are merged separately below so the two definition sets never
    // mix.
    setPropertyDefinitions(mergedDefs);

    // merge image creation property definitions
    PropertyDefinition[] mergedImageCreationPropertyDefs = merge(getImageCreationPropertyDefinitions(),
                                                                 newState.getImageCreationPropertyDefinitions());
    setImageCreationPropertyDefinitions(mergedImageCreationPropertyDefs);
  }

  /**
   * @return the propertyDefinitions
   */
  public PropertyDefinition[] getPropertyDefinitions() {
    return propertyDefinitions;
  }

  /**
   * @param propertyDefinitions the propertyDefinitions to set
   */
  public void setPropertyDefinitions(PropertyDefinition[] propertyDefinitions) {
    this.propertyDefinitions = propertyDefinitions;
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

  @Override
  public String toString() {
    final String TAB = "    ";

    String retValue = "";

    retValue = "ImageRepositoryType ( "
        + super.toString() + TAB
        + "propertyDefinitions = " + ArrayUtils.arrayFriendlyToString(this.propertyDefinitions) + TAB
        + "description = " + this.description + TAB
        + " )";

    return retValue;
  }

  /**
   * @return the implClassName
   */
  public String getImplClassName() {
    return implClassName;
  }

  /**
   * @param implClassName the implClassName to set
   */
  public void setImplClassName(String implClassName) {
    this.implClassName = implClassName;
  }

  public PropertyDefinition[] getImageCreationPropertyDefinitions() {
    return imageCreationPropertyDefinitions;
  }

  public void setImageCreationPropertyDefinitions(PropertyDefinition[] imageCreationPropertyDefinitions) {
    this.imageCreationPropertyDefinitions = imageCreationPropertyDefinitions;
  }
}
