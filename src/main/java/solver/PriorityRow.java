/*
 * Row that keeps its variables in an array and picks a pivot by comparing each variable's nine
 * coefficients from index 8 down to 0. addVariable appends and sorts the entries again when an
 * append breaks sortOrder order, and removeVariable shifts later entries left. Both keep each
 * variable's inRow flag matching its membership. updateFromRow folds another row into this one
 * through that row's entries: it adds variables that were absent and drops any whose coefficients
 * all cancel. Every loop reuses the single cursor, so two scans of one row must not overlap.
 */
package solver;

import java.util.Arrays;

public final class PriorityRow extends LinearRow {
    /**
     * Shared holder pointed at the variable under examination. Each loop overwrites it, and
     * toString prints through it.
     */
    public final VariableRef cursor;
    /**
     * Scratch buffer for addVariable's sort. Only the first variableCount slots are meaningful.
     */
    public SolverVariable[] sortedVariables;
    public SolverVariable[] variables;
    /**
     * Count of live entries at the front of variables. Slots past it may hold leftovers from
     * removals.
     */
    public int variableCount;

    public PriorityRow(AppUsageCounter counter) {
        super(counter);
        // Both arrays start at 128 slots and grow by doubling in addVariable.
        this.variables = new SolverVariable[128];
        this.sortedVariables = new SolverVariable[128];
        this.variableCount = 0;
        this.cursor = new VariableRef();
    }

    /**
     * Prints the nine coefficients and then the variable itself. With no variable set, only the
     * brackets and null are printed.
     */
    public final class VariableRef {

        public SolverVariable variable;

        @Override
        public final String toString() {
            String result = "[ ";
            if (this.variable != null) {
                for (int i = 0; i < 9; i++) {
                    result = result + this.variable.coefficients[i] + " ";
                }
            }
            StringBuilder sb = new StringBuilder();
            sb.append(result);
            sb.append("] ");
            sb.append(this.variable);
            return sb.toString();
        }

        public VariableRef() {
        }
    }

    /**
     * Returns the variable with the smallest coefficient vector, read from index 8 down, skipping
     * any whose sortOrder is marked in banned, or null if none qualifies. Example: the current
     * pick has index 8 = 0 and index 7 = -1, and a candidate has index 8 = 0 and index 7 = -3.
     * Index 8 ties, and at index 7 -3 < -1, so the candidate replaces the pick.
     */
    @Override
    public final SolverVariable getPivotCandidate(boolean[] banned) {
        int pivotedIndex = -1;

        for (int i = 0; i < this.variableCount; i++) {
            SolverVariable candidate = this.variables[i];
            // banned is indexed by sortOrder, so every variable here needs a sortOrder within
            // banned's bounds.
            if (!banned[candidate.sortOrder]) {
                VariableRef candidateRef = this.cursor;
                candidateRef.variable = candidate;

                boolean candidateIsSmaller = false;
                if (pivotedIndex == -1) {
                    // The first candidate needs its highest non-zero coefficient to be negative
                    int idx = 8;
                    // An all-zero vector or a positive leading coefficient leaves
                    // candidateIsSmaller false, so such a variable cannot be the first pick.
                    while (true) {
                        if (idx < 0) {
                            break;
                        }
                        float value = candidateRef.variable.coefficients[idx];
                        if (value > 0.0f) {
                            break;
                        }
                        if (value < 0.0f) {
                            candidateIsSmaller = true;
                            break;
                        }
                        idx--;
                    }
                } else {
                    // Compare coefficients from the highest one down; the first difference decides
                    SolverVariable pivot = this.variables[pivotedIndex];
                    int idx = 8;
                    while (true) {
                        // If all nine slots are equal the loop ends with false, so a tie keeps the
                        // earlier array position.
                        if (idx < 0) {
                            break;
                        }
                        float value0 = pivot.coefficients[idx];
                        float value1 = candidateRef.variable.coefficients[idx];
                        if (value1 != value0) {
                            candidateIsSmaller = value1 < value0;
                            break;
                        }
                        idx--;
                    }
                }

                if (candidateIsSmaller) {
                    pivotedIndex = i;
                }
            }
        }

        // Null means every variable was banned or none had a negative leading coefficient.
        if (pivotedIndex == -1) {
            return null;
        }
        return this.variables[pivotedIndex];
    }

    /**
     * For each entry (variable, factor) of row, adds factor times row.variable's coefficients into
     * that variable's coefficients, then removes row.variable from this row. A row without a
     * variable changes nothing.
     */
    @Override
    public final void updateFromRow(AppContext system, LinearRow row, boolean mtype) {
        SolverVariable pivotedOn = row.variable;
        if (pivotedOn == null) {
            return;
        }

        RowEntries entries = row.entries;
        int entryCount = entries.size();
        for (int i = 0; i < entryCount; i++) {
            SolverVariable variable = entries.getVariable(i);
            float factor = entries.getValue(i);

            VariableRef ref = this.cursor;
            ref.variable = variable;

            boolean artificial = true;
            // A variable already in this row has the product added to its coefficients. Sums
            // smaller than 1.0E-4 in magnitude are snapped to zero, so 0.00005 becomes 0.
            if (variable.inRow) {
                for (int idx = 8; idx >= 0; idx--) {
                    ref.variable.coefficients[idx] += pivotedOn.coefficients[idx] * factor;
                    if (Math.abs(ref.variable.coefficients[idx]) < 1.0E-4f) {
                        ref.variable.coefficients[idx] = 0.0f;
                    } else {
                        artificial = false;
                    }
                }

                // If all nine coefficients ended at zero, the variable no longer contributes and
                // leaves the row.
                if (artificial) {
                    removeVariable(ref.variable);
                }
                // Cleared so that the add step below skips a variable that was already present.
                artificial = false;
            } else {
                // An absent variable has its coefficients overwritten rather than summed, and the
                // flag stays true so it is added below.
                for (int idx = 8; idx >= 0; idx--) {
                    float coefficient = pivotedOn.coefficients[idx];
                    if (coefficient != 0.0f) {
                        float result = factor * coefficient;
                        if (Math.abs(result) < 1.0E-4f) {
                            result = 0.0f;
                        }
                        ref.variable.coefficients[idx] = result;
                    } else {
                        ref.variable.coefficients[idx] = 0.0f;
                    }
                }
            }

            if (artificial) {
                addVariable(variable);
            }
            this.constant += row.constant * factor;
        }

        // Row's own variable is dropped last. removeVariable ignores it if it was never here.
        removeVariable(pivotedOn);
    }

    /**
     * Appends variable, marks it inRow and registers this row among its clients. It does not check
     * for duplicates, so updateFromRow uses inRow to avoid adding a variable twice. Example: with
     * sortOrders 2 and 5 present, adding 3 triggers the sort pass, and adding 7 skips it.
     */
    public final void addVariable(SolverVariable variable) {
        int newCount = this.variableCount + 1;
        SolverVariable[] current = this.variables;
        // A full 128-slot array becomes 256 slots.
        if (newCount > current.length) {
            SolverVariable[] grown = Arrays.copyOf(current, current.length * 2);
            this.variables = grown;
            this.sortedVariables = Arrays.copyOf(grown, grown.length * 2);
        }
        SolverVariable[] vars = this.variables;
        int index = this.variableCount;
        vars[index] = variable;
        int count = index + 1;
        this.variableCount = count;
        // Only the new tail pair is compared, so the sort runs just when the append lands out of
        // order against the previous last entry.
        if (count > 1 && vars[count - 2].sortOrder > variable.sortOrder) {
            int copyIndex = 0;
            int total;

            while (true) {
                total = this.variableCount;
                if (copyIndex >= total) {
                    break;
                }
                this.sortedVariables[copyIndex] = this.variables[copyIndex];
                copyIndex += 1;
            }

            // Sorts the live prefix in the scratch array with VariableComparator, then copies the
            // result back into variables.
            Arrays.sort(this.sortedVariables, 0, total, new VariableComparator());

            int backIndex = 0;
            while (true) {
                if (backIndex >= this.variableCount) {
                    break;
                }
                this.variables[backIndex] = this.sortedVariables[backIndex];
                backIndex += 1;
            }
        }
        variable.inRow = true;
        variable.addClient(this);
    }

    /**
     * Removes the first match by shifting later entries one slot left, which preserves their
     * order. An absent variable is left untouched, inRow included. This row stays in the
     * variable's client list.
     */
    public final void removeVariable(SolverVariable variable) {
        for (int i = 0; i < this.variableCount; i++) {
            if (this.variables[i] == variable) {
                while (i < this.variableCount - 1) {
                    SolverVariable[] ref = this.variables;
                    ref[i] = ref[i + 1];
                    i++;
                }

                this.variableCount--;
                variable.inRow = false;
                return;
            }
        }
    }

    @Override
    public final String toString() {
        String addition2 = " goal -> (" + this.constant + ") : ";

        for (int i = 0; i < this.variableCount; i++) {
            VariableRef ref = this.cursor;
            ref.variable = this.variables[i];
            addition2 = addition2 + ref + " ";
        }
        return addition2;
    }

    @Override
    public final boolean isEmpty() {
        if (this.variableCount == 0) {
            return true;
        }
        return false;
    }
}
