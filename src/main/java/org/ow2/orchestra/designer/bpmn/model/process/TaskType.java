package org.ow2.orchestra.designer.bpmn.model.process;

/**
 * Kinds of task the designer draws.
 */
public enum TaskType {
    TASK, SERVICE, USER
}
