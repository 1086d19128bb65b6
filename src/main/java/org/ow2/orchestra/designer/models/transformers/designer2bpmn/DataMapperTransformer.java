/*
 * Builds the BPMN data input associations of one task. For each mapping, in insertion order, it
 * finds the BPMN data input by name and the designer data object by name. It then makes sure that
 * data object exists in the BPMN process and links the two. Any name that matches nothing stops
 * the whole call with a TransformationException, and the associations built so far are dropped.
 */
package org.ow2.orchestra.designer.models.transformers.designer2bpmn;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.ow2.orchestra.designer.bpmn.model.data.DataMappingModel;
import org.ow2.orchestra.designer.bpmn.model.data.DataObjectModel;
import org.ow2.orchestra.designer.models.exceptions.TransformationException;
import org.ow2.orchestra.jaxb.bpmn.DataInput;
import org.ow2.orchestra.jaxb.bpmn.DataInputAssociation;

/**
 * Turns a task's data mappings into data input associations from process data objects.
 */
public final class DataMapperTransformer {

    private DataMapperTransformer() {
    }

    /**
     * Data inputs and data objects are matched by name; each data object is generated on first use.
     */
    public static List<DataInputAssociation> modelToBPMN(final DataMappingModel dataMappingModel, final List<DataInput> dataInputs,
            final List<DataObjectModel> dataObjects, final Designer2BpmnContext context) throws TransformationException {
        final List<DataInputAssociation> associations = new ArrayList<DataInputAssociation>();
        // Example: the mapping orderId to order finds the data input named orderId and the data
        // object named order.
        for (final Map.Entry<String, String> mapping : dataMappingModel.getMappings().entrySet()) {
            DataInput dataInput = null;
            // The loop has no break, so if several inputs share a name, the last one wins; the
            // data object search below works the same way.
            for (final DataInput input : dataInputs) {
                if (mapping.getKey().equals(input.getName())) {
                    dataInput = input;
                }
            }
            if (dataInput == null) {
                throw new TransformationException("BPMN conversion error: unknown data input " + mapping.getKey());
            }

            DataObjectModel dataObjectModel = null;
            for (final DataObjectModel dataObject : dataObjects) {
                if (mapping.getValue().equals(dataObject.getName())) {
                    dataObjectModel = dataObject;
                }
            }
            if (dataObjectModel == null) {
                throw new TransformationException("BPMN conversion error: unknown data object " + mapping.getValue()
                        + " mapped to data input " + mapping.getKey());
            }

            // Must run before the models map lookup below. On first use it generates the
            // TDataObject and puts it in the map; for an object already generated it does nothing,
            // so each data object appears once in the process.
            ElementTransformer.modelToBpmnDataObject(context, dataObjectModel);
            final DataInputAssociation association = new DataInputAssociation();
            // The source is the generated TDataObject from the models map, wrapped by the object
            // factory; the target is the matched data input object itself.
            association.getSourceReves().add(
                    context.getBpmnObjectFactory().createTDataAssociationSourceRef(context.getModelsMap().get(dataObjectModel)));
            association.setTargetRef(dataInput);
            associations.add(association);
        }
        return associations;
    }
}
