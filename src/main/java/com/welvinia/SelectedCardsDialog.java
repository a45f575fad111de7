/*
 * Shows a description and a row of card images for a Deck of selected cards, and passes the user's
 * answer to MainActivity. On first creation it builds one view per card and records each view's
 * image resource id in cardIds. After recreation the Deck field is null, so the views are rebuilt
 * from the saved ids, and Yes rebuilds the Deck from them. The description and cardIds are written
 * in onSaveInstanceState and read back in onCreateDialog.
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
import android.widget.Toast;

import com.welvinia.cards.Card;
import com.welvinia.cards.Deck;
import com.welvinia.util.CardLayout;
import com.welvinia.free.R;

import java.util.ArrayList;

/**
 * Confirms a set of selected cards. When the argument flag is absent or true, Yes returns the cards
 * and No repeats the selection prompt. When it is false, Yes plays the cards and No starts the
 * next round.
 */
public class SelectedCardsDialog extends DialogFragment {
    Deck selectedCards;
    View dialogView;
    String description;
    Context context = null;
    /**
     * Image resource ids in the Deck's order. This is the only form of the selection that is saved
     * across recreation.
     */
    ArrayList<Integer> cardIds = new ArrayList<Integer>();

    private void addCardViews(Bundle savedInstanceState) {
        LinearLayout selectedCardsLayout = dialogView.findViewById(R.id.selectedCardsDlgCardsContainer);


        if(savedInstanceState == null) {
            for (Card c : selectedCards){
                ImageView cv = CardLayout.createCardView(context, selectedCardsLayout, c, true);
                // Reads the resource id stored on the new card view under the same tag key that
                // LastTrickDialog uses.
                cardIds.add((Integer )cv.getTag(R.id.lastTrickDlgPlayer1CardImageView));
            }
        }
        else{
            // Replaces the list with the saved one, so the ids are not appended to a list that
            // already has entries.
            cardIds = savedInstanceState.getIntegerArrayList("card_image_id_store");
            for(int id : cardIds){
                // create card views
                CardLayout.createCardView(context, selectedCardsLayout, id);
            }
        }
    }

    private boolean shouldShowToast(){
        // Missing arguments or a missing key both count as true. Only a stored Boolean false gives
        // false.
        return (getArguments() == null || getArguments().get("arg_name_should_show_toast") == null || (Boolean)getArguments().get("arg_name_should_show_toast") == true);
    }

    private void showDescription() {
        ((TextView) dialogView.findViewById(R.id.selectedCardsDlgDescription)).setText(description);
    }

    public void setSelectedCards(Deck selectedCards){
        this.selectedCards = selectedCards;
    }

    public void setDescription(String value){
        this.description = value;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final MainActivity activity = (MainActivity) getActivity();
        context = activity;
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // Inflate layout
        LayoutInflater inflater = activity.getLayoutInflater();
        dialogView = inflater.inflate(R.layout.fragment_selected_cards, null);
        if(savedInstanceState != null) {
            description = savedInstanceState.getString("description");
        }

        // show dialog description
        showDescription();

        // add card views to show selected cards
        addCardViews(savedInstanceState);

        setCancelable(false);

        // set up dialog view
        builder.setView(dialogView);

        // set up dialog title
        builder.setTitle(R.string.selected_cards_dialog_title);

        setCancelable(false);

        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // After recreation the Deck is not set, so it is rebuilt from cardIds through
                // Card.fromResId.
                if(selectedCards == null){
                    selectedCards = new Deck();
                    for(int id : cardIds){
                        Card card = Card.fromResId(id);
                        selectedCards.add(card);
                    }
                }

                if(shouldShowToast())
                    activity.returnSelectedCards(selectedCards);
                else
                    activity.playSelectedCards(selectedCards);
            }
        });

        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With the flag true, nothing is sent to the activity; the toast asks the user to
                // select cards again.
                if(shouldShowToast())
                    Toast.makeText(context, activity.getResourceString(R.string.select_cards), Toast.LENGTH_LONG ).show();
                else
                    activity.startNextRound();

                dismiss();
            }
        });

        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        outState.putString("description", description);
        outState.putIntegerArrayList("card_image_id_store", cardIds);
    }
}
