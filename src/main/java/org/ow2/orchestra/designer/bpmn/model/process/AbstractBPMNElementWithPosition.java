/*
 * Adds diagram bounds to a model element. ShapeTransformer copies x, y, width and height unchanged
 * into a BPMN shape's bounds, so all four values use the diagram's units and origin.
 */
package org.ow2.orchestra.designer.bpmn.model.process;

import org.ow2.orchestra.designer.bpmn.model.AbstractElement;

/**
 * A model element drawn on the designer's diagram, with its position and size.
 */
public abstract class AbstractBPMNElementWithPosition extends AbstractElement {

    /**
     * Like the other three bounds fields, it is 0 until a setter is called.
     */
    private int x;

    private int y;

    private int width;

    private int height;

    public int getX() {
        return this.x;
    }

    public void setX(final int x) {
        this.x = x;
    }

    public int getY() {
        return this.y;
    }

    public void setY(final int y) {
        this.y = y;
    }

    public int getWidth() {
        return this.width;
    }

    public void setWidth(final int width) {
        this.width = width;
    }

    public int getHeight() {
        return this.height;
    }

    public void setHeight(final int height) {
        this.height = height;
    }
}
