/*
 * Holds a correlation's identity and the data type of its value. Correlation mappings point to it
 * to say where that value is read in a message.
 */
package org.ow2.orchestra.designer.bpmn.model.operations;

import org.ow2.orchestra.designer.bpmn.model.AbstractElement;
import org.ow2.orchestra.designer.bpmn.model.data.type.DataTypeModel;

/**
 * A correlation and the type of its value.
 */
public class CorrelationModel extends AbstractElement {

    private DataTypeModel type;

    public DataTypeModel getType() {
        return this.type;
    }

    public void setType(final DataTypeModel type) {
        this.type = type;
    }
}
