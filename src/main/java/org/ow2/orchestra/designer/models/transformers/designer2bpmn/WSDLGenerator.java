/*
 * Builds a WSDL 1.1 description of a process's interfaces and writes it to a file. writeWsdl calls
 * generateWsdlDefinition, which sets up the namespaces and then lets generateProcessWSDL add a
 * port type and a SOAP document/literal binding for each interface, plus one service. Each
 * operation's messages come from generateWSDLMessage, which registers the XSD elements and types
 * it needs in a per-call XmlSchemaCollection through the recursive generateXSDDefinition. Once the
 * port types are built, the collection's schemas are copied into wsdl:types, and the written XML
 * is re-parsed so it comes out indented.
 */
package org.ow2.orchestra.designer.models.transformers.designer2bpmn;

import com.ibm.wsdl.extensions.schema.SchemaConstants;
import com.ibm.wsdl.extensions.schema.SchemaImpl;
import com.ibm.wsdl.extensions.soap.SOAPAddressImpl;
import com.ibm.wsdl.extensions.soap.SOAPBindingImpl;
import com.ibm.wsdl.extensions.soap.SOAPBodyImpl;
import com.ibm.wsdl.extensions.soap.SOAPOperationImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.wsdl.Binding;
import javax.wsdl.BindingInput;
import javax.wsdl.BindingOperation;
import javax.wsdl.BindingOutput;
import javax.wsdl.Definition;
import javax.wsdl.Input;
import javax.wsdl.Message;
import javax.wsdl.Operation;
import javax.wsdl.Output;
import javax.wsdl.Part;
import javax.wsdl.Port;
import javax.wsdl.PortType;
import javax.wsdl.Service;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.schema.Schema;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.extensions.soap.SOAPBinding;
import javax.wsdl.extensions.soap.SOAPBody;
import javax.wsdl.extensions.soap.SOAPOperation;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLWriter;
import javax.xml.namespace.QName;

import org.apache.ws.commons.schema.XmlSchema;
import org.apache.ws.commons.schema.XmlSchemaCollection;
import org.apache.ws.commons.schema.XmlSchemaComplexType;
import org.apache.ws.commons.schema.XmlSchemaElement;
import org.apache.ws.commons.schema.XmlSchemaForm;
import org.apache.ws.commons.schema.XmlSchemaObject;
import org.apache.ws.commons.schema.XmlSchemaSequence;
import org.apache.ws.commons.schema.XmlSchemaSerializer;
import org.apache.ws.commons.schema.XmlSchemaSimpleType;
import org.apache.ws.commons.schema.XmlSchemaType;
import org.ow2.orchestra.designer.bpmn.model.data.type.DataTypeModel;
import org.ow2.orchestra.designer.bpmn.model.data.type.WSDLMessageModel;
import org.ow2.orchestra.designer.bpmn.model.data.type.WSDLMessagePartModel;
import org.ow2.orchestra.designer.bpmn.model.data.type.XSDElementModel;
import org.ow2.orchestra.designer.bpmn.model.data.type.XSDSequenceType;
import org.ow2.orchestra.designer.bpmn.model.data.type.XSDSimpleType;
import org.ow2.orchestra.designer.bpmn.model.data.type.XSDTypeModel;
import org.ow2.orchestra.designer.bpmn.model.operations.InterfaceModel;
import org.ow2.orchestra.designer.bpmn.model.operations.OperationModel;
import org.ow2.orchestra.designer.bpmn.model.process.AbstractBPMNElementWithPosition;
import org.ow2.orchestra.designer.bpmn.model.process.ProcessModel;
import org.ow2.orchestra.designer.bpmn.model.process.TaskModel;
import org.ow2.orchestra.util.Misc;
import org.ow2.orchestra.util.XmlUtil;

@SuppressWarnings("unchecked")
public final class WSDLGenerator {

  /**
   * One factory is created when the class loads and shared by every generation call and by
   * getWsdlFactory.
   */
  private static final WSDLFactory WSDL_FACTORY;

  /**
   * The ${orchestra.ws.url} token goes unchanged into every soap:address location; nothing in this
   * class substitutes it.
   */
  private static final String ORCHESTRA_WS_URL = "${orchestra.ws.url}/";

  public static final String XMLNS_WSDL_SOAP = "http://schemas.xmlsoap.org/wsdl/soap/";

  static {
    try {
      // A static initializer cannot throw a checked exception, so a WSDLException here is wrapped
      // and class initialization fails.
      WSDL_FACTORY = WSDLFactory.newInstance();
    } catch (final WSDLException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Only static members, so instances are never needed.
   */
  private WSDLGenerator() {

  }

  private static Definition generateWsdlDefinition(final ProcessModel processModel)
      throws WSDLException, XmlSchemaSerializer.XmlSchemaSerializerException {
    // A single collection serves every message of this definition, so an element or type used by
    // several parts or operations is generated once and later found by lookup.
    final XmlSchemaCollection schemaCollection = new XmlSchemaCollection();
    final Definition wsdlDefinition = WSDL_FACTORY.newDefinition();
    // The process's WSDL namespace is the target namespace and is bound to the prefix "tns", which
    // is reused in every QName below.
    wsdlDefinition.setQName(new QName(processModel.getWsdlNamespace(), processModel.getName(), "tns"));
    wsdlDefinition.setTargetNamespace(processModel.getWsdlNamespace());
    wsdlDefinition.addNamespace("tns", processModel.getWsdlNamespace());
    wsdlDefinition.addNamespace("xsd", "http://www.w3.org/2001/XMLSchema");
    wsdlDefinition.addNamespace("soap", XMLNS_WSDL_SOAP);

    // These types are replaced below after generation, so wsdl:types receives only the schemas
    // gathered in the collection.
    wsdlDefinition.setTypes(wsdlDefinition.createTypes());

    // With no interfaces, the result holds only namespace declarations and an empty types element:
    // no port type, binding, message or service.
    if (!processModel.getInterfaces().isEmpty()) {
      generateProcessWSDL(processModel, wsdlDefinition, schemaCollection);
    }

    wsdlDefinition.setTypes(wsdlDefinition.createTypes());

    for (final XmlSchema schema : schemaCollection.getXmlSchemas()) {
      // The schema for the XML Schema namespace itself is not copied; built-in types are only
      // referenced through the "xsd" prefix.
      if (!schema.getTargetNamespace().equals("http://www.w3.org/2001/XMLSchema")) {
        final Schema wsdlSchema = new SchemaImpl();
        // getSchemaDocument serializes the XmlSchema to DOM, which is where
        // XmlSchemaSerializerException can arise; its root element becomes the wsdl:types child.
        wsdlSchema.setElement(schema.getSchemaDocument().getDocumentElement());
        wsdlSchema.setElementType(SchemaConstants.Q_ELEM_XSD_2001);
        wsdlDefinition.getTypes().addExtensibilityElement(wsdlSchema);
      }
    }

    return wsdlDefinition;
  }

  /**
   * generate wsdl and wsdl:types elements
   */
  private static void generateProcessWSDL(final ProcessModel processModel, final Definition wsdlDefinition,
                                          final XmlSchemaCollection schemaCollection) {
    // Each interface yields one port type and a binding named after it, so interface "Order" gives
    // port type "tns:Order" and binding "tns:OrderSOAPBinding".
    for (final InterfaceModel interfaceModel : processModel.getInterfaces().values()) {
      final PortType portType = wsdlDefinition.createPortType();
      portType.setQName(new QName(processModel.getWsdlNamespace(), interfaceModel.getName(), "tns"));
      // Marking it defined makes WSDL4J write the full element rather than treat it as a reference
      // to one declared elsewhere.
      portType.setUndefined(false);
      wsdlDefinition.addPortType(portType);

      final Binding binding = wsdlDefinition.createBinding();
      binding.setQName(new QName(processModel.getWsdlNamespace(), interfaceModel.getName() + "SOAPBinding", "tns"));
      binding.setUndefined(false);
      binding.setPortType(portType);
      final SOAPBinding soapBinding = new SOAPBindingImpl();
      // Document style goes with the "literal" body use set on the binding input and output below.
      soapBinding.setStyle("document");
      soapBinding.setTransportURI("http://schemas.xmlsoap.org/soap/http");
      binding.addExtensibilityElement(soapBinding);

      for (final OperationModel operationModel : interfaceModel.getOperations().values()) {
        final Operation operation = wsdlDefinition.createOperation();
        operation.setName(operationModel.getName());
        operation.setUndefined(false);
        portType.addOperation(operation);

        final WSDLMessageModel inMessageModel = operationModel.getInMessageType();
        // Every operation gets an input, so the in message model must be non-null;
        // generateWSDLMessage dereferences it at once.
        final Message message = generateWSDLMessage(processModel, inMessageModel, wsdlDefinition, schemaCollection);

        final Input input = wsdlDefinition.createInput();
        input.setMessage(message);
        operation.setInput(input);

        // Without an out message the operation is one-way: no output here and, further down, no
        // binding output.
        if (operationModel.getOutMessageType() != null) {
          final WSDLMessageModel outMessageModel = operationModel.getOutMessageType();

          final Message outWsdlMessage = generateWSDLMessage(processModel, outMessageModel, wsdlDefinition,
                                                             schemaCollection);
          final Output output = wsdlDefinition.createOutput();
          output.setMessage(outWsdlMessage);
          operation.setOutput(output);
        }

        // don't generate binding operation if a human task is attached
        boolean generateBinding = true;
        // A single TaskModel among the receive elements is enough to turn off the binding; the
        // operation still remains in the port type.
        for (final AbstractBPMNElementWithPosition element : operationModel.getReceiveElements()) {
          if (element instanceof TaskModel) {
            generateBinding = false;
          }
        }

        if (generateBinding) {
          final BindingOperation bindingOperation = wsdlDefinition.createBindingOperation();
          bindingOperation.setName(operationModel.getName());
          bindingOperation.setOperation(operation);
          binding.addBindingOperation(bindingOperation);

          final SOAPOperation soapOperation = new SOAPOperationImpl();
          soapOperation.setSoapActionURI(processModel.getWsdlNamespace() + processModel.getName() + "/" + operationModel.getName());
          bindingOperation.addExtensibilityElement(soapOperation);

          final BindingInput bindingInput = wsdlDefinition.createBindingInput();
          final SOAPBody inputSoapBody = new SOAPBodyImpl();
          inputSoapBody.setUse("literal");
          bindingInput.addExtensibilityElement(inputSoapBody);
          bindingOperation.setBindingInput(bindingInput);

          if (operationModel.getOutMessageType() != null) {
            final BindingOutput bindingOutput = wsdlDefinition.createBindingOutput();
            final SOAPBody outputSoapBody = new SOAPBodyImpl();
            outputSoapBody.setUse("literal");
            bindingOutput.addExtensibilityElement(outputSoapBody);
            bindingOperation.setBindingOutput(bindingOutput);
          }
        }
      }

      // A binding whose operations all receive through a task is dropped, and with it the port;
      // the port type stays.
      if (!binding.getBindingOperations().isEmpty()) {
        wsdlDefinition.addBinding(binding);
      }
    }

    final Service service = wsdlDefinition.createService();
    service.setQName(new QName(processModel.getWsdlNamespace(), processModel.getName() + "Service", "tns"));
    wsdlDefinition.addService(service);

    // Only bindings kept above are in the map, so the service ends up with one port per non-empty
    // binding.
    for (final Object bindingEntry : wsdlDefinition.getBindings().entrySet()) {
      final Binding binding = (Binding) ((Map.Entry) bindingEntry).getValue();

      final Port port = wsdlDefinition.createPort();
      port.setBinding(binding);
      // Port names come from the port type; for process "P" and interface "Order" the address
      // becomes "${orchestra.ws.url}/P/OrderPort".
      port.setName(binding.getPortType().getQName().getLocalPart() + "Port");
      service.addPort(port);

      final SOAPAddress soapAddress = new SOAPAddressImpl();
      port.addExtensibilityElement(soapAddress);
      soapAddress.setLocationURI(ORCHESTRA_WS_URL + processModel.getName() + "/" + port.getName());
    }
  }

  /**
   * generate wsdl:message element
   */
  private static Message generateWSDLMessage(final ProcessModel processModel, final WSDLMessageModel messageModel,
                                             final Definition wsdlDefinition, final XmlSchemaCollection schemaCollection) {

    // Messages are keyed by QName in the definition, so a message model used by several operations
    // ends up as one wsdl:message entry.
    final Message message = wsdlDefinition.createMessage();
    message.setUndefined(false);

    message.setQName(messageModel.getQName());

    for (final WSDLMessagePartModel messagePartModel : messageModel.getParts()) {
      final Part messagePart = wsdlDefinition.createPart();
      messagePart.setName(messagePartModel.getPartName());
      if (messagePartModel.getXsdType() != null) {
        messagePart.setTypeName(messagePartModel.getXsdType().getQName());
        // Built-in XSD types need no schema; any other type is generated as a top-level
        // definition.
        if (!messagePart.getTypeName().getNamespaceURI().equals("http://www.w3.org/2001/XMLSchema")) {
          generateXSDDefinition(schemaCollection, messagePartModel.getXsdType(), true);
        }

      } else {
        final QName elementQName = messagePartModel.getXsdElement().getQName();
        messagePart.setElementName(elementQName);
        generateXSDDefinition(schemaCollection, messagePartModel.getXsdElement(), true);
      }
      message.addPart(messagePart);
    }

    wsdlDefinition.addMessage(message);

    return message;
  }

  /**
   * generates xsd elements into wsdl:types for a wsdl:message
   */
  private static XmlSchemaObject generateXSDDefinition(final XmlSchemaCollection schemaCollection,
                                                       final DataTypeModel dataTypeModel, final boolean topLevel) {
    // Elements recurse into their type and sequences recurse into their elements; each branch
    // returns the existing object when its QName is already in the collection, and topLevel is
    // true only for types and elements referenced directly by a message part.
    final QName dataTypeQName = dataTypeModel.getQName();

    if (dataTypeModel instanceof XSDElementModel) {
      if (schemaCollection.getElementByQName(dataTypeQName) == null) {
        XmlSchema schema = schemaCollection.schemaForNamespace(dataTypeQName.getNamespaceURI());

        if (schema == null) {
          // The schema is created on the collection and marked qualified, so local elements in
          // sequences also belong to the target namespace; later schemaForNamespace calls and the
          // copy into wsdl:types rely on it being there.
          schema = new XmlSchema(dataTypeQName.getNamespaceURI(), schemaCollection);
          schema.setElementFormDefault(XmlSchemaForm.QUALIFIED);
        }

        final XmlSchemaElement schemaElement = new XmlSchemaElement(schema, topLevel);
        schemaElement.setName(dataTypeQName.getLocalPart());

        final XSDTypeModel elementTypeModel = ((XSDElementModel) dataTypeModel).getType();
        final QName elementTypeQName = elementTypeModel.getQName();
        // Built-in types are named with the "xsd" prefix; any other type is built or fetched
        // recursively as non-top-level and attached to the element directly.
        if (elementTypeQName.getNamespaceURI().equals("http://www.w3.org/2001/XMLSchema")) {
          schemaElement.setSchemaTypeName(new QName("http://www.w3.org/2001/XMLSchema", elementTypeQName.getLocalPart(), "xsd"));
        } else {
          schemaElement.setSchemaType((XmlSchemaType) generateXSDDefinition(schemaCollection, elementTypeModel, false));
        }

        return schemaElement;
      } else {
        return schemaCollection.getElementByQName(dataTypeQName);
      }

    } else if (dataTypeModel instanceof XSDSimpleType) {
      if (schemaCollection.getTypeByQName(dataTypeQName) == null) {
        XmlSchema schema = schemaCollection.schemaForNamespace(dataTypeQName.getNamespaceURI());

        if (schema == null) {
          schema = new XmlSchema(dataTypeQName.getNamespaceURI(), schemaCollection);
          schema.setElementFormDefault(XmlSchemaForm.QUALIFIED);
        }

        // Only the name is set on the simple type; no restriction or other content is generated
        // for it.
        final XmlSchemaSimpleType schemaSimpleType = new XmlSchemaSimpleType(schema, topLevel);
        schemaSimpleType.setName(dataTypeQName.getLocalPart());

        return schemaSimpleType;
      } else {
        return schemaCollection.getTypeByQName(dataTypeQName);
      }

    } else if (dataTypeModel instanceof XSDSequenceType) {
      if (schemaCollection.getTypeByQName(dataTypeQName) == null) {
        XmlSchema schema = schemaCollection.schemaForNamespace(dataTypeQName.getNamespaceURI());

        if (schema == null) {
          schema = new XmlSchema(dataTypeQName.getNamespaceURI(), schemaCollection);
          schema.setElementFormDefault(XmlSchemaForm.QUALIFIED);
        }

        // Sequence items keep the order of the model's element list, each built recursively as a
        // local element.
        final XmlSchemaSequence xmlSchemaSequence = new XmlSchemaSequence();

        for (final XSDElementModel xsdElement : ((XSDSequenceType) dataTypeModel).getElements()) {
          // The cast holds because the XSDElementModel branch returns an XmlSchemaElement, both
          // when new and when looked up.
          xmlSchemaSequence.getItems().add((XmlSchemaElement) generateXSDDefinition(schemaCollection, xsdElement, false));
        }

        final XmlSchemaComplexType schemaComplexType = new XmlSchemaComplexType(schema, topLevel);
        schemaComplexType.setParticle(xmlSchemaSequence);
        schemaComplexType.setName(dataTypeQName.getLocalPart());

        return schemaComplexType;
      } else {
        return schemaCollection.getTypeByQName(dataTypeQName);
      }
    }

    return null;
  }

  /**
   * Writes WSDL file of Web Service corresponding to the {@link ProcessModel}
   */
  public static void writeWsdl(final ProcessModel processModel, final File outputFile) throws WSDLException, IOException,
      XmlSchemaSerializer.XmlSchemaSerializerException {

    final WSDLWriter wsdlWriter = WSDL_FACTORY.newWSDLWriter();
    final Definition wsdlToWrite = generateWsdlDefinition(processModel);

    final ByteArrayOutputStream wsdlOutput = new ByteArrayOutputStream();

    // Writing to memory first means generation errors propagate before the output file is touched.
    wsdlWriter.writeWSDL(wsdlToWrite, wsdlOutput);

    // The writer's output is parsed and re-serialized to get indented XML. The writer emits UTF-8.
    final String indentedOut = XmlUtil.toString(XmlUtil.getDocumentFromString(wsdlOutput.toString("UTF-8"), false));

    // The file receives the indented text only after generation and reformatting have both
    // succeeded.
    Misc.write(indentedOut, outputFile);
  }

  /**
   * Exposes the shared factory so other code can reuse it.
   */
  public static WSDLFactory getWsdlFactory() {
    return WSDL_FACTORY;
  }

}
