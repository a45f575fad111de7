/*
 * Builds the about dialog for MainActivity with a title, a message and one Continue button, and
 * that button calls clearPendingMove on the hosting activity.
 */
package com.welvinia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.welvinia.free.R;

/**
 * Tells what the game is. Continue closes it and lets the game go on when it resumes.
 */
public class AboutDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast needs a MainActivity host, or it throws ClassCastException. The variable is
        // final because the click listener below captures it.
        final MainActivity activity = (MainActivity) getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.about_dialog_title);
        builder.setMessage(R.string.about_dialog_text);
        builder.setPositiveButton(R.string.continue_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.clearPendingMove();
            }
        });

        return builder.create();
    }
}
