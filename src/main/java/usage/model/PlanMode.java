/*
 * Lists the plan modes: individual, shared create or join, and roaming.
 */
package usage.model;

public enum PlanMode {

    Unknown,
    Individual,
    CreateShared,
    JoinShared,
    Roaming

}
