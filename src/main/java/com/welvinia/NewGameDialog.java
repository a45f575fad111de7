/*
 * A Yes/No confirmation whose message and explicit-restart flag are stored in the fragment
 * arguments, so they survive recreation. With the flag set, Yes saves the game state before
 * continuing and No skips the interstitial. Without the flag, No shows an interstitial if one is
 * loaded, and Yes either shows it or restarts. Both buttons end with clearPendingMove.
 */
package com.welvinia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.welvinia.free.R;

// Show the confirmation dialog if game is about to start or continue.
public class NewGameDialog extends DialogFragment {

    private String getMessage(){
        return ensureArguments().getString("ATTR_NAME_MESSAGE", "");
    }

    /**
     * Creates the arguments Bundle lazily so the setters work on a fresh fragment. setArguments is
     * not allowed once the fragment is added, so the setters must run before show.
     */
    private Bundle ensureArguments(){
        Bundle args = this.getArguments();
        if(args == null){
            args = new Bundle();
            this.setArguments(args);
        }
        return args;
    }

    public void setExplicitRestart(){
        ensureArguments().putBoolean("ATTR_NAME_EXPLICIT_RESTART", true);
    }

    public void setMessage(String text){
        ensureArguments().putString("ATTR_NAME_MESSAGE", text);
    }

    public boolean isExplicitRestart(){
        return ensureArguments().getBoolean("ATTR_NAME_EXPLICIT_RESTART", false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final MainActivity activity = (MainActivity) getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(getMessage());
        // Not cancelable, so the dialog can only close through a button and the pending flag is
        // always cleared.
        setCancelable(false);
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dismiss();
                if(!isExplicitRestart())
                    activity.showInterstitialAd();
                // Both buttons end by marking the dialog closed.
                activity.clearPendingMove();
            }
        });

        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if(isExplicitRestart())
                    activity.resetGame();

                activity.showInterstitialOrContinue();
                activity.clearPendingMove();
            }
        });

        return builder.create();
    }
}
