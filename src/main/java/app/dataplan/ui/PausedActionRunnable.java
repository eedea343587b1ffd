/*
 * Deferred task that replays a menu action on a MyPlansFragment by passing its stored action code
 * to handleMenuSelection when run.
 */
package app.dataplan.ui;

public final class PausedActionRunnable implements Runnable {
    public final MyPlansFragment fragment;

    public final int action;

    public PausedActionRunnable(MyPlansFragment fragment, int action) {
        super();
        this.fragment = fragment;
        this.action = action;
    }
    @Override
    public void run() {
        MyPlansFragment.handleMenuSelection(fragment, action);
    }
}
