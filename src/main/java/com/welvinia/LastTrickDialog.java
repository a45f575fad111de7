/*
 * Shows the most recent trick of a Match in a dialog: each seat's player name and card, an arrow
 * pointing toward the trick's winner, and a marker at the player who led. On first creation
 * everything is read from the Match, so setTable has to be called before the dialog is created.
 * fillPlayer tags each seat's name and card views with that seat's Player, and showCards depends
 * on those tags to find where each played card goes. After recreation the Match is not read at
 * all: names, card image ids, the leader index and the winner index come back from the state
 * written by onSaveInstanceState.
 */
package com.welvinia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvinia.cards.Card;
import com.welvinia.util.CardLayout;
import com.welvinia.free.R;
import com.welvinia.game.Match;
import com.welvinia.game.Player;
import com.welvinia.game.TrickHistory;

public class LastTrickDialog extends DialogFragment {

    /**
     * Seat index of the trick's winner. It picks an entry of the four-direction arrow array, so it
     * must be in 0..3.
     */
    private int winner;
    View dialogView;

    String[] playerNames = new String[4];
    /**
     * Image resource id of the card shown at each seat. The ids are saved so the cards can be
     * redrawn after recreation without the Match.
     */
    int[] cardStore = new int[4];
    Match table;
    int firstMovePlayer;

    /**
     * Scans the seat card views and compares each view's tag to the player by reference. It
     * returns null when no tag matches, which happens if fillPlayer has not tagged the views yet.
     */
    private ImageView findCardView(Player player){
        ImageView ret;

        for(int i = 0; i < table.playerCount; i++){
            ret = getCardView(i);
            if (ret.getTag() == player) {
                return ret;
            }
        }

        return null;
    }

    /**
     * The view id is built by name from a zero-based index with one added, so index 0 resolves
     * "lastTrickDlgPlayer1NameTextView".
     */
    private TextView findNameView(int playerIndex){
        return dialogView.findViewById(CardLayout.getViewId("lastTrickDlgPlayer" + Integer.toString(playerIndex + 1) + "NameTextView"));
    }

    /**
     * The winner index maps to a direction in seat order: 0 is left, 1 is up, 2 is right, 3 is
     * down. For example, a winner at seat 2 gets "ic_arrow_right".
     */
    private void showWinnerArrow() {
        //Set up arrow image source
        String[] arrowImagePrefix = {"left", "up", "right", "down"};

        // get current arrow
        int arrowImageId = CardLayout.getDrawableId("ic_arrow_" + arrowImagePrefix[winner]);
        ((ImageView) dialogView.findViewById(R.id.lastTrickDlgWinnerImageView)).setImageResource(arrowImageId);
    }

    private void showCards(Context context){
        ImageView currImageView;
        for(Card c : table.getLastTrickHistory().getCardsPlayed()){
            // getOwner gives the Player who played the card, which selects that player's view.
            currImageView = findCardView(c.getOwner());
            CardLayout.sizeCardView(context, currImageView);
            CardLayout.setCardImage(currImageView, c, true);
        }
    }

    /**
     * Uses the same one-based naming as the other lookups, so firstMovePlayer 0 makes
     * "lastTrickDlgPlayer1FirstMoveTextView" visible.
     */
    private void showFirstMove(){
        // find the first move player's text view
        int firstMovePlayerTextViewId = CardLayout.getViewId("lastTrickDlgPlayer" + Integer.toString(firstMovePlayer + 1) + "FirstMoveTextView");

        // show the text view
        View firstMoveTextView = dialogView.findViewById(firstMovePlayerTextViewId);
        firstMoveTextView.setVisibility(View.VISIBLE);
    }

    /**
     * The tags set here are what findCardView matches against, so this must run for every seat
     * before showCards.
     */
    private void fillPlayer(int i){
        TextView currName = findNameView(i);
        Player currPlayer = table.getPlayers().get(i);
        currName.setText(currPlayer.getDisplayName());

        currName.setTag(currPlayer);
        getCardView(i).setTag(currPlayer);
    }

    private ImageView getCardView(int playerIndex){
        return dialogView.findViewById(CardLayout.getViewId("lastTrickDlgPlayer" + Integer.toString(playerIndex + 1) + "CardImageView"));
    }

    public void setTable(Match m){
        table = m;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        MainActivity activity = (MainActivity) getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // Inflate layout
        LayoutInflater inflater = activity.getLayoutInflater();
        dialogView = inflater.inflate(R.layout.fragment_last_trick, null);
        if(savedInstanceState == null) {
            // playerNames and cardStore have four slots, so this loop relies on playerCount being
            // at most 4.
            for(int i = 0; i< table.playerCount; i++){
                fillPlayer(i);
                playerNames[i] = table.getPlayers().get(i).getDisplayName();
            }

            Player winnerPlayer = table.getLastTrickHistory().getWinningCard().getOwner();
            winner = table.getPlayers().indexOfPlayer(winnerPlayer);
            TrickHistory lastTrickHistory = table.getLastTrickHistory();
            // The leader is the player who made the first entry of the trick.
            firstMovePlayer = table.getPlayers().indexOfPlayer(lastTrickHistory.getTrick().get(0).getPlayer());

            // Use player views to show last
            // trick's cards
            showCards(activity);

            // resize shown image views
            // landscape mode image views
            // are smaller
            ImageView cardImageView;
            for(int i = 0; i < table.playerCount; i++) {
                cardImageView = getCardView(i);

                if(CardLayout.isLandscape(activity))
                    CardLayout.sizeCardView(activity, cardImageView, 1.2f);
                else
                    CardLayout.sizeCardView(activity, cardImageView);

                // Reads the image resource id stored on the card view under this tag key. It runs
                // after showCards has set the card images; the Integer cast unboxes the tag into
                // the int array.
                cardStore[i] = (Integer)cardImageView.getTag(R.id.lastTrickDlgPlayer1CardImageView);
            }
        }
        else{
            playerNames = savedInstanceState.getStringArray("playerNames");
            cardStore = savedInstanceState.getIntArray("cardStore");
            // Uses the length of the saved array rather than table.playerCount, so this branch
            // never touches the Match.
            for(int i = 0; i < playerNames.length; i++){
                findNameView(i).setText(playerNames[i]);
                if(CardLayout.isLandscape(activity))
                    CardLayout.sizeCardView(activity, getCardView(i), 1.2f);
                else
                    CardLayout.sizeCardView(activity, getCardView(i));

                getCardView(i).setImageResource(cardStore[i]);
            }
            firstMovePlayer = savedInstanceState.getInt("FIRST_MOVE_PLAYER_STORE");
            winner = savedInstanceState.getInt("WINNER");
        }

        // show the first move player
        showFirstMove();

        // show last trick's winner
        showWinnerArrow();

        // set up dialog view
        builder.setView(dialogView);

        // set up dialog title
        builder.setTitle(R.string.last_trick_dialog_title);

        // The listener does nothing; the AlertDialog button closes the dialog on its own.
        builder.setPositiveButton(R.string.continue_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        // These keys must match the ones read in the recreation branch of onCreateDialog.
        super.onSaveInstanceState(outState);
        outState.putStringArray("playerNames", playerNames);
        outState.putIntArray("cardStore", cardStore);
        outState.putInt("FIRST_MOVE_PLAYER_STORE", firstMovePlayer);
        outState.putInt("WINNER", winner);
    }
}
