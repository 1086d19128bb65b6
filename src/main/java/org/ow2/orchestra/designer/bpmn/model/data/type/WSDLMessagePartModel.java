package org.ow2.orchestra.designer.bpmn.model.data.type;

/**
 * A part of a WSDL message, typed either by an XML Schema type or by an element.
 */
public class WSDLMessagePartModel {

    private String partName;

    private XSDTypeModel xsdType;

    private XSDElementModel xsdElement;

    public String getPartName() {
        return this.partName;
    }

    public void setPartName(final String partName) {
        this.partName = partName;
    }

    public XSDTypeModel getXsdType() {
        return this.xsdType;
    }

    public void setXsdType(final XSDTypeModel xsdType) {
        this.xsdType = xsdType;
    }

    public XSDElementModel getXsdElement() {
        return this.xsdElement;
    }

    public void setXsdElement(final XSDElementModel xsdElement) {
        this.xsdElement = xsdElement;
    }
}
