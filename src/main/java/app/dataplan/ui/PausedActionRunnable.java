package app.dataplan.ui;

/**
 * Posted by resumePendingAction to rerun handleMenuSelection with the stored action after a delay.
 */
public final class PausedActionRunnable implements Runnable {
    public final MyPlansFragment f;

    public final int action;

    public PausedActionRunnable(MyPlansFragment f, int action) {
        super();
        this.f = f;
        this.action = action;
    }
    @Override
    public void run() {
        MyPlansFragment.handleMenuSelection(f, action);
    }
}
