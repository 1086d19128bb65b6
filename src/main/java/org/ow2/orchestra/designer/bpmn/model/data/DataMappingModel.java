package org.ow2.orchestra.designer.bpmn.model.data;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The data mappings of a task: each data input's name to the name of the process data object that
 * feeds it.
 */
public class DataMappingModel {

    private final Map<String, String> mappings = new LinkedHashMap<String, String>();

    public Map<String, String> getMappings() {
        return this.mappings;
    }
}
