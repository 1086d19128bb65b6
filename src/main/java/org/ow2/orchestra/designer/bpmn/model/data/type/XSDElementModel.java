package org.ow2.orchestra.designer.bpmn.model.data.type;

/**
 * An XML Schema element and its type.
 */
public class XSDElementModel extends DataTypeModel {

    private XSDTypeModel type;

    public XSDTypeModel getType() {
        return this.type;
    }

    public void setType(final XSDTypeModel type) {
        this.type = type;
    }
}
