/*
 * Holds the shared state of one designer-to-BPMN run: the three JAXB object factories, the
 * Definitions root, the process, collaboration and diagram plane, and maps from designer models to
 * the BPMN objects already built for them. The transformer sets definitions, process and plane in
 * that order, and the collaboration when interfaces are generated; until then those getters return
 * null. Generators check the maps before building anything and then fill them, so each model
 * yields one BPMN element however often it is reached. The getters hand out the live maps and
 * objects, and callers change them in place.
 */
package org.ow2.orchestra.designer.models.transformers.designer2bpmn;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

import org.ow2.orchestra.designer.bpmn.model.AbstractElement;
import org.ow2.orchestra.designer.bpmn.model.data.type.DataTypeModel;
import org.ow2.orchestra.designer.bpmn.model.data.type.WSDLMessageModel;
import org.ow2.orchestra.designer.bpmn.model.operations.CorrelationModel;
import org.ow2.orchestra.jaxb.bpmn.Definitions;
import org.ow2.orchestra.jaxb.bpmn.ObjectFactory;
import org.ow2.orchestra.jaxb.bpmn.TCollaboration;
import org.ow2.orchestra.jaxb.bpmn.TConversationNode;
import org.ow2.orchestra.jaxb.bpmn.TCorrelationProperty;
import org.ow2.orchestra.jaxb.bpmn.TFlowElement;
import org.ow2.orchestra.jaxb.bpmn.TItemDefinition;
import org.ow2.orchestra.jaxb.bpmn.TMessage;
import org.ow2.orchestra.jaxb.bpmn.TProcess;
import org.ow2.orchestra.jaxb.bpmn.bpmndi.BPMNEdge;
import org.ow2.orchestra.jaxb.bpmn.bpmndi.BPMNPlane;
import org.ow2.orchestra.jaxb.bpmn.bpmndi.BPMNShape;
import org.ow2.orchestra.jaxb.bpmn.di.DiagramElement;

/**
 * Transformation context class that store BPMN objects factories and the already generated corresponding process elements.
 */
public final class Designer2BpmnContext {

    private final ObjectFactory bpmnObjectFactory = new ObjectFactory();

    private final org.ow2.orchestra.jaxb.bpmn.bpmndi.ObjectFactory bpmndiObjectFactory = new org.ow2.orchestra.jaxb.bpmn.bpmndi.ObjectFactory();

    private final org.ow2.orchestra.jaxb.bpmn.dc.ObjectFactory bpmnDcObjectFactory = new org.ow2.orchestra.jaxb.bpmn.dc.ObjectFactory();

    /**
     * Null until setDefinitions is called; most generators read its target namespace to build
     * every QName reference, so they must run after it is set.
     */
    private Definitions definitions = null;

    private TProcess tProcess = null;

    /**
     * Stays null until generateProcessInterfaces creates one, and that method tests for null to
     * decide whether to create it or reuse it.
     */
    private TCollaboration collaboration = null;

    /**
     * When this is null, getDiagramElementOnPlane finds nothing and returns null.
     */
    private BPMNPlane bpmnPlane = null;

    /**
     * Map that stores elements associations between ProcessModel elements and their corresponding BPMN elements.
     */
    private final Map<AbstractElement, TFlowElement> modelsMap = new HashMap<AbstractElement, TFlowElement>();

    /**
     * Store generated itemDefinitions.
     */
    private final Map<DataTypeModel, TItemDefinition> dataTypeMap = new HashMap<DataTypeModel, TItemDefinition>();

    /**
     * Store correlation properties corresponding to debonitas correlation models.
     */
    private final Map<CorrelationModel, TCorrelationProperty> correlationsMap = new HashMap<CorrelationModel, TCorrelationProperty>();

    /**
     * Store conversations corresponding to debonitas correlation models.
     */
    private final Map<CorrelationModel, TConversationNode> conversationsMap = new HashMap<CorrelationModel, TConversationNode>();

    /**
     * Store messages corresponding to debonitas WSDL messages models.
     */
    private final Map<WSDLMessageModel, TMessage> messagesMap = new HashMap<WSDLMessageModel, TMessage>();

    public ObjectFactory getBpmnObjectFactory() {
        return this.bpmnObjectFactory;
    }

    public org.ow2.orchestra.jaxb.bpmn.bpmndi.ObjectFactory getBpmndiObjectFactory() {
        return this.bpmndiObjectFactory;
    }

    public org.ow2.orchestra.jaxb.bpmn.dc.ObjectFactory getBpmnDcObjectFactory() {
        return this.bpmnDcObjectFactory;
    }

    public Definitions getDefinitions() {
        return this.definitions;
    }

    public void setDefinitions(final Definitions definitions) {
        this.definitions = definitions;

    }

    public TProcess getTProcess() {
        return this.tProcess;
    }

    public void setTProcess(final TProcess tProcess) {
        this.tProcess = tProcess;
    }

    /**
     * Returns the live map, so entries put by callers are seen by every later lookup.
     */
    public Map<AbstractElement, TFlowElement> getModelsMap() {
        return this.modelsMap;
    }

    public Map<DataTypeModel, TItemDefinition> getDataTypeMap() {
        return this.dataTypeMap;
    }

    public BPMNPlane getBpmnPlane() {
        return this.bpmnPlane;
    }

    public void setBpmnPlane(final BPMNPlane bpmnPlane) {
        this.bpmnPlane = bpmnPlane;
    }

    /**
     * <p>
     * Scans generated bpmn plane in order to find the diagram element that references the given bpmn element.
     * </p>
     * 
     * @param name
     *            The QName of the bpmn element referenced by the DiagramElement to find
     * @return The DiagramElement referencing the given bpmn element, or null if none is found
     */
    public DiagramElement getDiagramElementOnPlane(final QName name) {
        // A null name or a missing plane skips the scan entirely.
        if (name != null && bpmnPlane != null) {
            // A linear scan in list order that returns the first element whose bpmnElement equals
            // the name, so a duplicate reference further down is never returned.
            for (final JAXBElement<? extends DiagramElement> jaxbDiag : bpmnPlane.getDiagramElements()) {
                final DiagramElement element = jaxbDiag.getValue();
                // Only planes, shapes and edges are compared; any other DiagramElement subtype is
                // skipped even if it refers to the same element.
                if (element instanceof BPMNPlane) {
                    if (name.equals(((BPMNPlane) element).getBpmnElement())) {
                        return element;
                    }
                } else if (element instanceof BPMNShape) {
                    if (name.equals(((BPMNShape) element).getBpmnElement())) {
                        return element;
                    }
                } else if (element instanceof BPMNEdge) {
                    if (name.equals(((BPMNEdge) element).getBpmnElement())) {
                        return element;
                    }
                }
            }
        }
        // Reached on a null argument or when no planes, shapes or edges on the plane match.
        return null;
    }

    public void setCollaboration(final TCollaboration tCollaboration) {
        this.collaboration = tCollaboration;
    }

    public TCollaboration getCollaboration() {
        return this.collaboration;
    }

    /**
     * Keyed by the same CorrelationModel objects as the conversations map, but the property and
     * the conversation built for one model are stored and looked up separately.
     */
    public Map<CorrelationModel, TCorrelationProperty> getCorrelationsMap() {
        return this.correlationsMap;
    }

    public Map<WSDLMessageModel, TMessage> getMessagesMap() {
        return this.messagesMap;
    }

    public Map<CorrelationModel, TConversationNode> getConversationsMap() {
        return this.conversationsMap;
    }

}
