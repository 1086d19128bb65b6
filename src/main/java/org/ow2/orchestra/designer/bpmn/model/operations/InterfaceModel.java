package org.ow2.orchestra.designer.bpmn.model.operations;

import java.util.LinkedHashMap;
import java.util.Map;

import org.ow2.orchestra.designer.bpmn.model.AbstractElement;
import org.ow2.orchestra.designer.bpmn.model.process.PoolModel;

/**
 * A web service interface: its port type and its operations, by name. The pool is the partner that
 * offers it, or null for the process's own interfaces.
 */
public class InterfaceModel extends AbstractElement {

    /**
     * The port type, in "{namespace}local" form.
     */
    private String portTypeQName;

    private final Map<String, OperationModel> operations = new LinkedHashMap<String, OperationModel>();

    private PoolModel poolModel;

    public String getPortTypeQName() {
        return this.portTypeQName;
    }

    public void setPortTypeQName(final String portTypeQName) {
        this.portTypeQName = portTypeQName;
    }

    public Map<String, OperationModel> getOperations() {
        return this.operations;
    }

    public PoolModel getPoolModel() {
        return this.poolModel;
    }

    public void setPoolModel(final PoolModel poolModel) {
        this.poolModel = poolModel;
    }
}
