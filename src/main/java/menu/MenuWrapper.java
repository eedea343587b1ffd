/*
 * Base for menu wrappers that turn support menu items and sub menus into framework MenuItem and
 * SubMenu objects, keeping one wrapper per wrapped object. Both caches are created lazily and
 * keyed by the support object, so repeated calls with the same item return the same wrapper
 * instance. Inputs that are not support types are returned as given and never cached.
 */
package menu;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;

import collection.ArrayMap;
import supportmenu.SupportMenuItem;
import supportmenu.SupportSubMenu;

public abstract class MenuWrapper {

    /**
     * Stays null until the first support item is wrapped, so any reader must handle null.
     */
    public ArrayMap<SupportMenuItem, MenuItem> menuItemWrappers;

    public ArrayMap<SupportSubMenu, SubMenu> subMenuWrappers;

    public final Context context;

    public MenuWrapper(Context context) {
        this.context = context;
    }

    // Returns a cached wrapper for a support menu item, creating it on first use.
    public final MenuItem wrapMenuItem(MenuItem item) {
        if (item instanceof SupportMenuItem) {
            SupportMenuItem supportMenuItem = (SupportMenuItem) item;
            if (menuItemWrappers == null) {
                menuItemWrappers = new ArrayMap<>();
            }
            // A miss returns null, which then triggers creation, since stored wrappers are never
            // null.
            MenuItem wrappedItem = menuItemWrappers.getOrDefault(supportMenuItem, null);
            if (wrappedItem == null) {
                wrappedItem = new MenuItemWrapper(context, supportMenuItem);
                menuItemWrappers.put(supportMenuItem, wrappedItem);
            }
            return wrappedItem;
        }
        return item;
    }

    // Returns a cached wrapper for a support sub menu, creating it on first use.
    public final SubMenu wrapSubMenu(SubMenu subMenu) {
        if (subMenu instanceof SupportSubMenu) {
            SupportSubMenu supportSubMenu = (SupportSubMenu) subMenu;
            if (subMenuWrappers == null) {
                subMenuWrappers = new ArrayMap<>();
            }
            SubMenu subMenuWrapper = subMenuWrappers.getOrDefault(supportSubMenu, null);
            if (subMenuWrapper == null) {
                subMenuWrapper = new SubMenuWrapper(context, supportSubMenu);
                subMenuWrappers.put(supportSubMenu, subMenuWrapper);
            }
            return subMenuWrapper;
        }
        return subMenu;
    }
}
