/*
 * Tests the two exports a designer runs, Designer2BpmnTransformer.modelToBpmn and
 * WSDLGenerator.writeWsdl, against one small process model that buildProcess rebuilds before every
 * test. The tests find the exported JAXB objects by type and id through the root, flowElement and
 * flow helpers. Where the saved XML matters, they marshal through JAXB and read the result back as
 * a DOM. Some tests change the shared fields process, serviceTask, plainTask and partnerInterface,
 * so each rejection case in rejectsModelsItCannotExport calls buildProcess again before it breaks
 * one part of the model and expects a TransformationException.
 */
package org.ow2.orchestra.designer.models.transformers.designer2bpmn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.ow2.orchestra.designer.bpmn.model.AbstractElement;
import org.ow2.orchestra.designer.bpmn.model.data.DataInputModel;
import org.ow2.orchestra.designer.bpmn.model.data.DataObjectModel;
import org.ow2.orchestra.designer.bpmn.model.data.type.DataTypeModel;
import org.ow2.orchestra.designer.bpmn.model.data.type.WSDLMessageModel;
import org.ow2.orchestra.designer.bpmn.model.data.type.WSDLMessagePartModel;
import org.ow2.orchestra.designer.bpmn.model.data.type.XSDElementModel;
import org.ow2.orchestra.designer.bpmn.model.data.type.XSDSequenceType;
import org.ow2.orchestra.designer.bpmn.model.data.type.XSDSimpleType;
import org.ow2.orchestra.designer.bpmn.model.operations.CorrelationMappingModel;
import org.ow2.orchestra.designer.bpmn.model.operations.CorrelationModel;
import org.ow2.orchestra.designer.bpmn.model.operations.InterfaceModel;
import org.ow2.orchestra.designer.bpmn.model.operations.OperationModel;
import org.ow2.orchestra.designer.bpmn.model.process.PoolModel;
import org.ow2.orchestra.designer.bpmn.model.process.ProcessModel;
import org.ow2.orchestra.designer.bpmn.model.process.TaskModel;
import org.ow2.orchestra.designer.bpmn.model.process.TaskType;
import org.ow2.orchestra.designer.models.exceptions.TransformationException;
import org.ow2.orchestra.jaxb.bpmn.Definitions;
import org.ow2.orchestra.jaxb.bpmn.MessageFlow;
import org.ow2.orchestra.jaxb.bpmn.Participant;
import org.ow2.orchestra.jaxb.bpmn.TBaseElement;
import org.ow2.orchestra.jaxb.bpmn.TCollaboration;
import org.ow2.orchestra.jaxb.bpmn.TConversationNode;
import org.ow2.orchestra.jaxb.bpmn.TCorrelationProperty;
import org.ow2.orchestra.jaxb.bpmn.TDataObject;
import org.ow2.orchestra.jaxb.bpmn.TFormalExpression;
import org.ow2.orchestra.jaxb.bpmn.TInterface;
import org.ow2.orchestra.jaxb.bpmn.TItemDefinition;
import org.ow2.orchestra.jaxb.bpmn.TMessage;
import org.ow2.orchestra.jaxb.bpmn.TPotentialOwner;
import org.ow2.orchestra.jaxb.bpmn.TProcess;
import org.ow2.orchestra.jaxb.bpmn.TServiceTask;
import org.ow2.orchestra.jaxb.bpmn.TTask;
import org.ow2.orchestra.jaxb.bpmn.TUserTask;
import org.ow2.orchestra.jaxb.bpmn.bpmndi.BPMNShape;
import org.ow2.orchestra.jaxb.bpmn.dc.Bounds;
import org.ow2.orchestra.jaxb.bpmn.di.DiagramElement;
import org.ow2.orchestra.util.XmlUtil;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The two jobs a designer calls, export to BPMN and the WSDL, on one small process: its own
 * interface (operation "start" bound, "review" served by a user task), a partner pool, a service
 * task with data and a correlation, a user task and a plain task.
 */
public class DesignerExportTest {

    /**
     * Namespace of the process WSDL, its types and its messages; the tests expect every exported
     * reference QName to use it.
     */
    private static final String NS = "urn:test";

    /**
     * XML Schema namespace, used both to name the built-in string type and to find schema elements
     * in the written WSDL.
     */
    private static final String XSD = "http://www.w3.org/2001/XMLSchema";

    /**
     * Gives writesWsdl a new directory for each test, removed afterwards.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /**
     * Rebuilt by buildProcess; tests and assertRejected change it in place.
     */
    private ProcessModel process;

    /**
     * Kept so that rejection cases can break its operation, output variables and data mappings.
     */
    private TaskModel serviceTask;

    /**
     * Kept so that a rejection case can blank its id.
     */
    private TaskModel plainTask;

    /**
     * Kept so that a rejection case can attach an operation its map does not hold.
     */
    private InterfaceModel partnerInterface;

    /**
     * JUnit runs this before every test, and assertRejected also calls it directly so each
     * broken-model case starts from the whole model. Width 800 and height 300 become the P1
     * participant shape, expected as "0.0 0.0 800.0 300.0".
     */
    @Before
    public void buildProcess() {
        this.process = new ProcessModel();
        this.process.setId("P1");
        this.process.setName("Proc");
        this.process.setWsdlNamespace(NS);
        this.process.setWidth(800);
        this.process.setHeight(300);

        // Types: the simple type Code, and the element result whose sequence type ResultType holds
        // one child value typed xsd:string.
        final XSDSimpleType code = named(new XSDSimpleType(), "s1", new QName(NS, "Code"));
        final XSDElementModel value = named(new XSDElementModel(), "e2", new QName(NS, "value"));
        value.setType(named(new XSDSimpleType(), "s2", new QName(XSD, "string")));
        final XSDSequenceType resultType = named(new XSDSequenceType(), "q1", new QName(NS, "ResultType"));
        resultType.getElements().add(value);
        final XSDElementModel result = named(new XSDElementModel(), "e1", new QName(NS, "result"));
        result.setType(resultType);

        // request has one part "body" that refers to a type, and response has one part "result"
        // that refers to an element; writesWsdl expects "request/body type tns:Code" and
        // "response/result element tns:result".
        final WSDLMessagePartModel body = new WSDLMessagePartModel();
        body.setPartName("body");
        body.setXsdType(code);
        final WSDLMessageModel request = named(new WSDLMessageModel(), "m1", new QName(NS, "request"));
        request.getParts().add(body);
        final WSDLMessagePartModel resultPart = new WSDLMessagePartModel();
        resultPart.setPartName("result");
        resultPart.setXsdElement(result);
        final WSDLMessageModel response = named(new WSDLMessageModel(), "m2", new QName(NS, "response"));
        response.getParts().add(resultPart);

        // The port type is given as "{namespace}local", and the export is expected to give
        // implementationRef QName(NS, "ProcessService"). The interface is keyed by its name in the
        // process map.
        final InterfaceModel own = element(new InterfaceModel(), "i1", "ProcessService");
        own.setPortTypeQName("{" + NS + "}ProcessService");
        this.process.getInterfaces().put(own.getName(), own);
        operation(own, "o1", "start", request, response);
        // review has no out message, so the export is expected to leave its outMessageRef null.
        final OperationModel review = operation(own, "o3", "review", request, null);

        // The pool bounds 10, 400, 500, 100 are expected back on the "pool1" shape as "10.0 400.0
        // 500.0 100.0".
        final PoolModel pool = element(new PoolModel(), "pool1", "Partner");
        pool.setX(10);
        pool.setY(400);
        pool.setWidth(500);
        pool.setHeight(100);
        this.partnerInterface = element(new InterfaceModel(), "i2", "PartnerService");
        // The link runs both ways: the interface points to the pool, and the pool's map holds the
        // interface under its name.
        this.partnerInterface.setPoolModel(pool);
        pool.getInterfaces().put(this.partnerInterface.getName(), this.partnerInterface);
        // call carries both messages, which gives the service task one outgoing and one incoming
        // message flow.
        final OperationModel call = operation(this.partnerInterface, "o2", "call", request, response);
        this.process.getElements().add(pool);

        // obj1 holds the sequence type and obj2 the simple type; the export is expected to give
        // obj2 itemSubjectRef QName(NS, "s1"), the type's id.
        final DataObjectModel resultObject = element(new DataObjectModel(), "obj1", "result");
        resultObject.setType(resultType);
        final DataObjectModel codeObject = element(new DataObjectModel(), "obj2", "code");
        codeObject.setType(code);
        this.process.getDataObjects().add(resultObject);
        this.process.getDataObjects().add(codeObject);

        this.serviceTask = task("t1", TaskType.SERVICE, call);
        this.serviceTask.setX(100);
        this.serviceTask.setY(50);
        this.serviceTask.setWidth(120);
        this.serviceTask.setHeight(60);
        // Each mapping entry pairs a data input name (key) with a data object name (value); two
        // rejection cases break one side each.
        final DataInputModel input = element(new DataInputModel(), "di1", "in");
        input.setType(code);
        this.serviceTask.getDataInputs().add(input);
        this.serviceTask.getDataMappingModel().getMappings().put("in", "code");
        // This output variable becomes data output "dataOutputobj1" named "result"; clearing the
        // list is rejected with "No variable defined for task t1.".
        this.serviceTask.getOutputVariables().add(resultObject);
        // The correlation takes property c1 from the body part of the request. The selector
        // "{urn:sel}id" is expected back in the saved file as "/body/nsN:id", with that prefix
        // bound to urn:sel.
        final CorrelationMappingModel mapping = new CorrelationMappingModel();
        mapping.setCorrelationModel(element(new CorrelationModel(), "c1", "orderId"));
        mapping.setMessageModel(request);
        mapping.setMessagePartModel(body);
        mapping.setChildNodeSelector("{urn:sel}id");
        this.serviceTask.getRequestCorrelationMappingModels().add(mapping);

        // Listing the user task among review's receive elements keeps review out of the SOAP
        // binding, so writesWsdl expects only "start" to be bound.
        final TaskModel userTask = task("u1", TaskType.USER, review);
        userTask.setPotentialOwnerExpression("manager");
        review.getReceiveElements().add(userTask);
        // With no operation, this task is expected to export as a plain BPMN task.
        this.plainTask = task("t3", TaskType.TASK, null);
    }

    @Test
    public void exportsProcessCollaborationAndDiagram() throws Exception {
        // Marshalling first means the definitions must save through JAXB without error before
        // anything is checked; the document is thrown away.
        final Definitions definitions = Designer2BpmnTransformer.modelToBpmn(this.process);
        marshal(definitions);

        // Ids derive from the model: "definition" plus the process id gives "definitionP1", and
        // the process name plus ".wsdl" gives the import location "Proc.wsdl".
        assertEquals("definitionP1", definitions.getId());
        assertEquals(NS, definitions.getTargetNamespace());
        assertEquals("Proc.wsdl", definitions.getImports().get(0).getLocation());
        assertEquals("P1", root(definitions, TProcess.class, "P1").getId());
        assertEquals(new QName(NS, "P1"), definitions.getBPMNDiagrams().get(0).getBPMNPlane().getBpmnElement());

        // Three participants in order: the process P1 with its own interface i1, one with neither
        // a process nor an interface, and the pool with i2.
        final List<Participant> participants = collaboration(definitions).getParticipants();
        assertEquals(3, participants.size());
        assertEquals(new QName(NS, "P1"), participants.get(0).getProcessRef());
        assertEquals("participantP1", participants.get(0).getId());
        assertEquals(new QName(NS, "i1"), participants.get(0).getInterfaceReves().get(0));
        assertNull(participants.get(1).getProcessRef());
        assertTrue(participants.get(1).getInterfaceReves().isEmpty());
        assertEquals("pool1", participants.get(2).getId());
        assertEquals(new QName(NS, "i2"), participants.get(2).getInterfaceReves().get(0));

        final TInterface own = root(definitions, TInterface.class, "i1");
        assertEquals(new QName(NS, "ProcessService"), own.getImplementationRef());
        // Message ids are "msg" plus the WSDL message id (m1 gives "msgm1"), and each message's
        // itemRef names an item definition whose id is the message id.
        assertEquals(new QName(NS, "msgm1"), own.getOperations().get(0).getInMessageRef());
        assertEquals(new QName(NS, "msgm2"), own.getOperations().get(0).getOutMessageRef());
        assertNull(own.getOperations().get(1).getOutMessageRef());
        assertEquals(new QName(NS, "m1"), root(definitions, TMessage.class, "msgm1").getItemRef());
        assertEquals(new QName(NS, "request"), root(definitions, TItemDefinition.class, "m1").getStructureRef());

        assertEquals("0.0 0.0 800.0 300.0", bounds(definitions, "participantP1"));
        assertEquals("10.0 400.0 500.0 100.0", bounds(definitions, "pool1"));
        assertEquals("100.0 50.0 120.0 60.0", bounds(definitions, "t1"));
        // The bounds checks above cover three of these five diagram elements.
        assertEquals(5, definitions.getBPMNDiagrams().get(0).getBPMNPlane().getDiagramElements().size());
    }

    @Test
    public void exportsServiceTaskWithFlowsAndData() throws Exception {
        final Definitions definitions = Designer2BpmnTransformer.modelToBpmn(this.process);
        final TServiceTask task = flow(definitions, TServiceTask.class, "t1");
        // The operation reference uses the partner operation's id, o2.
        assertEquals(new QName(NS, "o2"), task.getOperationRef());

        final List<MessageFlow> flows = collaboration(definitions).getMessageFlows();
        // Exactly two flows, both for t1: "inMsgFlowt1" carries msgm1 from the task to the pool,
        // and "outMsgFlowt1" carries msgm2 back. So the user task and the plain task get none.
        assertEquals(2, flows.size());
        assertEquals("inMsgFlowt1", flows.get(0).getId());
        assertEquals(new QName(NS, "t1"), flows.get(0).getSourceRef());
        assertEquals(new QName(NS, "pool1"), flows.get(0).getTargetRef());
        assertEquals(new QName(NS, "msgm1"), flows.get(0).getMessageRef());
        assertEquals("outMsgFlowt1", flows.get(1).getId());
        assertEquals(new QName(NS, "pool1"), flows.get(1).getSourceRef());
        assertEquals(new QName(NS, "msgm2"), flows.get(1).getMessageRef());

        assertEquals("di1", task.getIoSpecification().getDataInputs().get(0).getId());
        // The data output id is "dataOutput" plus the data object id, and the output takes the
        // data object's name.
        assertEquals("dataOutputobj1", task.getIoSpecification().getDataOutputs().get(0).getId());
        assertEquals("result", task.getIoSpecification().getDataOutputs().get(0).getName());
        // assertSame checks that the associations point at the very objects held in the process
        // and in the io specification, not at equal copies.
        assertSame(flow(definitions, TDataObject.class, "obj1"), task.getDataOutputAssociations().get(0).getTargetRef());
        final TDataObject code = flow(definitions, TDataObject.class, "obj2");
        assertEquals(new QName(NS, "s1"), code.getItemSubjectRef());
        assertSame(code, task.getDataInputAssociations().get(0).getSourceReves().get(0).getValue());
        assertSame(task.getIoSpecification().getDataInputs().get(0), task.getDataInputAssociations().get(0).getTargetRef());
    }

    @Test
    public void exportsCorrelationOnTheRequestFlow() throws Exception {
        final Definitions definitions = Designer2BpmnTransformer.modelToBpmn(this.process);
        // The correlation property takes the correlation's id. The local part of its type names an
        // item definition that must resolve to xsd:string.
        final TCorrelationProperty property = root(definitions, TCorrelationProperty.class, "c1");
        assertEquals(new QName(XSD, "string"),
                root(definitions, TItemDefinition.class, property.getType().getLocalPart()).getStructureRef());
        // The retrieval expression is tied to the request message msgm1, the one the mapping
        // names.
        assertEquals(new QName(NS, "msgm1"), property.getCorrelationPropertyRetrievalExpressions().get(0).getMessageRef());

        final TConversationNode conversation = (TConversationNode) collaboration(definitions).getConversationNodes().get(0).getValue();
        // Ids are built from the correlation id: "conversation" plus c1, and "ck" plus c1 for the
        // key.
        assertEquals("conversationc1", conversation.getId());
        assertEquals("ckc1", conversation.getCorrelationKeies().get(0).getId());
        assertEquals(new QName(NS, "c1"), conversation.getCorrelationKeies().get(0).getCorrelationPropertyReves().get(0));
        // The conversation refers only to the request flow, "inMsgFlowt1".
        assertEquals(new QName(NS, "inMsgFlowt1"), conversation.getMessageFlowReves().get(0));

        // As saved, the path's prefix is declared on the path itself.
        final Element path = (Element) marshal(definitions).getElementsByTagNameNS("*", "messagePath").item(0);
        final String text = path.getTextContent();
        // The prefix is generated: "ns" followed by digits.
        assertTrue(text, text.matches("/body/ns\\d+:id"));
        // "/body/" is six characters, so for "/body/ns3:id" the substring is "ns3", which must
        // resolve on the path element itself to urn:sel.
        assertEquals("urn:sel", path.lookupNamespaceURI(text.substring(6, text.indexOf(':'))));
    }

    @Test
    public void exportsUserTaskWithPotentialOwnerAndNoFlows() throws Exception {
        final Definitions definitions = Designer2BpmnTransformer.modelToBpmn(this.process);
        final TUserTask task = flow(definitions, TUserTask.class, "u1");
        // The potential owner is the first resource role, and its formal expression holds the
        // model's text "manager".
        final TPotentialOwner owner = (TPotentialOwner) task.getResourceRoles().get(0).getValue();
        final TFormalExpression expression = (TFormalExpression) owner.getResourceAssignmentExpression().getExpression().getValue();
        assertEquals("manager", expression.getContent().get(0));
        // The io specification is present even though the user task has no output variables.
        assertNotNull(task.getIoSpecification());
        assertTrue(task.getIoSpecification().getDataOutputs().isEmpty());
        // No message flow may start or end at u1, even though its operation review has an in
        // message.
        for (final MessageFlow messageFlow : collaboration(definitions).getMessageFlows()) {
            assertTrue(!messageFlow.getSourceRef().getLocalPart().equals("u1") && !messageFlow.getTargetRef().getLocalPart().equals("u1"));
        }
    }

    @Test
    public void exportsPlainTask() throws Exception {
        final Definitions definitions = Designer2BpmnTransformer.modelToBpmn(this.process);
        final TTask task = flow(definitions, TTask.class, "t3");
        // Comparing the exact class rules out a TServiceTask or TUserTask, which the lookup in
        // flow would also accept.
        assertEquals(TTask.class, task.getClass());
        // The JAXB element name must be "task" in the BPMN 2.0 model namespace.
        assertEquals(new QName("http://www.omg.org/spec/BPMN/20100524/MODEL", "task"), flowElement(definitions, "t3").getName());
    }

    @Test
    public void writesWsdl() throws Exception {
        final File file = this.folder.newFile("Proc.wsdl");
        // A name with a non-ASCII letter checks that the file is written as UTF-8 and that the
        // name reaches the port address unchanged.
        this.process.setName("Pr\u00f6c");
        WSDLGenerator.writeWsdl(this.process, file);
        final Document wsdl = XmlUtil.getDocumentFromString(new String(Files.readAllBytes(file.toPath()), "UTF-8"), true);
        final String wsdlNs = "http://schemas.xmlsoap.org/wsdl/";

        final Element portType = (Element) wsdl.getElementsByTagNameNS(wsdlNs, "portType").item(0);
        assertEquals("ProcessService", portType.getAttribute("name"));
        // The port type lists both operations, start and review, while the binding below lists
        // only start.
        assertEquals(2, portType.getElementsByTagNameNS(wsdlNs, "operation").getLength());
        // parts() sorts by message name, so the result does not depend on the order of messages in
        // the file.
        assertEquals("[request/body type tns:Code, response/result element tns:result]", parts(wsdl.getElementsByTagNameNS(wsdlNs,
                "message")));
        final Element schema = (Element) wsdl.getElementsByTagNameNS(XSD, "schema").item(0);
        assertEquals(NS, schema.getAttribute("targetNamespace"));
        assertEquals("Code", ((Element) schema.getElementsByTagNameNS(XSD, "simpleType").item(0)).getAttribute("name"));
        assertEquals("result", ((Element) schema.getElementsByTagNameNS(XSD, "element").item(0)).getAttribute("name"));
        // Exactly one sequence, the one of ResultType, so the nested type is written once.
        assertEquals(1, schema.getElementsByTagNameNS(XSD, "sequence").getLength());

        // "review" is received by the user task, so only "start" is bound.
        final Element binding = (Element) wsdl.getElementsByTagNameNS(wsdlNs, "binding").item(0);
        assertEquals("ProcessServiceSOAPBinding", binding.getAttribute("name"));
        final NodeList bound = binding.getElementsByTagNameNS(wsdlNs, "operation");
        assertEquals(1, bound.getLength());
        assertEquals("start", ((Element) bound.item(0)).getAttribute("name"));
        final Element port = (Element) wsdl.getElementsByTagNameNS(wsdlNs, "port").item(0);
        assertEquals("ProcessServicePort", port.getAttribute("name"));
        // The address keeps the placeholder as is and builds "/<process name>/<port name>" after
        // it.
        assertEquals("${orchestra.ws.url}/Pr\u00f6c/ProcessServicePort",
                ((Element) port.getElementsByTagNameNS(WSDLGenerator.XMLNS_WSDL_SOAP, "address").item(0)).getAttribute("location"));
    }

    @Test
    public void rejectsModelsItCannotExport() throws Exception {
        // Every case runs against a fresh model that has only that one part broken, so a case that
        // passes cannot hide another.
        assertRejected("Process has no id.", () -> this.process.setId(null));
        assertRejected("Process has no namespace.", () -> this.process.setWsdlNamespace(""));
        assertRejected("A task has no id.", () -> this.plainTask.setId(""));
        // Ghost is attached to the service task's operation but never put in the process interface
        // map, hence "unknown interface".
        assertRejected("use an unknown interface Ghost",
                () -> this.serviceTask.getOperation().setInterfaceModel(element(new InterfaceModel(), "i9", "Ghost")));
        // The operation "missing" is linked to PartnerService but is not in that interface's
        // operation map.
        assertRejected("no operation missing defined for interface PartnerService", () -> {
            this.serviceTask.setOperation(element(new OperationModel(), "o9", "missing"));
            this.serviceTask.getOperation().setInterfaceModel(this.partnerInterface);
        });
        assertRejected("No variable defined for task t1.", () -> this.serviceTask.getOutputVariables().clear());
        // Adds a second entry whose key names no data input.
        assertRejected("unknown data input nope", () -> this.serviceTask.getDataMappingModel().getMappings().put("nope", "code"));
        // The same key "in" replaces the valid entry, so only the data object side is wrong.
        assertRejected("unknown data object nope", () -> this.serviceTask.getDataMappingModel().getMappings().put("in", "nope"));
    }

    /**
     * Rebuilds the model first because earlier cases and tests leave the shared fields changed.
     */
    private void assertRejected(final String message, final Runnable breakModel) {
        buildProcess();
        breakModel.run();
        try {
            Designer2BpmnTransformer.modelToBpmn(this.process);
            // fail throws AssertionError, which the catch below does not take, so an accepted
            // model fails the test.
            fail("accepted: " + message);
        } catch (final TransformationException e) {
            // The message must both carry the fixed prefix and contain the expected fragment; it
            // is shown if the check fails.
            assertTrue(e.getMessage(), e.getMessage().startsWith("BPMN conversion error: ") && e.getMessage().contains(message));
        }
    }

    /**
     * Uses the id as the name too, and registers the task in the process both ways: the
     * back-reference and the process element list.
     */
    private TaskModel task(final String id, final TaskType type, final OperationModel operation) {
        final TaskModel task = element(new TaskModel(), id, id);
        task.setTaskType(type);
        task.setOperation(operation);
        task.setProcessModel(this.process);
        this.process.getElements().add(task);
        return task;
    }

    /**
     * Registers the operation in the owner's map under its name; a null out message makes it a
     * one-way operation.
     */
    private static OperationModel operation(final InterfaceModel owner, final String id, final String name, final WSDLMessageModel in,
            final WSDLMessageModel out) {
        final OperationModel operation = element(new OperationModel(), id, name);
        operation.setInterfaceModel(owner);
        operation.setInMessageType(in);
        operation.setOutMessageType(out);
        owner.getOperations().put(name, operation);
        return operation;
    }

    /**
     * Returns its argument, typed as given, so a model element can be built and named in one
     * expression.
     */
    private static <T extends AbstractElement> T element(final T element, final String id, final String name) {
        element.setId(id);
        element.setName(name);
        return element;
    }

    /**
     * Like element, for data types, which carry a QName in place of a name.
     */
    private static <T extends DataTypeModel> T named(final T type, final String id, final QName qName) {
        type.setId(id);
        type.setQName(qName);
        return type;
    }

    /** Saves the definitions as the designer does, and reads the result back. */
    private static Document marshal(final Definitions definitions) throws Exception {
        final StringWriter out = new StringWriter();
        // A new JAXB context on each call keeps the helper stateless; parsing the text back lets
        // tests read namespace declarations that the JAXB objects do not show.
        JAXBContext.newInstance(Definitions.class).createMarshaller().marshal(definitions, out);
        return XmlUtil.getDocumentFromString(out.toString(), true);
    }

    private static TCollaboration collaboration(final Definitions definitions) {
        // A null id matches the first collaboration, whatever its id.
        return root(definitions, TCollaboration.class, null);
    }

    /**
     * Returns the first root element in document order of the given type and, unless id is null,
     * with that id. It throws AssertionError so a missing element fails the test with the id.
     */
    private static <T extends TBaseElement> T root(final Definitions definitions, final Class<T> type, final String id) {
        for (final JAXBElement<? extends TBaseElement> element : definitions.getRootElements()) {
            if (type.isInstance(element.getValue()) && (id == null || id.equals(element.getValue().getId()))) {
                return type.cast(element.getValue());
            }
        }
        throw new AssertionError("no root element " + id);
    }

    /**
     * Searches only the flow elements of process P1, and returns the JAXBElement so callers can
     * check the element name as well as the value.
     */
    private static JAXBElement<?> flowElement(final Definitions definitions, final String id) {
        for (final JAXBElement<? extends TBaseElement> element : root(definitions, TProcess.class, "P1").getFlowElements()) {
            if (id.equals(element.getValue().getId())) {
                return element;
            }
        }
        throw new AssertionError("no flow element " + id);
    }

    private static <T> T flow(final Definitions definitions, final Class<T> type, final String id) {
        // The cast throws ClassCastException when the element with this id has another type.
        return type.cast(flowElement(definitions, id).getValue());
    }

    /** The bounds of the shape drawn for the element, as "x y width height". */
    private static String bounds(final Definitions definitions, final String id) {
        for (final JAXBElement<? extends DiagramElement> element : definitions.getBPMNDiagrams().get(0).getBPMNPlane().getDiagramElements()) {
            // Each diagram element here is expected to be a BPMNShape; any other kind would fail
            // this cast.
            final BPMNShape shape = (BPMNShape) element.getValue();
            if (new QName(NS, id).equals(shape.getBpmnElement())) {
                final Bounds bounds = shape.getBounds();
                return bounds.getX() + " " + bounds.getY() + " " + bounds.getWidth() + " " + bounds.getHeight();
            }
        }
        // Null when no shape refers to the id, which makes the assertEquals in the caller fail and
        // show null.
        return null;
    }

    /** The messages' parts, sorted by message name. */
    private static String parts(final NodeList messages) {
        final Set<String> parts = new TreeSet<String>();
        for (int i = 0; i < messages.getLength(); i++) {
            final Element message = (Element) messages.item(i);
            // Only the first part of each message is read; the messages here have one part each.
            final Element part = (Element) message.getElementsByTagNameNS("*", "part").item(0);
            // A WSDL part refers either to a type or to an element, and the kind chosen picks
            // which attribute is printed.
            final String kind = part.hasAttribute("type") ? "type" : "element";
            parts.add(message.getAttribute("name") + "/" + part.getAttribute("name") + " " + kind + " " + part.getAttribute(kind));
        }
        // The TreeSet sorts the entries and drops duplicates, and toString gives the "[a, b]" form
        // that writesWsdl compares against.
        return parts.toString();
    }
}
