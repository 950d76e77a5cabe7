/*
 * A DialogFragment that shows the saved accounts' names as AlertDialog items in the order given.
 * Tapping an item passes the SimpleUser at the same index to the listener, and the AlertDialog
 * closes itself after an item click.
 */
package com.xxx.sdk.widgets;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.data.SimpleUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the saved accounts. Picking one calls onUserChanged with it and closes the list.
 */
public class UserListDialog extends DialogFragment {

    public interface UserAccountChangedListener {
        void onUserChanged(SimpleUser selected);
    }

    private final List<SimpleUser> users;
    private final UserAccountChangedListener listener;

    // The framework re-creates fragments through this constructor; the list is then empty.
    public UserListDialog() {
        this(new ArrayList<SimpleUser>(), null);
    }

    public UserListDialog(List<SimpleUser> users, UserAccountChangedListener listener) {
        this.users = users;
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // names and users share indexes, so which in the click handler maps back to the matching
        // user.
        String[] names = new String[users.size()];
        for (int i = 0; i < users.size(); i++) {
            names[i] = users.get(i).getName();
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(ResourceUtils.getString(getActivity(), "R.string.x_user_list_title"))
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // listener is null in an instance the framework re-creates, but that
                        // instance's list is empty, so there is no item to tap.
                        listener.onUserChanged(users.get(which));
                    }
                })
                .create();
    }
}
