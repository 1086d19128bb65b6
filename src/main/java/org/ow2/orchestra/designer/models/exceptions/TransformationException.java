package org.ow2.orchestra.designer.models.exceptions;

/**
 * Thrown when a designer model cannot be turned into BPMN.
 */
public class TransformationException extends Exception {

    private static final long serialVersionUID = 1L;

    public TransformationException(final String message) {
        super(message);
    }
}
