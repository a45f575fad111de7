/*
 * A non-cancelable yes/no dialog that asks whether to take the trump. Its title is kept in the
 * fragment arguments, so it survives recreation. No dismisses the dialog and calls
 * declineTrumpTake, which advances the match. Yes calls showSelectCardsPrompt, which binds the
 * bottom cards and shows a prompt so the player can select cards.
 */
package com.welvinia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.welvinia.free.R;

public class TakeTrumpDialog extends DialogFragment {
    private String getDialogTitle(){
        return ensureArguments().getString("ATTR_NAME_TITLE", "");
    }

    /**
     * Creates the arguments Bundle lazily. setDialogTitle must run before show, since setArguments
     * is not allowed once the fragment is added.
     */
    private Bundle ensureArguments(){
        Bundle args = this.getArguments();
        if(args == null){
            args = new Bundle();
            this.setArguments(args);
        }
        return args;
    }

    public void setDialogTitle(String text){
        ensureArguments().putString("ATTR_NAME_TITLE", text);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        final MainActivity activity = (MainActivity) getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        setCancelable(false);
        builder.setMessage(R.string.last_trump_take);
        // An unset title gives an empty string rather than null.
        builder.setTitle(getDialogTitle());


        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                activity.declineTrumpTake();
            }
        });

        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                activity.showSelectCardsPrompt();
            }
        });

        return builder.create();
    }
}
