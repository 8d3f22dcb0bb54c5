/*
 * create builds a single-choice dialog whose checked item is the stored mode's position in
 * play_mode_values. A tap stores the matching value and closes the dialog, and prepare checks the
 * item again before each later showing. The play_mode_names and play_mode_values arrays must line
 * up index for index.
 */
package com.mivorio.dev86290.app251874;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import java.util.Arrays;

/** The listening-mode dialog: stream or download first, stored as the preferences screen's play_mode. */
final class DialogFactory {
    private DialogFactory() {
    }

    static Dialog create(final Context context) {
        final String[] values = context.getResources().getStringArray(R.array.play_mode_values);
        return new AlertDialog.Builder(context).setTitle(R.string.pref_play_mode)
                .setSingleChoiceItems(R.array.play_mode_names, checked(context), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // commit writes synchronously, so the new mode is stored before the dialog
                        // is dismissed.
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("play_mode", values[which]).commit();
                        dialog.dismiss();
                    }
                }).create();
    }

    /** Checks the stored mode again each time the dialog is shown. */
    static void prepare(Dialog dialog) {
        ((AlertDialog) dialog).getListView().setItemChecked(checked(dialog.getContext()), true);
    }

    private static int checked(Context context) {
        // The position is found by matching the mode's name() against the values array, so each
        // stored value must equal a constant's name. No match yields -1.
        return Arrays.asList(context.getResources().getStringArray(R.array.play_mode_values))
                .indexOf(PodcastPreferences.getPlayMode(context).name());
    }
}
