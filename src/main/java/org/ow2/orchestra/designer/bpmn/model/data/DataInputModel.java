package org.ow2.orchestra.designer.bpmn.model.data;

import org.ow2.orchestra.designer.bpmn.model.AbstractElement;
import org.ow2.orchestra.designer.bpmn.model.data.type.DataTypeModel;

/**
 * A data input of a task, and its type.
 */
public class DataInputModel extends AbstractElement {

    private DataTypeModel type;

    public DataTypeModel getType() {
        return this.type;
    }

    public void setType(final DataTypeModel type) {
        this.type = type;
    }
}
