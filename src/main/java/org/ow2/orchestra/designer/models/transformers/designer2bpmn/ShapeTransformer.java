/*
 * Writes one BPMNShape per positioned designer element onto the context's diagram plane. The shape
 * copies the element's bounds and refers to its BPMN element by a qualified name in the
 * definitions' target namespace.
 */
package org.ow2.orchestra.designer.models.transformers.designer2bpmn;

import javax.xml.namespace.QName;

import org.ow2.orchestra.designer.bpmn.model.process.AbstractBPMNElementWithPosition;
import org.ow2.orchestra.jaxb.bpmn.bpmndi.BPMNShape;
import org.ow2.orchestra.jaxb.bpmn.dc.Bounds;
import org.ow2.orchestra.util.Misc;

/**
 * Generates the diagram shapes of positioned model elements on the context's plane.
 */
public final class ShapeTransformer {

    private ShapeTransformer() {
    }

    /**
     * Uses the model id as the BPMN element id, which fits pools, whose participant takes the same
     * id.
     */
    public static void modelToBpmn(final AbstractBPMNElementWithPosition element, final Designer2BpmnContext context) {
        modelToBpmn(element, element.getId(), context);
    }

    /**
     * At most one shape per BPMN element: an element already drawn on the plane is left as it is.
     */
    public static void modelToBpmn(final AbstractBPMNElementWithPosition element, final String bpmnElementId,
            final Designer2BpmnContext context) {
        // Example: target namespace N and id poolBilling give {N}poolBilling; both the plane
        // lookup and the new shape use this same name.
        final QName bpmnElement = new QName(context.getDefinitions().getTargetNamespace(), bpmnElementId);
        if (context.getDiagramElementOnPlane(bpmnElement) == null) {
            final Bounds bounds = context.getBpmnDcObjectFactory().createBounds();
            bounds.setX(element.getX());
            bounds.setY(element.getY());
            bounds.setWidth(element.getWidth());
            bounds.setHeight(element.getHeight());

            final BPMNShape shape = context.getBpmndiObjectFactory().createBPMNShape();
            // The id comes from a random UUID, so shape ids differ between runs even for the same
            // model.
            shape.setId(Misc.getUniqueId("shape"));
            shape.setBpmnElement(bpmnElement);
            shape.setBounds(bounds);
            context.getBpmnPlane().getDiagramElements().add(context.getBpmndiObjectFactory().createBPMNShape(shape));
        }
    }
}
