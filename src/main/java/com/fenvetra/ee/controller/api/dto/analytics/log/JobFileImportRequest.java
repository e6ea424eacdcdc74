/*
 * Serializable request carrying a job file's name and its whole content as one string, both null
 * until their setters are called.
 */
package com.fenvetra.ee.controller.api.dto.analytics.log;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;

@UiCodeGen
@TSCodeGen(exclude = true)
@AS3CodeGen(exclude = true)
public class JobFileImportRequest implements Serializable
{
    private static final long serialVersionUID = 1L;
    private String jobFileName;
    /**
     * The content travels as text, not bytes, and is held in full in memory.
     */
    private String jobFileContent;

    public String getJobFileContent()
    {
        return this.jobFileContent;
    }

    public void setJobFileContent(final String content)
    {
        this.jobFileContent = content;
    }

    public String getJobFileName()
    {
        return this.jobFileName;
    }

    public void setJobFileName(final String fileName)
    {
        this.jobFileName = fileName;
    }

}
