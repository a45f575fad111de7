/*
 * A non-cancelable dialog that shows a description text; its single button clears the table and
 * then starts the next round. The description is set through setDescription before the dialog is
 * shown. It is kept in instance state because the field is lost when the fragment is recreated.
 */
package com.welvinia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welvinia.free.R;

public class RetrumpnessDialog extends DialogFragment {
    View dialogView;
    private String description;

    private void showDescription(){
        ((TextView) dialogView.findViewById(R.id.retrumpnessDlgDescription)).setText(description);
    }

    public void setDescription(String description){
        this.description = description;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        final MainActivity activity = (MainActivity) getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // Inflate layout
        LayoutInflater inflater = activity.getLayoutInflater();
        dialogView = inflater.inflate(R.layout.fragment_retrumpness, null);
        // After recreation setDescription is not called again, so the saved text is restored here
        // before showDescription reads it.
        if(savedInstanceState != null) {
            description = savedInstanceState.getString("description");
        }

        // show dialog description
        showDescription();

        // set up dialog view
        builder.setView(dialogView);

        // set up dialog title
        builder.setTitle(R.string.retrumpness_dialog_title);
        setCancelable(false);

        builder.setPositiveButton(R.string.continue_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The table is cleared before startNextRound advances the match.
                activity.clearTable();
                activity.startNextRound();
            }
        });

        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        outState.putString("description", description);
    }
}
