package org.ow2.orchestra.designer.models.transformers.designer2bpmn;

import javax.xml.namespace.QName;

import org.ow2.orchestra.designer.bpmn.model.data.type.XSDSimpleType;
import org.ow2.orchestra.designer.bpmn.model.operations.CorrelationMappingModel;
import org.ow2.orchestra.designer.bpmn.model.operations.CorrelationModel;
import org.ow2.orchestra.designer.models.exceptions.TransformationException;
import org.ow2.orchestra.jaxb.bpmn.CorrelationKey;
import org.ow2.orchestra.jaxb.bpmn.CorrelationPropertyRetrievalExpression;
import org.ow2.orchestra.jaxb.bpmn.MessageFlow;
import org.ow2.orchestra.jaxb.bpmn.TConversation;
import org.ow2.orchestra.jaxb.bpmn.TConversationNode;
import org.ow2.orchestra.jaxb.bpmn.TCorrelationProperty;
import org.ow2.orchestra.jaxb.bpmn.TFormalExpression;
import org.ow2.orchestra.jaxb.bpmn.TMessage;
import org.ow2.orchestra.util.Misc;

/**
 * Class that generates BPMN correlations from debonitas model.
 */
public final class CorrelationTransformer {

    /**
     * Holds only static methods, so it is never instantiated.
     */
    private CorrelationTransformer() {
    }

    /**
     * Generates the correlationProperty element and adds it to the process's root elements.
     * 
     * @param correlationModel
     *            model to get properties from
     * @param context
     *            transformation context in order to get generated BPMN elements
     * @return the tCorrelationProperty bpmn element
     * @throws TransformationException
     */
    public static TCorrelationProperty correlationToBPMN(final CorrelationModel correlationModel, final Designer2BpmnContext context)
            throws TransformationException {
        // One property per correlation model: later calls return the cached object, so it is added
        // to the root elements only once. Lookup uses the model's equals and hashCode.
        if (!context.getCorrelationsMap().containsKey(correlationModel)) {
            final TCorrelationProperty correlationProperty = new TCorrelationProperty();
            correlationProperty.setName(correlationModel.getName());
            correlationProperty.setId(correlationModel.getId());

            // A correlation without a type gets xs:string. The type is stored back on the model,
            // so later calls reuse the same type and id.
            if (correlationModel.getType() == null) {
                // default type string if a correlation has no defined type
                final XSDSimpleType simpleType = new XSDSimpleType();
                simpleType.setQName(QName.valueOf("{http://www.w3.org/2001/XMLSchema}string"));
                simpleType.setId(Misc.getUniqueId("_"));
                correlationModel.setType(simpleType);
            }

            // The item definition is generated before its id is used as the property type.
            ElementTransformer.modelToBpmnItemDefinition(correlationModel.getType(), context);
            correlationProperty.setType(new QName(context.getDefinitions().getTargetNamespace(), correlationModel.getType().getId()));

            context.getDefinitions().getRootElements().add(context.getBpmnObjectFactory().createCorrelationProperty(correlationProperty));
            context.getCorrelationsMap().put(correlationModel, correlationProperty);
        }
        return context.getCorrelationsMap().get(correlationModel);
    }

    /**
     * Generates the conversation element with correlationKey and adds it to the process collaboration conversation nodes.
     * 
     * @param correlationModel
     *            model to get properties from
     * @param context
     *            transformation context in order to get generated BPMN elements
     * @return the tConversation bpmn element
     * @throws TransformationException
     */
    public static TConversationNode correlationToBPMNConversation(final CorrelationModel correlationModel, final Designer2BpmnContext context)
            throws TransformationException {
        if (!context.getConversationsMap().containsKey(correlationModel)) {
            final TConversation conversation = new TConversation();
            conversation.setName(correlationModel.getName());
            // The prefixes keep these ids apart from the property's bare id. For model id "c1":
            // property "c1", conversation "conversationc1", key "ckc1".
            conversation.setId("conversation" + correlationModel.getId());

            final CorrelationKey correlationKey = new CorrelationKey();
            correlationKey.setId("ck" + correlationModel.getId());
            // Points at the property created with the same model id in correlationToBPMN.
            correlationKey.getCorrelationPropertyReves().add(new QName(context.getDefinitions().getTargetNamespace(),correlationModel.getId()));
            conversation.getCorrelationKeies().add(correlationKey);

            context.getCollaboration().getConversationNodes().add(context.getBpmnObjectFactory().createConversation(conversation));
            context.getConversationsMap().put(correlationModel, conversation);
        }
        return context.getConversationsMap().get(correlationModel);
    }

    /**
     * Transforms a correlation mapping from debonitas model to add it to the bpmn correlationProperty object and to add it to the correct
     * conversation so the link between the correlationProperty and the messageFlow is created.
     * 
     * @param correlationMappingModel
     *            the correlation mapping model to get expression from
     * @param messageFlow
     *            the messageFlow element to link correlationProperty to
     * @param context
     *            transformation context in order to get generated BPMN elements
     * @throws TransformationException
     */
    public static void correlationMappingToBPMN(final CorrelationMappingModel correlationMappingModel, final MessageFlow messageFlow,
            final Designer2BpmnContext context) throws TransformationException {
        // Every call appends a new retrieval expression, with no duplicate check, so mapping the
        // same pair twice yields two expressions.
        final TCorrelationProperty correlationProperty = correlationToBPMN(correlationMappingModel.getCorrelationModel(), context);

        final CorrelationPropertyRetrievalExpression correlationPropertyRetrievalExpression = new CorrelationPropertyRetrievalExpression();
        final TMessage message = Designer2BpmnTransformer.generateMessage(correlationMappingModel.getMessageModel(), context);
        correlationPropertyRetrievalExpression.setMessageRef(new QName(context.getDefinitions().getTargetNamespace(), message.getId()));

        final TFormalExpression messagePath = new TFormalExpression();
        // The selector is read in "{namespace}local" form, and a new prefix is declared on the
        // expression for that namespace. With part "body", selector "{urn:a}orderId" and generated
        // prefix p, the path is "/body/p:orderId". The declaration is an attribute named
        // "xmlns:p" in no namespace: JAXB writes that name as it is, while an attribute in the
        // xmlns namespace gets that namespace bound to a prefix, which no XML parser accepts.
        if (correlationMappingModel.getChildNodeSelector() != null) {
            final QName childNodeQName = QName.valueOf(correlationMappingModel.getChildNodeSelector());
            final String prefix = Misc.getHumanReadableId("ns");
            messagePath.getOtherAttributes().put(new QName("xmlns:" + prefix), childNodeQName.getNamespaceURI());
            messagePath.getContent().add(
                    "/" + correlationMappingModel.getMessagePartModel().getPartName() + "/" + prefix + ":" + childNodeQName.getLocalPart());

        } else {
            messagePath.getContent().add("/" + correlationMappingModel.getMessagePartModel().getPartName());
        }
        correlationPropertyRetrievalExpression.setMessagePath(messagePath);
        correlationProperty.getCorrelationPropertyRetrievalExpressions().add(correlationPropertyRetrievalExpression);

        // The conversation is created on first use; each message flow id is appended without a
        // duplicate check.
        final TConversationNode conversationNode = correlationToBPMNConversation(correlationMappingModel.getCorrelationModel(), context);
        conversationNode.getMessageFlowReves().add(new QName(context.getDefinitions().getTargetNamespace(), messageFlow.getId()));
    }

}
