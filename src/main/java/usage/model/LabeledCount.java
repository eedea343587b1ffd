package usage.model;

/**
 * 	Object which encapsulates a label, a count and a rank
 */
public final class LabeledCount {
    /**
     * Arguments come in the order count, rank, label; none can change afterwards.
     */
    public LabeledCount(int count, int rank, String label){
        this.count = count;
        this.label = label;
        this.rank = rank;
    }

    /**
     * 	Count
     */
    public final int count;

    /**
     * 	Rank
     */
    public final int rank;

    /**
     * 	Label
     */
    public final String label;

}
