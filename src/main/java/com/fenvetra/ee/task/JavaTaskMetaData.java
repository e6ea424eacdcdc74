/*
 * Adds the Java-specific settings of a task to the common ones in TaskMetaData. The constructor
 * fixes the task type to JAVA, and every other field is a plain value with a getter and setter,
 * null or false until set.
 */
package com.fenvetra.ee.task;

/**
 * A task implemented by a Java class: the class (created with the factory method when one is
 * given), the method invoked and the class path it is loaded from.
 */
public class JavaTaskMetaData extends TaskMetaData
{
    private static final long serialVersionUID = 1L;

    private String implementationClassName;
    private String factoryMethod;
    private String invokeMethod;
    private String classpath;
    private boolean loadJarsInClassPathDirs;

    public JavaTaskMetaData()
    {
        // TaskMetaData offers no setter for taskType, so this assignment in the constructor is the
        // only way a Java task gets its type. Without it getTaskType would return null.
        this.taskType = TaskType.JAVA;
    }

    public String getImplementationClassName()
    {
        return implementationClassName;
    }

    public void setImplementationClassName(String implementationClassName)
    {
        this.implementationClassName = implementationClassName;
    }

    public String getFactoryMethod()
    {
        return factoryMethod;
    }

    public void setFactoryMethod(String factoryMethod)
    {
        this.factoryMethod = factoryMethod;
    }

    public String getInvokeMethod()
    {
        return invokeMethod;
    }

    public void setInvokeMethod(String invokeMethod)
    {
        this.invokeMethod = invokeMethod;
    }

    public String getClasspath()
    {
        return classpath;
    }

    public void setClasspath(String classpath)
    {
        this.classpath = classpath;
    }

    public boolean isLoadJarsInClassPathDirs()
    {
        return loadJarsInClassPathDirs;
    }

    public void setLoadJarsInClassPathDirs(boolean loadJarsInClassPathDirs)
    {
        this.loadJarsInClassPathDirs = loadJarsInClassPathDirs;
    }
}
