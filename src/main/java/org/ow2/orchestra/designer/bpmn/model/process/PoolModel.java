package org.ow2.orchestra.designer.bpmn.model.process;

import java.util.LinkedHashMap;
import java.util.Map;

import org.ow2.orchestra.designer.bpmn.model.operations.InterfaceModel;

/**
 * A partner's pool and the interfaces it offers, by name.
 */
public class PoolModel extends AbstractBPMNElementWithPosition {

    private final Map<String, InterfaceModel> interfaces = new LinkedHashMap<String, InterfaceModel>();

    public Map<String, InterfaceModel> getInterfaces() {
        return this.interfaces;
    }
}
