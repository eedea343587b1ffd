/*
 * Keeps a two-way mapping between JobPriority constants and integers: the static block fills
 * valueByPriority and then builds priorityByValue as its inverse, and toValue and toPriority read
 * these tables and throw for any entry not present.
 */
package scheduling.priority;

import android.util.SparseArray;

import androidx.annotation.NonNull;

import jobs.JobPriority;

import java.util.HashMap;

/**
 * Maps priorities to values and back to priorities.
 * If a new priority is added then the mapping must be complete.
 */
public final class PriorityMapping {

    public static final HashMap<JobPriority, Integer> valueByPriority = new HashMap<>();
    public static final SparseArray<JobPriority> priorityByValue = new SparseArray<>();

    static {
        valueByPriority.put(JobPriority.DEFAULT, 0);
        valueByPriority.put(JobPriority.VERY_LOW, 1);
        valueByPriority.put(JobPriority.HIGHEST, 2);

        // Runs after all puts so the inverse gets every pair; SparseArray.append still keeps keys
        // ordered even though HashMap iteration order is not sorted.
        for (JobPriority priority : valueByPriority.keySet()) {
            priorityByValue.append(valueByPriority.get(priority), priority);
        }
    }

    public static int toValue(@NonNull JobPriority priority) {
        Integer value = valueByPriority.get(priority);
        if (value == null)
            throw new IllegalStateException("PriorityMapping is missing known Priority value " + priority);

        return value;
    }

    @NonNull
    public static JobPriority toPriority(int value) {
        JobPriority priority = priorityByValue.get(value);
        if (priority == null) {
            throw new IllegalArgumentException("Unknown Priority for value " + value);
        }
        return priority;
    }
}
