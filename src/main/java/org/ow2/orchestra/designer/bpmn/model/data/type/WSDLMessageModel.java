package org.ow2.orchestra.designer.bpmn.model.data.type;

import java.util.ArrayList;
import java.util.List;

/**
 * A WSDL message and its parts, in order.
 */
public class WSDLMessageModel extends DataTypeModel {

    private final List<WSDLMessagePartModel> parts = new ArrayList<WSDLMessagePartModel>();

    public List<WSDLMessagePartModel> getParts() {
        return this.parts;
    }
}
