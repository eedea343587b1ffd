/*
 * A two-argument step shaped for CoroutineContext.fold that compares an emitting context with
 * safeCollector.context element by element. Each element whose key maps to the same element in the
 * collector's context adds one to the running count, and any other non-Job mismatch returns
 * Integer.MIN_VALUE. For the Job key, the emitting job is traced up through v_2 parents until it
 * meets the collector's job. If it never meets it, the step throws IllegalStateException.
 */
package app.flow;

import jobs.ChildHandle;
import jobs.Job;

import coroutine.CoroutineContext;

import kotlinx.coroutines.internal.v_2;

import wc.Function2;

import jvm.CoroutineLambda;

public final class SafeCollectorCheck extends CoroutineLambda implements Function2 {
    public final SafeCollector<?> safeCollector;

    @Override
    public final Object i(Object countArg, Object elementArg) {
        int count = ((Number) countArg).intValue();
        CoroutineContext.Element element = (CoroutineContext.Element) elementArg;
        CoroutineContext.Key key = element.getKey();
        CoroutineContext.Element collectElement = this.safeCollector.context.get(key);
        if (key == Job.Key.INSTANCE) {
            Job collectJob = (Job) collectElement;
            Job emitJob = (Job) element;

            // Walk up through scoped coroutines until a job that is not one, or the collecting job, is reached
            while (emitJob != null && emitJob != collectJob && emitJob instanceof v_2) {
                ChildHandle parentHandle = ((v_2) emitJob).U();
                // A missing handle ends the walk at null, which differs from any non-null
                // collector job.
                emitJob = parentHandle != null ? parentHandle.getParent() : null;
            }

            if (emitJob != collectJob) {
                throw new IllegalStateException(("Flow invariant is violated:\n\t\tEmission from another coroutine is detected.\n\t\tChild of "
                        + emitJob + ", expected child of " + collectJob
                        + ".\n\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'")
                        .toString());
            }

            // A null collector job adds nothing. With both jobs equal and non-null, a count of 2
            // becomes 3.
            return collectJob != null ? count + 1 : count;
        }

        if (element != collectElement) {
            // After MIN_VALUE the total stays negative even if every later element adds one, so it
            // can never equal a real element count.
            return Integer.MIN_VALUE;
        }

        return count + 1;
    }

    public SafeCollectorCheck(SafeCollector<?> safeCollector) {
        super(2);
        this.safeCollector = safeCollector;
    }
}
