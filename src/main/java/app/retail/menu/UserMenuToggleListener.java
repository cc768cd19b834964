/*
 * Click handler for an item's user menu button. It flips the saved item's user menu flag and
 * refreshes the button through MenuItemAdapter.updateUserMenuButton. When the item is already
 * marked as tried, a dialog asks first, and the toggle only runs if the user presses its Add
 * button.
 */
package app.retail.menu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.bridania.master.retail.menuitem.MenuItemAdapter;
import com.bridania.master.userdb.MapPinItemSaved;

public class UserMenuToggleListener implements View.OnClickListener {
    public final MenuItemAdapter adapter;
    public final MapPinItemSaved saved;
    public final Context context;
    public final MenuItemAdapter.UserListViewHolder itemHolder;

    public UserMenuToggleListener(MenuItemAdapter adapter, MapPinItemSaved saved, Context context, MenuItemAdapter.UserListViewHolder itemHolder) {
        this.adapter = adapter;
        this.saved = saved;
        this.context  = context;
        this.itemHolder = itemHolder;
    }

    @Override
    public void onClick(final View view) {
        // Items already tried need confirmation, so here the toggle runs later from the dialog's
        // positive button, not during this click.
        if (saved.isTried()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            String addItem = "Add";
            String cancel = "Cancel";

            builder.setMessage("You've already tried this, do you want to add this to your menu again?");
            builder.setCancelable(true);

            // Cancel only closes the dialog, leaving both the flag and the button as they were.
            builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            builder.setPositiveButton(addItem, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    saved.toggleUserMenu();
                    // The button state is read back from isUserMenu after toggling, so it shows
                    // the new value, not the old one.
                    MenuItemAdapter.updateUserMenuButton(adapter, itemHolder, saved.isUserMenu());
                }
            });

            builder.create().show();
        } else {
            // Untried items toggle at once, with the same refresh as the confirmed path.
            saved.toggleUserMenu();
            MenuItemAdapter.updateUserMenuButton(adapter, itemHolder, saved.isUserMenu());
        }
    }
}
