/*
 * Shows a read-only statistics dialog: the caller assigns the six public strings, then
 * onCreateDialog inflates the stat layout and copies each string into its TextView, and the single
 * button only closes it. Across recreation the values travel as one string array under "store".
 * onSaveInstanceState writes that array and onCreateDialog reads it back by position, so both
 * index orders must match.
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

public class GameStatsDialog extends DialogFragment {
    /**
     * Defaults shown until the caller assigns real values before the dialog is created.
     */
    public String gamesFinished = "0";
    public String gamesWon = "0";
    public String gamesLost = "0";
    public String efficiency = "0";
    public String youCaughtClubsQueen = "0";
    public String youHaveBeenCaught = "0";
    View v;

    /**
     * Looks the view up inside v, so it can only run after onCreateDialog has inflated the layout.
     */
    private void setTextById(int id, String value){
        ((TextView) v.findViewById(id)).setText(value);
    }

    @Override
    public Dialog onCreateDialog(Bundle state) {
        final MainActivity activity = (MainActivity) getActivity();
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        final LayoutInflater inflater = activity.getLayoutInflater();
        // A non-null state means the fragment is being recreated, and the saved array then
        // replaces whatever the fields hold.
        if (state != null) {
            final String[] store = state.getStringArray("store");
            gamesFinished = store[0];
            gamesWon = store[1];
            gamesLost = store[2];
            efficiency = store[3];
            youCaughtClubsQueen = store[4];
            youHaveBeenCaught = store[5];
        }
        v = inflater.inflate(R.layout.fragment_stat, null);
        setTextById(R.id.games_finished, gamesFinished);
        setTextById(R.id.games_won, gamesWon);
        setTextById(R.id.games_lose, gamesLost);
        setTextById(R.id.efficiency, efficiency);
        setTextById(R.id.you_caught_clubs_queen, youCaughtClubsQueen);
        setTextById(R.id.you_have_been_caught, youHaveBeenCaught);

        dialogBuilder.setView(v);
        dialogBuilder.setTitle(R.string.stat_dialog_title);
        // The empty listener still makes the button appear, and AlertDialog dismisses itself after
        // the click.
        dialogBuilder.setPositiveButton(R.string.continue_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        return dialogBuilder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        final String[] store = new String[] {gamesFinished, gamesWon, gamesLost,
                                             efficiency,
                                             youCaughtClubsQueen, youHaveBeenCaught
                                            };
        outState.putStringArray("store", store);
    }
}
