package com.fenvetra.ee.controller.entity;

import com.fenvetra.ee.controller.api.dto.APersistentObject;

/**
 * Transfer type of {@link TaskExecutionContentEntity}: the accumulated output text of a task
 * execution. The entity converts neither to nor from it; its content changes only through
 * appendText.
 */
public class TaskExecutionContent extends APersistentObject
{
    private static final long serialVersionUID = 1L;

    private String content;

    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }
}
