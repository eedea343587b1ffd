/*
 * Names PermissionStore<Unit, Boolean> as its own type with no added members.
 */
package app.filter;

import kotlin.Unit;
import store.PermissionStore;

public interface ValuePredicate extends PermissionStore<Unit, Boolean> {
}
