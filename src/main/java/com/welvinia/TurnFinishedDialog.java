/*
 * Builds the end-of-turn dialog, which cannot be cancelled. The caller fills in the title, team
 * names, scores and card counts through the setters. onCreateDialog shows them and places two card
 * images per team, with the top card's vertical offset depending on that team's card count. The
 * last-turn flag lives in the fragment arguments, while the other values are saved in
 * onSaveInstanceState and restored at the start of onCreateDialog. When showActions is set, the
 * positive button hands control back to MainActivity to either finish the game or start the next
 * round.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvinia.util.CardLayout;
import com.welvinia.free.R;

public class TurnFinishedDialog extends DialogFragment {

    private boolean showActions;
    private String title;

    private String team1Score;
    private String team2Score;
    private String team1Name;
    private String team2Name;
    private int team1Cards;
    private int team2Cards;
    private View v;
    /**
     * Passed to CardLayout.sizeCardView only in landscape; portrait uses the call without a scale.
     */
    private final float cardScale = 1.1f;

    private int computeOffset(Context context, int cards, int cardViewHeight){
        int imageHeightOffset = 0;
        // Example with a 300-pixel card: 0 cards give 300, 4 cards give 300 - 100 * 2 = 100, 7
        // cards give 300 because 7 % 6 / 2 is 0, and 12 or more give 0; the height is divided by 3
        // before multiplying, so the remainder is dropped first.
        if(cards < 12){
            // the offset shrinks by a third of the card height for every two cards past a multiple of six
            int levelOffset = cardViewHeight / 3 * (cards % 6 / 2);
            imageHeightOffset = cardViewHeight - levelOffset;
        }
        return imageHeightOffset;
    }

    private void updateCards(Context context){
        ImageView[] cards = new ImageView[]{
                v.findViewById(R.id.team1_score_top_card),
                v.findViewById(R.id.team1_score_bottom_card),
                v.findViewById(R.id.team2_score_top_card),
                v.findViewById(R.id.team2_score_bottom_card),
        };
        for(ImageView card: cards){
            if(CardLayout.isLandscape(context)){
                CardLayout.sizeCardView(context, card, cardScale);
            } else {
                CardLayout.sizeCardView(context, card);
            }
        }

        // From six cards on, a team's top card shows a seven instead of its layout image.
        if(team1Cards >= 6){
            ((ImageView) v.findViewById(R.id.team1_score_top_card)).
                    setImageResource(R.drawable.card_spades_7);
        }
        if(team2Cards >= 6){
            ((ImageView) v.findViewById(R.id.team2_score_top_card)).
                    setImageResource(R.drawable.card_diamonds_7);
        }

        // Positioning comes after the sizing loop, so computeOffset reads whatever height the
        // sized views carry.
        positionCard(context, v.findViewById(R.id.team1_score_top_card), team1Cards);
        positionCard(context, v.findViewById(R.id.team2_score_top_card), team2Cards);
    }

    private void positionCard(Context context, ImageView card, int cards){
        LinearLayout.LayoutParams layoutParams1 =
                (LinearLayout.LayoutParams) card.getLayoutParams();
        int imageHeightOffset = computeOffset(context, cards, layoutParams1.height);
        // The team is told apart by comparing view instances; the top margin is the negated
        // offset, which shifts the card upward by that many pixels.
        layoutParams1.setMargins(card == v.findViewById(R.id.team1_score_top_card) ?
                getDimen(R.dimen.card_left_margin_team1_score):
                getDimen(R.dimen.card_left_margin_team2_score),
                - imageHeightOffset,
                0,
                getDimen(R.dimen.card_bottom_margin_vert));
    }

    public TurnFinishedDialog() {
        super();
    }

    /**
     * Resolves through v, so it needs the inflated layout; the float dimension is truncated to
     * int.
     */
    private int getDimen(int dimenId) {
        return (int) v.getResources().getDimension(dimenId);
    }

    public void setTeam1Cards(int team1Cards) {
        this.team1Cards = team1Cards;
    }

    public void setTeam2Score(String team2Score) {
        this.team2Score = team2Score;
    }

    public void setShowActions(boolean showActions) {
        this.showActions = showActions;
    }

    /**
     * Kept in the arguments bundle rather than a field, so it survives recreation without
     * onSaveInstanceState; false when there are no arguments.
     */
    public boolean isLastTurn() {
        return getArguments() != null ? getArguments().getBoolean("ARG_NAME_IS_LAST_TURN", false) : false;
    }

    public void setTeam2Cards(int team2Cards) {
        this.team2Cards = team2Cards;
    }

    public void setTeam1Score(String team1Score) {
        this.team1Score = team1Score;
    }

    public void setLastTurn(boolean aBoolean) {
        if(getArguments() == null){
            setArguments(new Bundle());
        }
        getArguments().putBoolean("ARG_NAME_IS_LAST_TURN", aBoolean);
    }

    public void setTeam2Name(String team2Name) {
        this.team2Name = team2Name;
    }

    public void setTeam1Name(String team1Name) {
        this.team1Name = team1Name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public Dialog onCreateDialog(Bundle state) {
        final MainActivity activity = (MainActivity) getActivity();
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        final LayoutInflater inflater = activity.getLayoutInflater();
        // Positions here must match the order written in onSaveInstanceState.
        if (state != null) {
            final String[] store = state.getStringArray("string_store");
            title = store[0];
            team1Score = store[1];
            team2Score = store[2];
            team1Name = store[3];
            team2Name = store[4];
            final int[] intStore = state.getIntArray("int_store");
            team1Cards = intStore[0];
            team2Cards = intStore[1];
            showActions = state.getBoolean("bool_store");
        }
        v = inflater.inflate(R.layout.fragment_turn_finished, null);
        dialogBuilder.setView(v);
        dialogBuilder.setTitle(title);
        dialogBuilder.setPositiveButton(R.string.continue_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With showActions false, the button does nothing beyond closing the dialog.
                if (showActions) {
                    if (isLastTurn()){
                        activity.showGameFinished();
                    }  else {
                        activity.startNextRound();
                    }
                }
            }
        });
        // Back presses and outside taps cannot dismiss the dialog, so it ends only through the
        // button.
        setCancelable(false);

        final TextView team1ScoreText = v.findViewById(R.id.team1_score);
        final TextView team2ScoreText = v.findViewById(R.id.team2_score);
        final TextView team1NameText = v.findViewById(R.id.team1_name);
        final TextView team2NameText = v.findViewById(R.id.team2_name);

        team1ScoreText.setText(team1Score);
        team2ScoreText.setText(team2Score);
        team1NameText.setText(team1Name);
        team2NameText.setText(team2Name);

        // Runs after inflation because updateCards and getDimen reach views and resources through
        // v.
        updateCards(activity);
        return dialogBuilder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        final String[] stringStore = new String[] {title, team1Score, team2Score,
                                                   team1Name, team2Name
                                            };

        outState.putStringArray("string_store", stringStore);
        // The last-turn flag is not saved here because it is kept in the arguments.
        final int[] intStore = new int[] {team1Cards, team2Cards};
        outState.putIntArray("int_store", intStore);
        outState.putBoolean("bool_store", showActions);
    }
}
