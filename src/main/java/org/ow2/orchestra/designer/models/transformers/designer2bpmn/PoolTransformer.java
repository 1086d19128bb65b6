package org.ow2.orchestra.designer.models.transformers.designer2bpmn;

import org.ow2.orchestra.designer.bpmn.model.process.PoolModel;
import org.ow2.orchestra.jaxb.bpmn.Participant;

/**
 * Generates the collaboration's partner participants: the process's client and the designer's
 * pools.
 */
public final class PoolTransformer {

    private PoolTransformer() {
    }

    /**
     * The client that calls the process: a participant with no process, interface or shape. Process
     * "P1" gives id "participantP1Client".
     */
    public static void modelToBpmnClientPool(final Designer2BpmnContext context) {
        final Participant client = new Participant();
        client.setId("participant" + context.getTProcess().getId() + "Client");
        client.setName(context.getTProcess().getName() + "Client");
        context.getCollaboration().getParticipants().add(client);
    }

    /**
     * The participant takes the pool's id, which the tasks' message flows target.
     */
    public static void modelToBpmn(final PoolModel poolModel, final Designer2BpmnContext context) {
        final Participant participant = new Participant();
        participant.setId(poolModel.getId());
        participant.setName(poolModel.getName());
        context.getCollaboration().getParticipants().add(participant);

        Designer2BpmnTransformer.generateInterfaces(context, participant, poolModel.getInterfaces().values());
        ShapeTransformer.modelToBpmn(poolModel, context);
    }
}
