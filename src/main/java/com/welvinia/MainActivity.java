/*
 * The main game screen: it owns a GameScreen, binds the layout's views into it, and forwards menu
 * clicks and dialog callbacks to it. Across configuration changes the same GameScreen is returned
 * from onRetainNonConfigurationInstance and reattached in onCreate with setActivity, so game state
 * survives while the views are bound again. It also loads a banner ad and an interstitial ad;
 * closing an interstitial loads the next one and restarts the game. The lifecycle callbacks pause
 * and resume both the banner and the game.
 */
package com.welvinia;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.welvinia.cards.Deck;
import com.welvinia.free.R;
import com.welvinia.ui.GameScreen;

public class MainActivity extends Activity {
    /**
     * Survives configuration changes. A new instance is created only when none was retained.
     */
    private GameScreen game;
    private InterstitialAd interstitialAd;

    private void setupViews(boolean isNewGame) {
        game.setTrumpView(findViewById(R.id.trump_image));
        game.setNameText(findViewById(R.id.trumpet_player));

        game.setScoreText(findViewById(R.id.score_value));
        game.setStatusText(findViewById(R.id.trumpness_value));

        game.setLeftLayout(findViewById(R.id.player1_stripe));
        game.setTopLayout(findViewById(R.id.player2_stripe));
        game.setRightLayout(findViewById(R.id.player3_stripe));
        game.setBottomLayout(findViewById(R.id.player4_stripe));

        // The arrays are in seat order player1 to player4, so index i is seat i+1. Only three name
        // views are passed, for seats one to three.
        game.setCardViews(new View[]{
                findViewById(R.id.table_player1),
                findViewById(R.id.table_player2),
                findViewById(R.id.table_player3),
                findViewById(R.id.table_player4)
        });

        game.setPlayerNameViews(new View[]{
                findViewById(R.id.tv_player1_name),
                findViewById(R.id.tv_player2_name),
                findViewById(R.id.tv_player3_name)
        });

        game.setTrickIndicators(new View[]{
                findViewById(R.id.player1_hand),
                findViewById(R.id.player2_hand),
                findViewById(R.id.player3_hand),
                findViewById(R.id.player4_hand)
        });

        // Runs after every bind so setupViews sees all views. isNewGame is false only when a
        // retained game was reattached.
        game.setupViews(isNewGame);
    }

    private InterstitialAd createInterstitialAd() {
        InterstitialAd ad = new InterstitialAd(this);
        ad.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        // onAdClosed does the continuation that showInterstitialOrContinue left to the ad. It
        // first loads the next ad so a later isLoaded check can succeed, then restarts the game.
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
            @Override
            public void onAdClosed() {
                loadInterstitialAd();
                game.restartGame();
            }
        });
        return ad;
    }

    private void loadInterstitialAd() {
        AdRequest request = new AdRequest.Builder()
                .setRequestAgent("android_studio:ad_template")
                .build();
        interstitialAd.loadAd(request);
    }

    private void loadBannerAd() {
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * The show-last-trick menu item is enabled only while a round is active.
     */
    private boolean canShowLastTrick() {
        return game.isRoundActive();
    }

    public String getResourceString(int id) {
        return getResources().getString(id);
    }

    /**
     * The resource text is the format string. For example, a resource "%1$s wins" with the
     * argument "Player 1" gives "Player 1 wins".
     */
    public String formatResource(int id, Object... args) {
        return String.format(getResourceString(id), args);
    }

    /**
     * The dialog flag is cleared first, so advanceMatch runs with no dialog marked as shown.
     */
    public void startNextRound() {
        game.setDialogShown(false);
        game.advanceMatch();
    }

    /**
     * Returned and played cards take the same route afterwards: both start the next round.
     */
    public void returnSelectedCards(Deck selectedCards) {
        game.returnSelectedCards(selectedCards);
        startNextRound();
    }

    public void clearTable() {
        game.clearTable();
    }

    public void playSelectedCards(Deck selectedCards){
        game.playSelectedCards(selectedCards);
        startNextRound();
    }

    /**
     * When the check on interstitialAd fails, the game continues directly. Otherwise continuation
     * is left to the listener above, which also calls restartGame.
     */
    public void showInterstitialOrContinue() {
        if (interstitialAd.isLoaded())
            interstitialAd.show();
        else
            game.restartGame();
    }

    /**
     * Unlike showInterstitialOrContinue, this never calls restartGame itself.
     */
    public void showInterstitialAd() {
        if (interstitialAd.isLoaded())
            interstitialAd.show();
    }

    /**
     * Only saves the game state. The restart comes afterwards from showInterstitialOrContinue in
     * NewGameDialog's Yes handler.
     */
    public void resetGame() {
        game.saveGameState();
    }

    public void declineTrumpTake() {
        game.advanceMatch();
    }

    /**
     * The bottom cards are bound so the player can pick from them; the toast only tells the player
     * to do so.
     */
    public void showSelectCardsPrompt() {
        game.bindBottomCards();
        Toast.makeText(MainActivity.this, getResourceString(R.string.select_cards), Toast.LENGTH_LONG).show();
    }

    public void clearPendingMove() {
        game.setDialogShown(false);
    }

    public void showGameFinished() {
        game.showGameFinished();
    }

    public void onAboutClicked(MenuItem item) {
        game.showAbout();
    }

    public void onClickMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(this, view);
        popupMenu.getMenuInflater().inflate(R.menu.popup_menu, popupMenu.getMenu());
        // Enabled state is recomputed each time the menu opens, so it follows the current round.
        popupMenu.getMenu().findItem(R.id.menuItemShowLastTrick).setEnabled(canShowLastTrick());
        popupMenu.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set default values
        PreferenceManager.setDefaultValues(this, R.xml.preference_screen_team_player_names, false);

        // setup views
        setContentView(R.layout.activity_main);

        loadBannerAd();

        // setup game
        game = (GameScreen) getLastNonConfigurationInstance();
        boolean isNewGame;
        if (game == null) {
            game = new GameScreen(this);
            isNewGame = true;
        } else {
            game.setActivity(this);
            isNewGame = false;
        }

        // setup views
        setupViews(isNewGame);

        // Created after game is set, since the ad listener's onAdClosed calls into game.
        interstitialAd = createInterstitialAd();
        loadInterstitialAd();
    }

    @Override
    protected void onDestroy(){
        AdView adView = findViewById(R.id.adView);
        adView.destroy();
        super.onDestroy();
    }

    public void onLinkToPaidApp(MenuItem item){
        Intent myIntent = new Intent( Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + "com.welvinia.fun"));
        startActivity(myIntent);
    }

    public void onNewGameClicked(MenuItem item) {
        // While a game is running, the user must confirm. The explicit-restart flag makes Yes save
        // state and No skip the ad. A finished game restarts at once.
        if (!game.isGameOver()) {
            NewGameDialog ngd = new NewGameDialog();
            ngd.setMessage(getResourceString(R.string.new_game_confirmation));
            ngd.setExplicitRestart();
            ngd.show(getFragmentManager(), "new_game_dlg_explicit");
            game.setDialogShown(true);
        } else {
            game.restartGame();
        }
    }

    @Override
    protected void onPause() {
        AdView adView = findViewById(R.id.adView);
        adView.pause();
        super.onPause();
        game.pauseGame();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Preferences are reloaded on every resume, so values changed in SettingsActivity take
        // effect on return, and the status is refreshed after that.
        game.resumeGame();
        game.loadPreferences();
        game.refreshStatus();

        AdView adView = findViewById(R.id.adView);
        adView.resume();
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        return game;
    }

    public void onSettingsClicked(MenuItem item) {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    public void onShowLastTrickClicked(MenuItem item) {
        game.showLastTrick();
    }

    public void onShowScoreClicked(MenuItem item) {
        game.showCurrentScore();
    }

    public void onStatisticsClicked(MenuItem item) {
        game.showStats();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
