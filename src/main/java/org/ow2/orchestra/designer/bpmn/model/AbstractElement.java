package org.ow2.orchestra.designer.bpmn.model;

/**
 * Base of the designer's model elements: an id and a name.
 */
public abstract class AbstractElement {

    private String id;

    private String name;

    public String getId() {
        return this.id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(final String name) {
        this.name = name;
    }
}
