/*
 * Gathers what the designer knows about one drawn task: its kind, its operation, a back link to
 * its process, and its data wiring. Data inputs are declared by name, and the data mapping model
 * ties each input name to the name of a process data object. DataMapperTransformer resolves both
 * names during export. Request and response correlation mappings are kept in separate lists.
 */
package org.ow2.orchestra.designer.bpmn.model.process;

import java.util.ArrayList;
import java.util.List;

import org.ow2.orchestra.designer.bpmn.model.data.DataInputModel;
import org.ow2.orchestra.designer.bpmn.model.data.DataMappingModel;
import org.ow2.orchestra.designer.bpmn.model.data.DataObjectModel;
import org.ow2.orchestra.designer.bpmn.model.operations.CorrelationMappingModel;
import org.ow2.orchestra.designer.bpmn.model.operations.OperationModel;

/**
 * A task of the process: its type, the operation it calls or serves, its data and correlations.
 */
public class TaskModel extends AbstractBPMNElementWithPosition {

    private TaskType taskType;

    /**
     * In the example, the service task points at the partner's charge operation, the user task at
     * the process's own approveOrder, and the plain task leaves this null.
     */
    private OperationModel operation;

    /**
     * The example sets this only on its user task; otherwise it stays null.
     */
    private String potentialOwnerExpression;

    /**
     * The example's task helper sets this back link at the same moment it adds the task to the
     * process's element list.
     */
    private ProcessModel processModel;

    /**
     * Starts as an empty mapping, so the getter returns non-null unless setDataMappingModel was
     * called with null.
     */
    private DataMappingModel dataMappingModel = new DataMappingModel();

    /**
     * Every key of the data mapping must match a name here; otherwise DataMapperTransformer throws
     * TransformationException.
     */
    private final List<DataInputModel> dataInputs = new ArrayList<DataInputModel>();

    private final List<DataObjectModel> outputVariables = new ArrayList<DataObjectModel>();

    private final List<CorrelationMappingModel> requestCorrelationMappingModels = new ArrayList<CorrelationMappingModel>();

    private final List<CorrelationMappingModel> responseCorrelationMappingModels = new ArrayList<CorrelationMappingModel>();

    public TaskType getTaskType() {
        return this.taskType;
    }

    public void setTaskType(final TaskType taskType) {
        this.taskType = taskType;
    }

    public OperationModel getOperation() {
        return this.operation;
    }

    public void setOperation(final OperationModel operation) {
        this.operation = operation;
    }

    public String getPotentialOwnerExpression() {
        return this.potentialOwnerExpression;
    }

    public void setPotentialOwnerExpression(final String potentialOwnerExpression) {
        this.potentialOwnerExpression = potentialOwnerExpression;
    }

    public ProcessModel getProcessModel() {
        return this.processModel;
    }

    public void setProcessModel(final ProcessModel processModel) {
        this.processModel = processModel;
    }

    public DataMappingModel getDataMappingModel() {
        return this.dataMappingModel;
    }

    public void setDataMappingModel(final DataMappingModel dataMappingModel) {
        this.dataMappingModel = dataMappingModel;
    }

    public List<DataInputModel> getDataInputs() {
        return this.dataInputs;
    }

    public List<DataObjectModel> getOutputVariables() {
        return this.outputVariables;
    }

    public List<CorrelationMappingModel> getRequestCorrelationMappingModels() {
        return this.requestCorrelationMappingModels;
    }

    public List<CorrelationMappingModel> getResponseCorrelationMappingModels() {
        return this.responseCorrelationMappingModels;
    }
}
