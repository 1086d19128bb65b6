package org.ow2.orchestra.designer.bpmn.model.data.type;

/**
 * Base of the XML Schema types.
 */
public abstract class XSDTypeModel extends DataTypeModel {
}
