/*
 * Runs the whole export on a model built by hand. main builds the process, passes it to
 * Designer2BpmnTransformer, marshals the returned Definitions with JAXB, and asks WSDLGenerator
 * for the matching WSDL. buildProcess wires up types, messages, interfaces, a partner pool, data
 * objects and three tasks through small helpers that set ids, names, bounds and qualified names.
 * The helpers also keep two-way links in step, such as an operation and its interface's map, or a
 * task and its process's element list.
 */
package org.ow2.orchestra.designer.models.transformers.designer2bpmn;

import java.io.File;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.namespace.QName;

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
import org.ow2.orchestra.designer.bpmn.model.process.AbstractBPMNElementWithPosition;
import org.ow2.orchestra.designer.bpmn.model.process.PoolModel;
import org.ow2.orchestra.designer.bpmn.model.process.ProcessModel;
import org.ow2.orchestra.designer.bpmn.model.process.TaskModel;
import org.ow2.orchestra.designer.bpmn.model.process.TaskType;
import org.ow2.orchestra.jaxb.bpmn.Definitions;

/**
 * Plays the designer's part: builds one small process model in code, exports it to BPMN, saves it
 * as OUT/&lt;process name&gt;.bpmn and writes OUT/&lt;process name&gt;.wsdl. OUT is the one argument
 * (default target/example).
 */
public final class DesignerExample {

    /**
     * Namespace given to every type, message and port type whose name has no braces; the
     * correlation selector uses it too.
     */
    private static final String NS = "http://example.org/order";

    private DesignerExample() {
    }

    public static void main(final String[] args) throws Exception {
        // With no argument, output goes under target/example, relative to the working directory.
        final File out = new File(args.length > 0 ? args[0] : "target/example");
        // Creates any missing parent directories as well.
        out.mkdirs();
        final ProcessModel process = buildProcess();

        // main declares throws Exception, so any failure from here on ends the run with a stack
        // trace.
        final Definitions definitions = Designer2BpmnTransformer.modelToBpmn(process);
        final Marshaller marshaller = JAXBContext.newInstance(Definitions.class).createMarshaller();
        // Turns on indented, line-broken XML output.
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        // Example: the process name OrderProcess gives OrderProcess.bpmn inside the output
        // directory.
        final File bpmn = new File(out, process.getName() + ".bpmn");
        marshaller.marshal(definitions, bpmn);

        final File wsdl = new File(out, process.getName() + ".wsdl");
        WSDLGenerator.writeWsdl(process, wsdl);

        System.out.println(bpmn.getPath());
        System.out.println(wsdl.getPath());
    }

    private static ProcessModel buildProcess() {
        // The process pool spans 900 by 400 from the origin; the Billing pool starts at y 450,
        // leaving a 50-unit gap between the two.
        final ProcessModel process = place(new ProcessModel(), "P1", "OrderProcess", 0, 0, 900, 400);
        process.setWsdlNamespace(NS);

        // Types: a simple type in the process namespace, and an element of a sequence type.
        final XSDSimpleType orderId = type(new XSDSimpleType(), "tOrderId", "OrderId");
        // A name in braces is parsed as a full qualified name, so this type lives in the XML
        // Schema namespace rather than in NS.
        final XSDSimpleType string = type(new XSDSimpleType(), "tString", "{http://www.w3.org/2001/XMLSchema}string");
        // amount is an element typed by the string type; it is then placed in the InvoiceType
        // sequence.
        final XSDElementModel amount = type(new XSDElementModel(), "eAmount", "amount");
        amount.setType(string);
        final XSDSequenceType invoiceType = type(new XSDSequenceType(), "tInvoice", "InvoiceType");
        invoiceType.getElements().add(amount);
        final XSDElementModel invoice = type(new XSDElementModel(), "eInvoice", "invoice");
        invoice.setType(invoiceType);

        // A part is typed either by an XML Schema type or by an element; orderId uses a type, and
        // invoice below uses an element.
        final WSDLMessagePartModel orderPart = new WSDLMessagePartModel();
        orderPart.setPartName("orderId");
        orderPart.setXsdType(orderId);
        final WSDLMessagePartModel invoicePart = new WSDLMessagePartModel();
        invoicePart.setPartName("invoice");
        invoicePart.setXsdElement(invoice);
        final WSDLMessageModel orderRequest = type(new WSDLMessageModel(), "mOrderRequest", "orderRequest");
        orderRequest.getParts().add(orderPart);
        final WSDLMessageModel invoiceResponse = type(new WSDLMessageModel(), "mInvoiceResponse", "invoiceResponse");
        invoiceResponse.getParts().add(invoicePart);

        // The process's own interface: one operation called by clients, one served by a person.
        final InterfaceModel orderService = service("iOrder", "OrderService");
        // The map is keyed by interface name, just as the operation helper keys operations by
        // operation name.
        process.getInterfaces().put(orderService.getName(), orderService);
        operation(orderService, "opPlace", "placeOrder", orderRequest, invoiceResponse);
        // The null out message makes approveOrder a one-way operation that only takes a request.
        final OperationModel approve = operation(orderService, "opApprove", "approveOrder", orderRequest, null);

        // The partner's pool and interface.
        final PoolModel billing = place(new PoolModel(), "poolBilling", "Billing", 0, 450, 900, 150);
        final InterfaceModel billingService = service("iBilling", "BillingService");
        // Back link to the offering pool; the process's own interface leaves it null.
        billingService.setPoolModel(billing);
        billing.getInterfaces().put(billingService.getName(), billingService);
        final OperationModel charge = operation(billingService, "opCharge", "charge", orderRequest, invoiceResponse);
        // The pool is added to the process's element list as well as carrying its own interfaces.
        process.getElements().add(billing);

        final DataObjectModel order = new DataObjectModel();
        order.setId("doOrder");
        order.setName("order");
        order.setType(orderId);
        final DataObjectModel receipt = new DataObjectModel();
        receipt.setId("doReceipt");
        receipt.setName("receipt");
        // receipt is typed by the sequence type itself, not by the invoice element.
        receipt.setType(invoiceType);
        process.getDataObjects().add(order);
        process.getDataObjects().add(receipt);

        // A service task calling the partner, fed by the order and correlated on the order id.
        final TaskModel chargeTask = task(process, "tCharge", "Charge", TaskType.SERVICE, 100);
        chargeTask.setOperation(charge);
        final DataInputModel input = new DataInputModel();
        input.setId("diOrder");
        input.setName("orderId");
        input.setType(orderId);
        chargeTask.getDataInputs().add(input);
        // The key is the data input name set above and the value is the data object name;
        // DataMapperTransformer resolves both and fails if either is missing.
        chargeTask.getDataMappingModel().getMappings().put("orderId", "order");
        chargeTask.getOutputVariables().add(receipt);
        final CorrelationModel correlation = new CorrelationModel();
        correlation.setId("cOrder");
        correlation.setName("orderCorrelation");
        final CorrelationMappingModel mapping = new CorrelationMappingModel();
        mapping.setCorrelationModel(correlation);
        mapping.setMessageModel(orderRequest);
        mapping.setMessagePartModel(orderPart);
        mapping.setChildNodeSelector("{" + NS + "}id");
        chargeTask.getRequestCorrelationMappingModels().add(mapping);

        // A user task serving approveOrder, and a plain task.
        final TaskModel approveTask = task(process, "tApprove", "Approve", TaskType.USER, 300);
        approveTask.setOperation(approve);
        approveTask.setPotentialOwnerExpression("manager");
        // The operation records this user task as one of its receivers.
        approve.getReceiveElements().add(approveTask);
        // The return value is unused, because the helper has already added the task to the
        // process.
        task(process, "tArchive", "Archive", TaskType.TASK, 500);
        return process;
    }

    /**
     * Generic so that each call returns the concrete type it was given, letting callers keep using
     * ProcessModel or PoolModel methods.
     */
    private static <T extends AbstractBPMNElementWithPosition> T place(final T element, final String id, final String name,
            final int x, final int y, final int width, final int height) {
        element.setId(id);
        element.setName(name);
        element.setX(x);
        element.setY(y);
        element.setWidth(width);
        element.setHeight(height);
        return element;
    }

    private static TaskModel task(final ProcessModel process, final String id, final String name, final TaskType type, final int x) {
        // Every task gets the same y and a 120 by 60 box; only x varies.
        final TaskModel task = place(new TaskModel(), id, name, x, 150, 120, 60);
        task.setTaskType(type);
        task.setProcessModel(process);
        process.getElements().add(task);
        return task;
    }

    private static <T extends DataTypeModel> T type(final T type, final String id, final String name) {
        type.setId(id);
        type.setQName(name.startsWith("{") ? QName.valueOf(name) : new QName(NS, name));
        return type;
    }

    private static InterfaceModel service(final String id, final String name) {
        final InterfaceModel service = new InterfaceModel();
        service.setId(id);
        service.setName(name);
        service.setPortTypeQName(new QName(NS, name).toString());
        return service;
    }

    private static OperationModel operation(final InterfaceModel service, final String id, final String name,
            final WSDLMessageModel in, final WSDLMessageModel out) {
        final OperationModel operation = new OperationModel();
        operation.setId(id);
        operation.setName(name);
        operation.setInMessageType(in);
        operation.setOutMessageType(out);
        operation.setInterfaceModel(service);
        // Keyed by operation name, so a second operation with the same name on one interface
        // replaces the first in the map.
        service.getOperations().put(name, operation);
        return operation;
    }
}
