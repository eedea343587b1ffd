package coroutines;

import functions.Function2;
import intrinsics.Intrinsics;
import jobs.BlockingRunner;
import jobs.Failure;
import typecheck.TypeChecks;

import kotlinx.coroutines.internal.v_2;

import org.jetbrains.annotations.NotNull;

public final class UndispatchedRunner
{
    /**
     * Invokes the block directly on the current thread. Returns COROUTINE_SUSPENDED if it
     * suspends, otherwise the completed result; a failed completion is rethrown.
     */
    public static final Object runUndispatched(@NotNull v_2 uCont, final v_2 $completion, @NotNull final Function2 block)
    {
        Object obj = null;

        try
        {
            // Anything thrown here, including by the arity check, becomes a Failure result instead
            // of propagating.
            TypeChecks.checkArity(2, block);
            obj = block.invoke($completion, uCont);
        }
        catch (Throwable exception)
        {
            obj = new Failure(exception, false);
        }

        Object result = obj;
        final Object suspended = Intrinsics.COROUTINE_SUSPENDED;

        // A suspended block returns at once, and the continuation is not called.
        if (result == suspended) return suspended;

        result = uCont.b0(result);

        // NOT_READY from the continuation is also reported to the caller as suspension.
        if (result == BlockingRunner.NOT_READY) return suspended;
        if (result instanceof Failure) throw sneakyThrow(((Failure) result).cause);
        return BlockingRunner.unwrap(result);
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
