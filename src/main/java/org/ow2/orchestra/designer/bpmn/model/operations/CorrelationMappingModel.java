package org.ow2.orchestra.designer.bpmn.model.operations;

import org.ow2.orchestra.designer.bpmn.model.data.type.WSDLMessageModel;
import org.ow2.orchestra.designer.bpmn.model.data.type.WSDLMessagePartModel;

/**
 * Where a correlation's value is read in a message: the part and, optionally, a child node of it.
 */
public class CorrelationMappingModel {

    private CorrelationModel correlationModel;

    private WSDLMessageModel messageModel;

    private WSDLMessagePartModel messagePartModel;

    /**
     * The child node of the part, in "{namespace}local" form, or null for the part itself.
     */
    private String childNodeSelector;

    public CorrelationModel getCorrelationModel() {
        return this.correlationModel;
    }

    public void setCorrelationModel(final CorrelationModel correlationModel) {
        this.correlationModel = correlationModel;
    }

    public WSDLMessageModel getMessageModel() {
        return this.messageModel;
    }

    public void setMessageModel(final WSDLMessageModel messageModel) {
        this.messageModel = messageModel;
    }

    public WSDLMessagePartModel getMessagePartModel() {
        return this.messagePartModel;
    }

    public void setMessagePartModel(final WSDLMessagePartModel messagePartModel) {
        this.messagePartModel = messagePartModel;
    }

    public String getChildNodeSelector() {
        return this.childNodeSelector;
    }

    public void setChildNodeSelector(final String childNodeSelector) {
        this.childNodeSelector = childNodeSelector;
    }
}
