/*
 * Static helpers that size and fill card ImageViews and look up Android resource IDs by name. Card
 * width comes from the screen width, and height follows from width through the fixed ratio in
 * toPixels; the spacings are derived from the width. Resource IDs are read by reflection from the
 * generated R classes. Names built here from suit labels and rank symbols must therefore match
 * resource names exactly, and a missing name yields -1 rather than an exception.
 */
package com.welvinia.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welvinia.cards.Card;
import com.welvinia.cards.Rank;
import com.welvinia.cards.Suit;
import com.welvinia.free.R;

import java.lang.reflect.Field;
import java.util.Random;

public class CardLayout {

    public static int toPixels(int x) {
        // Equals x × 1.452, so a width of 100 gives 145 after rounding; an x of 0 gives 0, because
        // 500/0 is infinite in float arithmetic.
        return Math.round(726f / (500f / x));
    }

    public static int getCardWidth(Context context) {
        DisplayMetrics metrics = getDisplayMetrics(context);
        int availablePixles = metrics.widthPixels;
        // A tenth of the width in landscape and a sixth in portrait; for example, a portrait
        // screen 1080 pixels wide gives 180.
        return isLandscape(context) ? availablePixles / 10 : availablePixles / 6;
    }

    public static int dpToPixels(Context context, float dp) {
        Resources r = context.getResources();
        return (int) (dp * r.getDisplayMetrics().density);
    }

    public static int getCardSpacing(Context context, int cardWidth) {
        return isLandscape(context) ? cardWidth / 5 : cardWidth / 3;
    }

    public static int getCardSoundId(Card card) {

        Random random = new Random();
        // nextInt(2) returns 0 or 1, so index is 1 or 2 and one of two sound variants is picked.
        // Trump cards share the fm_trump_ pair instead of using per-suit names.
        int r = random.nextInt(2);
        int index = r + 1;
        String resName = card.isTrump() ? "fm_trump_" + Integer.toString(index) :
                "fm_" + card.getSuit().getLabel() + "_" + Integer.toString(index);

        return getRawId(resName);
    }

    public static int getCardResId(Suit suit, Rank rank, boolean faceUp) {
        // Without faceUp the suit and rank are ignored and the back image is used.
        String id = faceUp ? "card_" + suit.getLabel() + "_" + rank.getSymbol() : "card_back";
        return getDrawableId(id);
    }

    // Reads a public static int field by name; -1 if it cannot be read.
    private static int getStaticIntField(String fieldName, Class sourceClass) {

        int resId = -1;
        try {
            // getField finds only public fields, and getInt(null) works because R fields are
            // static. Exceptions other than the two caught below propagate.
            Field field = sourceClass.getField(fieldName);
            resId = field.getInt(null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return resId;
    }

    public static ImageView createCardView(Context context, LinearLayout layout, int resId) {

        ImageView playedView = new ImageView(context);
        // The view is added before sizing because a new ImageView has no layout params until
        // addView assigns defaults, and sizeCardView changes them in place.
        layout.addView(playedView);
        sizeCardView(context, playedView);
        setCardImage(playedView,resId);

        return playedView;
    }
    
    public static ImageView createCardView(Context context, LinearLayout layout, Card card, boolean faceUp) {

        ImageView playedView = new ImageView(context);
        layout.addView(playedView);
        sizeCardView(context, playedView);
        setCardImage(playedView,card,faceUp);

        return playedView;
    }


    public static void sizeCardView(Context context, ImageView cardView) {
        sizeCardView(context, cardView, 1);
    }

    public static void sizeCardView(Context context, ImageView cardView, float scale) {
        // scale divides the width, so a scale of 2 halves the card; height is then derived from
        // the scaled width.
        int w = Math.round(getCardWidth(context) / scale);
        int h = CardLayout.toPixels(w);
        android.view.ViewGroup.LayoutParams params = cardView.getLayoutParams();
        params.height = h;
        params.width = w;

    }

    public static void setCardImage(ImageView cardView, int resId) {
        // The resource ID is also stored as a keyed tag, so the image a view shows can be read
        // back later.
        cardView.setTag(R.id.lastTrickDlgPlayer1CardImageView, resId);
        cardView.setImageResource(resId);

    }

    public static void setCardImage(ImageView cardView, Card card, boolean faceUp) {
        int resId = getCardResId(card.getSuit(), card.getRank(), faceUp);
        setCardImage(cardView, resId);
    }

    public static int getTrickSpacing(Context context, int cardWidth) {

        DisplayMetrics metrics = getDisplayMetrics(context);
        int availabePixles = metrics.heightPixels;

        float spacingCoefficient = isLandscape(context) ? 2.5f : 5.0f;

        // The heightPixels/cardWidth terms cancel, leaving spacingCoefficient × cardWidth² /
        // heightPixels. For example, in portrait with a width of 180 and a height of 1920: 5 ×
        // 32400 / 1920 = 84.375, rounded to 84.
        return Math.round(((float) availabePixles / cardWidth + spacingCoefficient - (float) availabePixles / cardWidth) * ((float) cardWidth / (float) availabePixles * cardWidth));
    }

    public static int getDrawableId(String fieldName) {
        return getStaticIntField(fieldName, R.drawable.class);
    }

    public static boolean isLandscape(Context context) {
        return (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    private static DisplayMetrics getDisplayMetrics(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display mDisplay = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        mDisplay.getMetrics(metrics);

        return metrics;

    }

    public static int getCardHeight(Context context) {
        return CardLayout.toPixels(CardLayout.getCardWidth(context));

    }

    public static int getStringId(String fieldName) {
        return getStaticIntField(fieldName, R.string.class);
    }

    public static int getViewId(String fieldName) {
        return getStaticIntField(fieldName, R.id.class);
    }

    public static int getRawId(String fieldName) {
        return getStaticIntField(fieldName, R.raw.class);
    }
}
