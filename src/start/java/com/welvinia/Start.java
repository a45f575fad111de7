/*
 * Runs the app once under simulation and reports what the screen shows, as text and as an image.
 * It builds the activity and advances the main looper. It then prints the labelled views, each
 * seat's hand and table card, the latest toast and any dialog still showing. Last, it draws the
 * decor view into a bitmap and saves it as PNG. The two helpers only read views: imageName first
 * uses the resource id stored as a view tag, then falls back to the id Robolectric recorded when
 * the drawable was made from a resource.
 */
package com.welvinia;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvinia.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The host's part, not a test: starts MainActivity under Robolectric, lets its main looper run for
 * -Dstart.seconds of simulated time (30 by default), prints what the screen shows and writes
 * target/screen.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        // A device knows its sounds' media info; Robolectric needs to be told.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // setup() takes the activity through create, start and resume, so its first delayed posts
        // are already queued before the looper is advanced.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // idleFor runs every post due within the simulated span in one call. With the default of
        // 30, that is everything queued for the next 30 simulated seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.getLong("start.seconds", 30)));

        System.out.println("seats: " + text(activity, R.id.tv_player1_name) + " (left), "
                + text(activity, R.id.tv_player2_name) + " (top), " + text(activity, R.id.tv_player3_name)
                + " (right), you (bottom)");
        System.out.println("score: " + text(activity, R.id.score_value));
        System.out.println("trump: " + imageName(activity, (ImageView) activity.findViewById(R.id.trump_image))
                + ", lead: " + text(activity, R.id.trumpet_player));
        System.out.println("status: " + text(activity, R.id.trumpness_value));
        // The two arrays line up by index: index i is seat i + 1, and seats 1 to 4 are left, top,
        // right and bottom, as printed above.
        int[] stripes = {R.id.player1_stripe, R.id.player2_stripe, R.id.player3_stripe, R.id.player4_stripe};
        int[] table = {R.id.table_player1, R.id.table_player2, R.id.table_player3, R.id.table_player4};
        for (int i = 0; i < 4; i++) {
            ViewGroup stripe = activity.findViewById(stripes[i]);
            StringBuilder cards = new StringBuilder();
            for (int c = 0; c < stripe.getChildCount(); c++) {
                ImageView card = (ImageView) stripe.getChildAt(c);
                // A trailing "*" marks a card view that has a click listener, that is, a card the
                // bottom player can tap right now.
                cards.append(' ').append(imageName(activity, card)).append(card.hasOnClickListeners() ? "*" : "");
            }
            System.out.println("seat " + (i + 1) + " holds " + stripe.getChildCount() + ":" + cards
                    + "; on table: " + imageName(activity, (ImageView) activity.findViewById(table[i])));
        }
        System.out.println("last toast: " + ShadowToast.getTextOfLatestToast());
        // The latest dialog may already be dismissed, so it is printed only while it is still
        // showing.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            ShadowAlertDialog shadow = shadowOf(dialog);
            System.out.println("dialog: " + shadow.getTitle() + " / " + shadow.getMessage());
        }

        View root = activity.getWindow().getDecorView();
        // createBitmap throws IllegalArgumentException for a zero width or height, so this relies
        // on the decor view having been laid out by setup().
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // The relative path resolves against the working directory, and FileOutputStream fails if
        // the target directory does not exist.
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 is ignored for this format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    private static String text(MainActivity activity, int id) {
        // The cast fails if the id names a view that is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // The resource name of the image that CardLayout tagged on the view, or "-" when none shows.
    private static String imageName(MainActivity activity, ImageView view) {
        if (view.getDrawable() == null) return "-";
        // The tag key is a resource id used only as a key. Its value, when present, is the Integer
        // resource id of the card image.
        Object tag = view.getTag(R.id.lastTrickDlgPlayer1CardImageView);
        int id = tag != null ? (Integer) tag : shadowOf(view.getDrawable()).getCreatedFromResId();
        // A non-positive id means no resource id could be found for the drawable, and then "?" is
        // printed instead of a name.
        return id > 0 ? activity.getResources().getResourceEntryName(id) : "?";
    }
}
