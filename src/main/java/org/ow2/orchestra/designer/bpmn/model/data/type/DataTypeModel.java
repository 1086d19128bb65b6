package org.ow2.orchestra.designer.bpmn.model.data.type;

import javax.xml.namespace.QName;

/**
 * Base of the data types: an id and a qualified name.
 */
public abstract class DataTypeModel {

    private String id;

    private QName qName;

    public String getId() {
        return this.id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public QName getQName() {
        return this.qName;
    }

    public void setQName(final QName qName) {
        this.qName = qName;
    }
}
