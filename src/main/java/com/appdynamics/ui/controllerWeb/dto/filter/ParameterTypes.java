/*
 * String constants naming the kinds of list parameter; each string equals its constant's name.
 * Among the classes shown, the subclasses pass COMPARATIVE_NUMBER, COMPARATIVE_TEXT, TEXT, SELECT,
 * MULTI_SELECT, CHILD_SELECT, TREE_LIST and FLY_OUT_SELECT to the superclass constructor.
 */
package com.appdynamics.ui.controllerWeb.dto.filter;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.TypeScriptConstantClass;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@TypeScriptConstantClass
@UiCodeGen
@TSCodeGen(exclude = true)
public class ParameterTypes {

    public static final String BOOLEAN = "BOOLEAN";
    public static final String NUMBER = "NUMBER";
    public static final String COMPARATIVE_NUMBER = "COMPARATIVE_NUMBER";
    public static final String COMPARATIVE_TEXT = "COMPARATIVE_TEXT";
    /**
     * SearchParameter uses TEXT for both its single-value and multi-value forms.
     */
    public static final String TEXT = "TEXT";
    public static final String SELECT = "SELECT";
    public static final String MULTI_SELECT = "MULTI_SELECT";
    public static final String TAGGED_SELECT = "TAGGED_SELECT";
    public static final String CHILD_SELECT = "CHILD_SELECT";
    public static final String TREE_LIST = "TREE_LIST";
    public static final String FLY_OUT_SELECT = "FLY_OUT_SELECT";
}
