/*
 * Turns a designer ProcessModel into a JAXB BPMN Definitions tree. modelToBpmn checks the id and
 * namespace, registers the process and a diagram plane, then builds the collaboration,
 * participant, interfaces and WSDL import, the client pool, the pools and finally every element,
 * all through one shared Designer2BpmnContext. Every cross-reference is a QName made of the target
 * namespace and the referenced element's id. Interfaces and operations are found by name before
 * being created, and messages are cached per WSDL message model, so repeated calls add no
 * duplicates.
 */
package org.ow2.orchestra.designer.models.transformers.designer2bpmn;

import java.util.Collection;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

import org.ow2.orchestra.designer.bpmn.model.AbstractElement;
import org.ow2.orchestra.designer.bpmn.model.data.type.WSDLMessageModel;
import org.ow2.orchestra.designer.bpmn.model.operations.InterfaceModel;
import org.ow2.orchestra.designer.bpmn.model.operations.OperationModel;
import org.ow2.orchestra.designer.bpmn.model.process.PoolModel;
import org.ow2.orchestra.designer.bpmn.model.process.ProcessModel;
import org.ow2.orchestra.designer.models.exceptions.TransformationException;
import org.ow2.orchestra.jaxb.bpmn.Definitions;
import org.ow2.orchestra.jaxb.bpmn.Import;
import org.ow2.orchestra.jaxb.bpmn.Operation;
import org.ow2.orchestra.jaxb.bpmn.Participant;
import org.ow2.orchestra.jaxb.bpmn.TCollaboration;
import org.ow2.orchestra.jaxb.bpmn.TInterface;
import org.ow2.orchestra.jaxb.bpmn.TItemDefinition;
import org.ow2.orchestra.jaxb.bpmn.TMessage;
import org.ow2.orchestra.jaxb.bpmn.TProcess;
import org.ow2.orchestra.jaxb.bpmn.TRootElement;
import org.ow2.orchestra.jaxb.bpmn.bpmndi.BPMNDiagram;
import org.ow2.orchestra.jaxb.bpmn.bpmndi.BPMNPlane;

/**
 * Class with convenience methods to export from Debonitas graphical model to BPMN.
 */
public final class Designer2BpmnTransformer {

    /**
     * Fails on a null or empty process id before it checks the namespace. The other ids are built
     * from the process id; with id "P1" they are "definitionP1", "diagramP1", "planeP1" and later
     * "participantP1".
     */
    public static Definitions modelToBpmn(final ProcessModel processModel) throws TransformationException {
        // The context holds generated objects
        final Designer2BpmnContext context = new Designer2BpmnContext();

        if (processModel.getId() == null || processModel.getId().equals("")) {
            throw new TransformationException("BPMN conversion error: Process has no id.");
        }

        final Definitions definitions = new Definitions();

        // The namespace check has to come first because the namespace becomes the target namespace
        // that every QName built below depends on.
        if (processModel.getWsdlNamespace() == null || processModel.getWsdlNamespace().equals("")) {
            throw new TransformationException("BPMN conversion error: Process has no namespace.");

        } else {
            definitions.setTargetNamespace(processModel.getWsdlNamespace());
        }
        definitions.setId("definition" + processModel.getId());
        definitions.setName(processModel.getName());
        context.setDefinitions(definitions);

        context.setTProcess(new TProcess());
        context.getTProcess().setName(processModel.getName());
        context.getTProcess().setId(processModel.getId());
        context.getTProcess().setIsExecutable(true);
        definitions.getRootElements().add(context.getBpmnObjectFactory().createProcess(context.getTProcess()));

        // generate BPMN DIAGRAM
        final BPMNDiagram diagram = new BPMNDiagram();
        diagram.setId("diagram" + processModel.getId());
        diagram.setName(processModel.getName() + "_Diagram");
        final BPMNPlane plane = new BPMNPlane();
        plane.setId("plane" + processModel.getId());
        // The plane points at the process through {targetNamespace}processId, the same form
        // getDiagramElementOnPlane is given for lookups.
        plane.setBpmnElement(new QName(definitions.getTargetNamespace(), context.getTProcess().getId()));
        diagram.setBPMNPlane(plane);
        // The plane is kept in the context so getDiagramElementOnPlane can search it.
        context.setBpmnPlane(plane);

        definitions.getBPMNDiagrams().add(diagram);

        // Interfaces are generated before the flow elements
        generateProcessInterfaces(processModel, context);

        // generate the client pool
        PoolTransformer.modelToBpmnClientPool(context);

        // Do elements conversions
        // Pools are processed before the other elements
        for (final AbstractElement element : processModel.getElements()) {
            if (element instanceof PoolModel) {
                PoolTransformer.modelToBpmn((PoolModel) element, context);
            }
        }

        // Do elements conversions
        for (final AbstractElement element : processModel.getElements()) {
            // This loop passes every element to ElementTransformer, pools included, so pools are
            // handled by both loops.
            ElementTransformer.modelToBpmn(element, context);
        }

        return definitions;
    }

    /**
     * Reuses the collaboration in the context, or creates one and adds it as a root element. It
     * finds the participant whose processRef points at this process, or creates one, then attaches
     * the interfaces and appends a WSDL import.
     */
    protected static void generateProcessInterfaces(final ProcessModel processModel, final Designer2BpmnContext context)
            throws TransformationException {

        if (context.getCollaboration() == null) {
            final TCollaboration collaboration = new TCollaboration();
            context.setCollaboration(collaboration);
            context.getDefinitions().getRootElements().add(context.getBpmnObjectFactory().createCollaboration(collaboration));
        }

        final TCollaboration collaboration = context.getCollaboration();

        Participant processParticipant = null;

        // The loop does not break, so if several participants match, the last one is used.
        for (final Participant participant : collaboration.getParticipants()) {
            if (new QName(context.getDefinitions().getTargetNamespace(), context.getTProcess().getId()).equals(participant.getProcessRef())) {
                processParticipant = participant;
            }
        }

        if (processParticipant == null) {
            processParticipant = new Participant();
            processParticipant.setProcessRef(new QName(context.getDefinitions().getTargetNamespace(), context.getTProcess().getId()));
            processParticipant.setName(context.getTProcess().getName() + "Participant");
            processParticipant.setId("participant" + context.getTProcess().getId());
            collaboration.getParticipants().add(processParticipant);

            // A shape is generated only for a newly created participant; an existing one keeps
            // whatever shape it already has.
            ShapeTransformer.modelToBpmn(processModel, processParticipant.getId(), context);

        }

        final Collection<InterfaceModel> interfaces = processModel.getInterfaces().values();
        generateInterfaces(context, processParticipant, interfaces);

        // Add imports section
        final Import bpmnImport = new Import();
        bpmnImport.setImportType("http://schemas.xmlsoap.org/wsdl/");
        // The import location is the process name plus ".wsdl", so a process named "Order" gives
        // "Order.wsdl".
        bpmnImport.setLocation(processModel.getName() + ".wsdl");
        bpmnImport.setNamespace(processModel.getWsdlNamespace());
        context.getDefinitions().getImports().add(bpmnImport);

    }

    /**
     * Each interface and operation is matched by name against what is already present and is
     * created only when absent. The participant gets one interface reference per distinct
     * interface id, and operation messages are filled only where none is set yet.
     */
    public static void generateInterfaces(final Designer2BpmnContext context, final Participant participant,
            final Collection<InterfaceModel> interfaces) {
        for (final InterfaceModel interfaceModel : interfaces) {
            final String interfaceName = interfaceModel.getName();
            TInterface tInterface = null;
            for (final JAXBElement<? extends TRootElement> rootElement : context.getDefinitions().getRootElements()) {
                if (rootElement.getValue() instanceof TInterface) {
                    // The loop does not break either, so with duplicate names the last matching
                    // interface is reused.
                    if (((TInterface) rootElement.getValue()).getName().equals(interfaceName)) {
                        tInterface = (TInterface) rootElement.getValue();
                    }
                }
            }

            if (tInterface == null) {
                tInterface = new TInterface();
                tInterface.setId(interfaceModel.getId());
                tInterface.setName(interfaceName);
                if (interfaceModel.getPortTypeQName() != null) {
                    // The port type is read as a string in "{namespace}local" form.
                    tInterface.setImplementationRef(QName.valueOf(interfaceModel.getPortTypeQName()));
                }
                context.getDefinitions().getRootElements().add(context.getBpmnObjectFactory().createInterface(tInterface));
            }
            // The reference uses the id of the TInterface that was found or created, which for a
            // reused interface may differ from this model's id.
            final QName interfaceQName = new QName(context.getDefinitions().getTargetNamespace(), tInterface.getId());
            if (!participant.getInterfaceReves().contains(interfaceQName)) {
                participant.getInterfaceReves().add(interfaceQName);
            }

            for (final OperationModel operationModel : interfaceModel.getOperations().values()) {
                final String operationName = operationModel.getName();
                Operation operation = null;
                for (final Operation interfaceOperation : tInterface.getOperations()) {
                    if (interfaceOperation.getName().equals(operationName)) {
                        operation = interfaceOperation;
                    }
                }
                if (operation == null) {
                    operation = new Operation();
                    operation.setId(operationModel.getId());
                    operation.setName(operationName);
                    tInterface.getOperations().add(operation);
                }

                // An operation that already has an in message keeps it, so the first interface to
                // create or fill an operation decides its messages.
                if (operation.getInMessageRef() == null) {
                    final WSDLMessageModel wsdlMessageModel = operationModel.getInMessageType();
                    final TMessage message = generateMessage(wsdlMessageModel, context);
                    operation.setInMessageRef(new QName(context.getDefinitions().getTargetNamespace(), message.getId()));
                }
                // An out message is added only when the model defines one.
                if (operationModel.getOutMessageType() != null) {
                    if (operation.getOutMessageRef() == null) {
                        final WSDLMessageModel wsdlMessageModel = operationModel.getOutMessageType();
                        final TMessage message = generateMessage(wsdlMessageModel, context);
                        operation.setOutMessageRef(new QName(context.getDefinitions().getTargetNamespace(), message.getId()));
                    }
                }
            }
        }
    }

    /**
     * Returns the cached TMessage for this model or builds one. The item definition is generated
     * first and read back from the data type map, so the message's itemRef points at it. The
     * message is named after the model QName's local part, and its id is "msg" plus the model id,
     * so model id "w7" gives "msgw7".
     */
    public static TMessage generateMessage(final WSDLMessageModel wsdlMessageModel, final Designer2BpmnContext context) {
        if (!context.getMessagesMap().containsKey(wsdlMessageModel)) {
            ElementTransformer.modelToBpmnItemDefinition(wsdlMessageModel, context);
            final TItemDefinition itemDefinition = context.getDataTypeMap().get(wsdlMessageModel);

            final TMessage message = new TMessage();
            message.setName(wsdlMessageModel.getQName().getLocalPart());
            message.setId("msg" + wsdlMessageModel.getId());
            message.setItemRef(new QName(context.getDefinitions().getTargetNamespace(), itemDefinition.getId()));
            context.getDefinitions().getRootElements().add(context.getBpmnObjectFactory().createMessage(message));
            context.getMessagesMap().put(wsdlMessageModel, message);
        }
        // Repeated calls return the same TMessage, so operations and correlation expressions all
        // reference one message root element.
        return context.getMessagesMap().get(wsdlMessageModel);
    }

}
