/*
 * Describes one stack frame as text fields plus a nullable line number and a flag, as a plain
 * mutable bean that does no parsing.
 */
package com.fenvetra.ee.controller.api.dto.ui;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * One frame of a mobile crash stack trace. The line number is null when unknown.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMMobileEventStackFrame {
    private String symbolName;
    /**
     * Kept as a String, so whatever form the source gives is passed on unchanged; nothing here
     * converts it to a number.
     */
    private String stackPointer;
    private String packageName;
    private String fileName;
    /**
     * A Long so that the unknown case can be null. Unboxing it without a null check throws
     * NullPointerException.
     */
    private Long lineNumber;
    /**
     * A primitive flag that reads false unless set. EUMMobileEventStackTrace has its own flag of
     * the same name at the thread level.
     */
    private boolean important;

    public String getSymbolName() {
        return symbolName;
    }

    public void setSymbolName(String symbolName) {
        this.symbolName = symbolName;
    }

    public String getStackPointer() {
        return stackPointer;
    }

    public void setStackPointer(String stackPointer) {
        this.stackPointer = stackPointer;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Long getLineNumber() {
        return lineNumber;
    }

    public void setLineNumber(Long lineNumber) {
        this.lineNumber = lineNumber;
    }

    public boolean isImportant() {
        return important;
    }

    public void setImportant(boolean important) {
        this.important = important;
    }
}
