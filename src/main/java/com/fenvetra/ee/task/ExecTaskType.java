package com.fenvetra.ee.task;

/**
 * What an executable task runs: a file (script) or a command.
 */
public enum ExecTaskType
{
    FILE,
    COMMAND
}
