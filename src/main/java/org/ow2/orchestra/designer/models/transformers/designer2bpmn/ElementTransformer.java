package org.ow2.orchestra.designer.models.transformers.designer2bpmn;

import javax.xml.namespace.QName;

import org.ow2.orchestra.designer.bpmn.model.AbstractElement;
import org.ow2.orchestra.designer.bpmn.model.data.DataObjectModel;
import org.ow2.orchestra.designer.bpmn.model.data.type.DataTypeModel;
import org.ow2.orchestra.designer.bpmn.model.process.TaskModel;
import org.ow2.orchestra.designer.models.exceptions.TransformationException;
import org.ow2.orchestra.jaxb.bpmn.TDataObject;
import org.ow2.orchestra.jaxb.bpmn.TItemDefinition;

/**
 * Dispatches the process's elements to their transformers, and generates item definitions and data
 * objects.
 */
public final class ElementTransformer {

    private ElementTransformer() {
    }

    /**
     * Tasks and data objects are generated here; pools are done before, and other elements are
     * skipped.
     */
    public static void modelToBpmn(final AbstractElement element, final Designer2BpmnContext context) throws TransformationException {
        if (element instanceof TaskModel) {
            TaskTransformer.modelToBpmn((TaskModel) element, context);
        } else if (element instanceof DataObjectModel) {
            modelToBpmnDataObject(context, (DataObjectModel) element);
        }
    }

    /**
     * One item definition per data type, cached in the context's data type map. Type id "t1" gives
     * item definition id "t1".
     */
    public static void modelToBpmnItemDefinition(final DataTypeModel dataTypeModel, final Designer2BpmnContext context) {
        if (!context.getDataTypeMap().containsKey(dataTypeModel)) {
            final TItemDefinition itemDefinition = new TItemDefinition();
            itemDefinition.setId(dataTypeModel.getId());
            itemDefinition.setStructureRef(dataTypeModel.getQName());
            context.getDefinitions().getRootElements().add(context.getBpmnObjectFactory().createItemDefinition(itemDefinition));
            context.getDataTypeMap().put(dataTypeModel, itemDefinition);
        }
    }

    /**
     * One data object per model, cached in the context's models map, typed by its item definition.
     */
    public static void modelToBpmnDataObject(final Designer2BpmnContext context, final DataObjectModel dataObjectModel) {
        if (!context.getModelsMap().containsKey(dataObjectModel)) {
            modelToBpmnItemDefinition(dataObjectModel.getType(), context);
            final TDataObject dataObject = new TDataObject();
            dataObject.setId(dataObjectModel.getId());
            dataObject.setName(dataObjectModel.getName());
            dataObject.setItemSubjectRef(new QName(context.getDefinitions().getTargetNamespace(), dataObjectModel.getType().getId()));
            context.getTProcess().getFlowElements().add(context.getBpmnObjectFactory().createDataObject(dataObject));
            context.getModelsMap().put(dataObjectModel, dataObject);
        }
    }
}
