/*
 * Root of the designer model that the exporter reads. The element list holds drawn elements such
 * as tasks and pools in insertion order. The interface map holds the process's own services, and
 * the data object list holds the variables that tasks can map to. The getters return the live
 * collections, so callers fill them in place.
 */
package org.ow2.orchestra.designer.bpmn.model.process;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.ow2.orchestra.designer.bpmn.model.AbstractElement;
import org.ow2.orchestra.designer.bpmn.model.data.DataObjectModel;
import org.ow2.orchestra.designer.bpmn.model.operations.InterfaceModel;

/**
 * The designer's process: its elements, the interfaces it offers and its data objects. Its
 * position is the process pool's.
 */
public class ProcessModel extends AbstractBPMNElementWithPosition {

    /**
     * The example sets this to the same namespace it uses for its types and port types.
     */
    private String wsdlNamespace;

    /**
     * Holds mixed kinds; ElementTransformer turns tasks and data objects into BPMN and passes over
     * every other kind.
     */
    private final List<AbstractElement> elements = new ArrayList<AbstractElement>();

    /**
     * The process's own interfaces, by name.
     */
    private final Map<String, InterfaceModel> interfaces = new LinkedHashMap<String, InterfaceModel>();

    private final List<DataObjectModel> dataObjects = new ArrayList<DataObjectModel>();

    public String getWsdlNamespace() {
        return this.wsdlNamespace;
    }

    public void setWsdlNamespace(final String wsdlNamespace) {
        this.wsdlNamespace = wsdlNamespace;
    }

    public List<AbstractElement> getElements() {
        return this.elements;
    }

    public Map<String, InterfaceModel> getInterfaces() {
        return this.interfaces;
    }

    public List<DataObjectModel> getDataObjects() {
        return this.dataObjects;
    }
}
