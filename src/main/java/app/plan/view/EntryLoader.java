/*
 * Declares listing, clearing and selecting entries by index in a raw ArrayList.
 */
package app.plan.view;

import java.util.ArrayList;

public interface EntryLoader {
    ArrayList getEntries();
    void clearEntries();
    void onEntrySelected(int index);
}
