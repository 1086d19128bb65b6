package org.ow2.orchestra.designer.bpmn.model.data.type;

import java.util.ArrayList;
import java.util.List;

/**
 * An XML Schema complex type holding a sequence of elements, in order.
 */
public class XSDSequenceType extends XSDTypeModel {

    private final List<XSDElementModel> elements = new ArrayList<XSDElementModel>();

    public List<XSDElementModel> getElements() {
        return this.elements;
    }
}
