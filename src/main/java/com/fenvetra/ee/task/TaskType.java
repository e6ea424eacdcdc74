package com.fenvetra.ee.task;

/**
 * Kinds of tasks: an executable (file or command) or a Java class.
 */
public enum TaskType
{
    EXECUTABLE,
    JAVA
}
