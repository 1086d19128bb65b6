package org.ow2.orchestra.designer.bpmn.model.data.type;

/**
 * An XML Schema simple type.
 */
public class XSDSimpleType extends XSDTypeModel {
}
