/*
 * Turns one designer task model into a BPMN JAXB task (a service task, a user task or a plain
 * task), adds it to the process held by the context, and records it in the models map. When a
 * service or user task has an operation, the BPMN Operation is looked up by interface name and
 * operation name among the root elements. A collaboration participant must also reference that
 * interface. The operation's in and out messages are then matched by id, and the task gets an
 * IoSpecification with data inputs, input associations and, when there is a reply, data outputs
 * bound to process data objects. Service tasks also add request and reply message flows, with
 * correlations, to the collaboration. The interfaces, messages and collaboration must already be
 * in the context before a task is converted.
 */
package org.ow2.orchestra.designer.models.transformers.designer2bpmn;

import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

import org.ow2.orchestra.designer.bpmn.model.data.DataInputModel;
import org.ow2.orchestra.designer.bpmn.model.data.DataObjectModel;
import org.ow2.orchestra.designer.bpmn.model.data.type.WSDLMessageModel;
import org.ow2.orchestra.designer.bpmn.model.operations.CorrelationMappingModel;
import org.ow2.orchestra.designer.bpmn.model.process.TaskModel;
import org.ow2.orchestra.designer.bpmn.model.process.TaskType;
import org.ow2.orchestra.designer.models.exceptions.TransformationException;
import org.ow2.orchestra.jaxb.bpmn.DataInput;
import org.ow2.orchestra.jaxb.bpmn.DataInputAssociation;
import org.ow2.orchestra.jaxb.bpmn.DataOutput;
import org.ow2.orchestra.jaxb.bpmn.DataOutputAssociation;
import org.ow2.orchestra.jaxb.bpmn.InputSet;
import org.ow2.orchestra.jaxb.bpmn.IoSpecification;
import org.ow2.orchestra.jaxb.bpmn.MessageFlow;
import org.ow2.orchestra.jaxb.bpmn.Operation;
import org.ow2.orchestra.jaxb.bpmn.OutputSet;
import org.ow2.orchestra.jaxb.bpmn.Participant;
import org.ow2.orchestra.jaxb.bpmn.ResourceAssignmentExpression;
import org.ow2.orchestra.jaxb.bpmn.TCollaboration;
import org.ow2.orchestra.jaxb.bpmn.TDataObject;
import org.ow2.orchestra.jaxb.bpmn.TFormalExpression;
import org.ow2.orchestra.jaxb.bpmn.TInterface;
import org.ow2.orchestra.jaxb.bpmn.TMessage;
import org.ow2.orchestra.jaxb.bpmn.TPotentialOwner;
import org.ow2.orchestra.jaxb.bpmn.TRootElement;
import org.ow2.orchestra.jaxb.bpmn.TServiceTask;
import org.ow2.orchestra.jaxb.bpmn.TTask;
import org.ow2.orchestra.jaxb.bpmn.TUserTask;

/**
 * Holds only static conversion methods; the private constructor stops instantiation.
 */
public final class TaskTransformer {

    private TaskTransformer() {

    }

    /**
     * Rejects a null or empty id before building anything. Any task type other than SERVICE or
     * USER becomes a bare TTask with no operation, io specification or owner.
     */
    public static void modelToBpmn(final TaskModel taskModel, final Designer2BpmnContext context) throws TransformationException {
        if (taskModel.getId() == null || taskModel.getId().equals("")) {
            throw new TransformationException("BPMN conversion error: A task has no id.");
        }

        TTask task;
        JAXBElement<? extends TTask> taskElement;

        if (taskModel.getTaskType().equals(TaskType.SERVICE)) {
            TServiceTask tserv = new TServiceTask();
            task = tserv;
            taskElement = context.getBpmnObjectFactory().createServiceTask(tserv);

            // A service task without an operation keeps no operationRef, no message flows and no
            // io specification.
            if (taskModel.getOperation() != null) {
                TMessage inMess = null;
                TMessage outMess = null;

                Operation operation = modelToBpmnOperation(taskModel, context);
                // The operation reference is a QName built from the definitions target namespace
                // and the operation's id, not its name.
                tserv.setOperationRef(new QName(context.getDefinitions().getTargetNamespace(), operation.getId()));

                // Retrieve messages
                for (JAXBElement<? extends TRootElement> rootElement : context.getDefinitions().getRootElements()) {
                    // Only the local part of each message ref is compared with the message ids. If
                    // several root elements match, the last one wins.
                    if (rootElement.getValue() instanceof TMessage) {
                        if (((TMessage) rootElement.getValue()).getId().equals(operation.getInMessageRef().getLocalPart())) {
                            inMess = (TMessage) rootElement.getValue();
                        }
                        if (operation.getOutMessageRef() != null
                                && ((TMessage) rootElement.getValue()).getId().equals(operation.getOutMessageRef().getLocalPart())) {
                            outMess = (TMessage) rootElement.getValue();
                        }
                    }

                }

                // The participant QName comes from the pool id of the model's interface, not from
                // the participant found in modelToBpmnOperation.
                QName taskQname = new QName(context.getDefinitions().getTargetNamespace(), taskModel.getId());
                QName participantQname = new QName(context.getDefinitions().getTargetNamespace(), taskModel.getOperation().getInterfaceModel()
                        .getPoolModel().getId());

                MessageFlow inFlow = new MessageFlow();
                // The request flow runs from the task to the participant; its id is the task id
                // with a prefix, so task "t1" gives "inMsgFlowt1".
                inFlow.setId("inMsgFlow" + taskModel.getId());
                inFlow.setMessageRef(operation.getInMessageRef());
                inFlow.setSourceRef(taskQname);
                inFlow.setTargetRef(participantQname);
                context.getCollaboration().getMessageFlows().add(inFlow);

                // Request correlations are attached to the in flow after it has been added to the
                // collaboration.
                for (CorrelationMappingModel m : taskModel.getRequestCorrelationMappingModels()) {
                    CorrelationTransformer.correlationMappingToBPMN(m, inFlow, context);
                }

                // A reply flow, running from the participant back to the task, exists only when an
                // out message was actually found, not merely when the operation has an out message
                // ref.
                if (outMess != null) {
                    MessageFlow outFlow = new MessageFlow();
                    outFlow.setId("outMsgFlow" + taskModel.getId());
                    outFlow.setMessageRef(operation.getOutMessageRef());
                    outFlow.setSourceRef(participantQname);
                    outFlow.setTargetRef(taskQname);
                    context.getCollaboration().getMessageFlows().add(outFlow);

                    for (CorrelationMappingModel m : taskModel.getResponseCorrelationMappingModels()) {
                        CorrelationTransformer.correlationMappingToBPMN(m, outFlow, context);
                    }
                }

                // Whether outputs are created depends on the same found-out-message test, and the
                // reply item ref is passed only in that case.
                generateInputOutput(taskModel, context, task, (outMess != null), inMess.getItemRef(),
                        ((outMess != null) ? outMess.getItemRef() : null));
            }
        } else if (taskModel.getTaskType().equals(TaskType.USER)) {
            TUserTask tuser = new TUserTask();
            task = tuser;
            taskElement = context.getBpmnObjectFactory().createUserTask(tuser);

            if (taskModel.getOperation() != null) {
                TMessage inMess = null;
                TMessage outMess = null;

                // A user task resolves its operation and messages the same way but gets no
                // operationRef and no message flows.
                Operation operation = modelToBpmnOperation(taskModel, context);

                // Retrieve messages
                for (JAXBElement<? extends TRootElement> rootElement : context.getDefinitions().getRootElements()) {
                    if (rootElement.getValue() instanceof TMessage) {
                        if (((TMessage) rootElement.getValue()).getId().equals(operation.getInMessageRef().getLocalPart())) {
                            inMess = (TMessage) rootElement.getValue();
                        }
                        if (operation.getOutMessageRef() != null
                                && ((TMessage) rootElement.getValue()).getId().equals(operation.getOutMessageRef().getLocalPart())) {
                            outMess = (TMessage) rootElement.getValue();
                        }
                    }
                }

                generateInputOutput(taskModel, context, task, (outMess != null), inMess.getItemRef(),
                        ((outMess != null) ? outMess.getItemRef() : null));
            }
            // Potential owner
            TPotentialOwner o = new TPotentialOwner();
            // Every user task gets a potential owner, whether or not it has an operation: the
            // model's owner expression is wrapped in a formal expression inside a resource
            // assignment expression.
            ResourceAssignmentExpression rae = new ResourceAssignmentExpression();

            TFormalExpression fe = new TFormalExpression();
            fe.getContent().add(taskModel.getPotentialOwnerExpression());

            rae.setExpression(context.getBpmnObjectFactory().createFormalExpression(fe));

            o.setResourceAssignmentExpression(rae);
            task.getResourceRoles().add(context.getBpmnObjectFactory().createPotentialOwner(o));
        } else {
            TTask taskToCreate = new TTask();
            task = taskToCreate;
            taskElement = context.getBpmnObjectFactory().createTask(taskToCreate);
        }

        // Id and name are set after the type branch so all three kinds share them. The map entry
        // lets later lookups find the BPMN task from its model.
        task.setId(taskModel.getId());
        task.setName(taskModel.getName());
        context.getModelsMap().put(taskModel, task);

        context.getTProcess().getFlowElements().add(taskElement);

        // The shape is produced last, after the task has been mapped and added to the process.
        ShapeTransformer.modelToBpmn(taskModel, context);

    }

    /**
     * Generate data inputs and outputs for the task
     */
    private static void generateInputOutput(final TaskModel taskModel, final Designer2BpmnContext context, final TTask task,
            boolean isThereOutput, final QName itemInName, final QName itemOutName) throws TransformationException {
        // The specification is attached to the task before the data mapping step, because that
        // step reads the data inputs back through task.getIoSpecification().
        IoSpecification ios = new IoSpecification();
        task.setIoSpecification(ios);

        // Creation of all datainputs
        InputSet inSet = new InputSet();
        // For each declared input, the item definition for its type is generated first. The
        // input's itemSubjectRef then points to that type id in the target namespace.
        for (DataInputModel dm : taskModel.getDataInputs()) {
            DataInput din = new DataInput();

            // Input item definition
            ElementTransformer.modelToBpmnItemDefinition(dm.getType(), context);
            din.setItemSubjectRef(new QName(context.getDefinitions().getTargetNamespace(), dm.getType().getId()));
            din.setName(dm.getName());
            din.setId(dm.getId());

            ios.getDataInputs().add(din);
            inSet.getDataInputRefs().add(context.getBpmnObjectFactory().createInputSetDataInputRefs(din));

        }

        // One input set is always added, even when the task has no data inputs.
        ios.getInputSets().add(inSet);

        // Input associations are built from the task's data mapping model, its data inputs and the
        // process data objects.
        List<DataInputAssociation> mappings = DataMapperTransformer.modelToBPMN(taskModel.getDataMappingModel(), task.getIoSpecification()
                .getDataInputs(), taskModel.getProcessModel().getDataObjects(), context);
        task.getDataInputAssociations().addAll(mappings);

        if (isThereOutput) {
            List<DataObjectModel> outputObjects = taskModel.getOutputVariables();
            // A task whose operation has a reply must declare at least one output variable,
            // otherwise conversion fails.
            if (outputObjects.isEmpty()) {
                throw new TransformationException("BPMN conversion error: No variable defined for task " + taskModel.getName() + ".");
            }

            // Outputset for the task, holding all its data outputs
            OutputSet resultSet = new OutputSet();
            ios.getOutputSets().add(resultSet);
            for (DataObjectModel varModel : outputObjects) {
                // Generate the data object
                ElementTransformer.modelToBpmnDataObject(context, varModel);

                // The data object produced by modelToBpmnDataObject is read back from the models
                // map and cast to TDataObject.
                TDataObject varXml = (TDataObject) context.getModelsMap().get(varModel);
                DataOutput dataOutput = new DataOutput();

                // Output item definition
                ElementTransformer.modelToBpmnItemDefinition(varModel.getType(), context);
                dataOutput.setItemSubjectRef(new QName(context.getDefinitions().getTargetNamespace(), varModel.getType().getId()));

                // With a single output variable, the output is named after the first part of the
                // operation's out message type. With several, it takes the text after the last
                // space of the variable name: "reply order" gives "order", and a name without a
                // space gives the whole name because lastIndexOf returns -1.
                if (outputObjects.size() == 1) {
                    WSDLMessageModel wsdlMessageModel = taskModel.getOperation().getOutMessageType();
                    dataOutput.setName(wsdlMessageModel.getParts().get(0).getPartName());
                } else {
                    int index = varModel.getName().lastIndexOf(" ");
                    dataOutput.setName(varModel.getName().substring(index + 1));
                }

                // The output id is the data object's id with a prefix, for example
                // "dataOutputobj1".
                dataOutput.setId("dataOutput" + varXml.getId());

                ios.getDataOutputs().add(dataOutput);

                resultSet.getDataOutputRefs().add(context.getBpmnObjectFactory().createOutputSetDataOutputRefs(dataOutput));

                // Now a dataoutputassociation for this output
                DataOutputAssociation doa = new DataOutputAssociation();
                // Each output gets its own association from the data output to the matching data
                // object.
                doa.getSourceReves().add(context.getBpmnObjectFactory().createTDataAssociationSourceRef(dataOutput));
                doa.setTargetRef(varXml);
                task.getDataOutputAssociations().add(doa);
            }
        } else {
            // Without a reply, an empty output set is still added so the specification always has
            // one.
            OutputSet resultSet = new OutputSet();
            ios.getOutputSets().add(resultSet);
        }

    }

    /**
     * Resolves the task's operation in three steps: find the interface by name, check that a
     * participant references it, then find the operation by name. Each step throws a
     * TransformationException on failure.
     */
    private static Operation modelToBpmnOperation(final TaskModel taskModel, final Designer2BpmnContext context)
            throws TransformationException {
        // First retrieve correct interface
        String interfaceName = taskModel.getOperation().getInterfaceModel().getName();
        TInterface tInterface = null;

        // There is no break here, so when several interfaces share the name the last one is used.
        for (JAXBElement<? extends TRootElement> rootElement : context.getDefinitions().getRootElements()) {
            if (rootElement.getValue() instanceof TInterface && ((TInterface) rootElement.getValue()).getName().equals(interfaceName)) {
                tInterface = (TInterface) rootElement.getValue();
            }
        }

        if (tInterface == null) {
            throw new TransformationException("BPMN conversion error: task " + taskModel.getName() + " use an unknown interface "
                    + interfaceName);
        }

        // Next find corresponding participant in collaboration
        if (context.getCollaboration() == null) {
            throw new TransformationException("BPMN conversion error: no collaboration defined for task " + taskModel.getName());
        }
        TCollaboration collab = context.getCollaboration();
        Participant part = null;

        // Participants are matched on the interface id QName, and the first match ends the search.
        // The participant is only checked for existence and is not returned.
        QName interfaceQname = new QName(context.getDefinitions().getTargetNamespace(), tInterface.getId());
        for (Participant p : collab.getParticipants()) {
            if (p.getInterfaceReves().contains(interfaceQname)) {
                part = p;
                break;
            }
        }

        if (part == null) {
            throw new TransformationException("BPMN conversion error: no participant found for task " + taskModel.getName());
        }

        // Retrieve operation
        String operationName = taskModel.getOperation().getName();
        Operation operation = null;
        // Operations are matched by name with no break, so the last operation of that name is
        // returned.
        for (Operation o : tInterface.getOperations()) {
            if (o.getName().equals(operationName)) {
                operation = o;
            }
        }

        if (operation == null) {
            throw new TransformationException("BPMN conversion error: no operation " + operationName + " defined for interface "
                    + interfaceName + " (task " + taskModel.getName() + ")");
        }

        return operation;
    }
}
