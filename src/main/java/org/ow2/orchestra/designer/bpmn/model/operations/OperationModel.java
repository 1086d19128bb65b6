/*
 * Describes one operation: the message it takes in, the message it returns, a back link to the
 * interface that holds it, and the positioned process elements that receive it. The back link and
 * the interface's operation map are separate fields, so callers must set both, as
 * DesignerExample's operation helper does.
 */
package org.ow2.orchestra.designer.bpmn.model.operations;

import java.util.ArrayList;
import java.util.List;

import org.ow2.orchestra.designer.bpmn.model.AbstractElement;
import org.ow2.orchestra.designer.bpmn.model.data.type.WSDLMessageModel;
import org.ow2.orchestra.designer.bpmn.model.process.AbstractBPMNElementWithPosition;

/**
 * An operation of an interface, with its in and (optional) out messages and the process elements
 * that receive it.
 */
public class OperationModel extends AbstractElement {

    private WSDLMessageModel inMessageType;

    /**
     * Null for a one-way operation, such as approveOrder in the example.
     */
    private WSDLMessageModel outMessageType;

    private InterfaceModel interfaceModel;

    /**
     * The getter returns this live list, so callers add receivers to it directly, as the example
     * does for the user task that serves approveOrder.
     */
    private final List<AbstractBPMNElementWithPosition> receiveElements = new ArrayList<AbstractBPMNElementWithPosition>();

    public WSDLMessageModel getInMessageType() {
        return this.inMessageType;
    }

    public void setInMessageType(final WSDLMessageModel inMessageType) {
        this.inMessageType = inMessageType;
    }

    public WSDLMessageModel getOutMessageType() {
        return this.outMessageType;
    }

    public void setOutMessageType(final WSDLMessageModel outMessageType) {
        this.outMessageType = outMessageType;
    }

    public InterfaceModel getInterfaceModel() {
        return this.interfaceModel;
    }

    public void setInterfaceModel(final InterfaceModel interfaceModel) {
        this.interfaceModel = interfaceModel;
    }

    public List<AbstractBPMNElementWithPosition> getReceiveElements() {
        return this.receiveElements;
    }
}
