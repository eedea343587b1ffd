/*
 * Solver unknown that carries a nine-slot coefficient vector, a sort position and the rows that
 * reference it. Rows register themselves through addClient. resolve and updateFromSystem push a
 * change out to every registered row and then forget them all, so a row must register again to
 * hear of later changes. reset clears the fields it lists so the object can be reused.
 */
package solver;

import java.util.Arrays;

public final class SolverVariable implements Comparable {
    /**
     * Length 9, matching the indices 8 down to 0 that PriorityRow walks.
     */
    public final float[] coefficients;
    public boolean computed;
    public float computedValue;
    /**
     * Rows to notify. Only the first clientCount slots are live, and the array doubles from 16
     * slots when full.
     */
    public LinearRow[] clients;
    public int clientCount;
    public int flags;
    /**
     * True while a PriorityRow holds this variable. That row's add and remove keep the flag
     * current.
     */
    public boolean inRow;
    public int pivotIndex;
    public int usageCount;
    public final float[] scratch;
    /**
     * Starts at -1. PriorityRow uses it both to order entries and to index its banned array.
     */
    public int sortOrder;

    public int kind;

    public SolverVariable(int numOfTypes) {
        this.sortOrder = -1;
        this.pivotIndex = -1;
        this.flags = 0;
        this.computed = false;
        this.scratch = new float[9];
        this.coefficients = new float[9];
        this.clients = new LinearRow[16];
        this.clientCount = 0;
        this.usageCount = 0;
        this.kind = numOfTypes;
    }

    /**
     * A row that is already listed is not added again, so repeated calls from one row leave a
     * single entry.
     */
    public final void addClient(LinearRow client) {
        int i = 0;
        int n;
        while (true) {
            n = this.clientCount;
            if (i >= n) {
                break;
            }
            if (this.clients[i] == client) {
                return;
            }
            i++;
        }

        LinearRow[] linearRowArr = this.clients;
        if (n >= linearRowArr.length) {
            this.clients = Arrays.copyOf(linearRowArr, linearRowArr.length * 2);
        }

        LinearRow[] linearRowArr2 = this.clients;
        int i2 = this.clientCount;
        linearRowArr2[i2] = client;
        this.clientCount = i2 + 1;
    }

    /**
     * Removes the first match by shifting later rows left. A row that is not listed is ignored.
     */
    public final void removeClient(LinearRow client) {
        int count = this.clientCount;
        for (int i = 0; i < count; i++) {
            if (this.clients[i] == client) {
                while (i < count - 1) {
                    LinearRow[] linearRowArr = this.clients;
                    linearRowArr[i] = linearRowArr[i + 1];
                    i++;
                }
                this.clientCount--;
                return;
            }
        }
    }

    @Override
    public final int compareTo(Object obj) {
        // Negative when this sortOrder is lower; for example, 3 against 7 gives -4.
        return this.sortOrder - ((SolverVariable) obj).sortOrder;
    }

    public final void reset() {
        this.kind = 5;
        this.flags = 0;
        this.sortOrder = -1;
        this.pivotIndex = -1;
        this.computedValue = 0.0f;
        this.computed = false;
        int count = this.clientCount;
        // Slots are nulled, not just dropped by the count, so the array stops referencing the
        // rows.
        for (int i = 0; i < count; i++) {
            this.clients[i] = null;
        }
        this.clientCount = 0;
        this.usageCount = 0;
        this.inRow = false;
        Arrays.fill(this.coefficients, 0.0f);
    }

    /**
     * Records the value and tells each client through updateFromVariable. The count is read once
     * before the loop, so rows added during it are not visited and are then dropped when
     * clientCount is zeroed.
     */
    public final void resolve(AppContext linearSystem, float value) {
        this.computedValue = value;
        this.computed = true;
        int count = this.clientCount;
        this.pivotIndex = -1;
        for (int i = 0; i < count; i++) {
            this.clients[i].updateFromVariable(linearSystem, this, false);
        }
        this.clientCount = 0;
    }

    /**
     * Hands row to every client's updateFromRow, then forgets all clients in the same way as
     * resolve.
     */
    public final void updateFromSystem(AppContext linearSystem, LinearRow row) {
        int count = this.clientCount;
        for (int i = 0; i < count; i++) {
            this.clients[i].updateFromRow(linearSystem, row, false);
        }
        this.clientCount = 0;
    }

    @Override
    public final String toString() {
        return "" + this.sortOrder;
    }
}
