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

/**
 * Hosts the game screen. The GameScreen object is handed across configuration changes through
 * onRetainNonConfigurationInstance, so each new activity binds its views to the same game.
 */
public class MainActivity extends Activity {
    private GameScreen game;
    private InterstitialAd interstitialAd;

    private void setupViews(boolean isNewGame) {
        game.bindTrumpImage(findViewById(R.id.trump_image));
        game.bindTrumpetPlayer(findViewById(R.id.trumpet_player));

        game.bindScoreValue(findViewById(R.id.score_value));
        game.bindTrumpnessValue(findViewById(R.id.trumpness_value));

        game.bindPlayer1Stripe(findViewById(R.id.player1_stripe));
        game.bindPlayer2Stripe(findViewById(R.id.player2_stripe));
        game.bindPlayer3Stripe(findViewById(R.id.player3_stripe));
        game.bindPlayer4Stripe(findViewById(R.id.player4_stripe));

        game.bindTableViews(new View[]{
                findViewById(R.id.table_player1),
                findViewById(R.id.table_player2),
                findViewById(R.id.table_player3),
                findViewById(R.id.table_player4)
        });

        // This array has three name views, while the table and hand arrays have four. Keep each
        // array in player order.
        game.bindPlayerNameViews(new View[]{
                findViewById(R.id.tv_player1_name),
                findViewById(R.id.tv_player2_name),
                findViewById(R.id.tv_player3_name)
        });

        game.bindPlayerHandViews(new View[]{
                findViewById(R.id.player1_hand),
                findViewById(R.id.player2_hand),
                findViewById(R.id.player3_hand),
                findViewById(R.id.player4_hand)
        });

        // Runs after every bind so initialize sees all views. isNewGame is false only when a
        // retained game was reattached.
        game.initialize(isNewGame);
    }

    private InterstitialAd createInterstitialAd() {
        InterstitialAd ad = new InterstitialAd(this);
        ad.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        ad.setAdListener(new AdListener() {
            @Override
            public void a() {
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
            @Override
            public void c() {
                // Requests the next interstitial before resuming play, so a later show call has a
                // fresh ad to use.
                loadInterstitialAd();
                game.continueGame();
            }
        });
        return ad;
    }

    private void loadInterstitialAd() {
        AdRequest request = new AdRequest.Builder()
                .c("android_studio:ad_template")
                .a();
        interstitialAd.loadAd(request);
    }

    private void loadBannerAd() {
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().a();
        adView.loadAd(adRequest);
    }

    private boolean canShowLastTrick() {
        return game.hasLastTrick();
    }

    public String getResourceString(int id) {
        return getResources().getString(id);
    }

    public String formatResource(int id, Object... args) {
        return String.format(getResourceString(id), args);
    }

    public void startNextRound() {
        game.setHandEnabled(false);
        game.refreshScreen();
    }

    public void playSelectedCards(Deck selectedCards) {
        game.setSelectedCards(selectedCards);
        startNextRound();
    }

    public void acceptTrumpTake() {
        game.acceptTrump();
    }

    public void returnSelectedCards(Deck selectedCards){
        game.setReturnedCards(selectedCards);
        startNextRound();
    }

    /**
     * When the check on interstitialAd fails, the game continues directly. Otherwise continuation
     * is left to the listener above, which also calls continueGame.
     */
    public void showInterstitialOrContinue() {
        if (interstitialAd.a())
            interstitialAd.b();
        else
            game.continueGame();
    }

    /**
     * Unlike showInterstitialOrContinue, this never calls continueGame itself.
     */
    public void showInterstitialAd() {
        if (interstitialAd.a())
            interstitialAd.b();
    }

    public void resetGame() {
        game.resetScores();
    }

    public void declineTrumpTake() {
        game.declineTrump();
    }

    public void showSelectCardsPrompt() {
        game.enableCardSelection();
        Toast.makeText(MainActivity.this, getResourceString(R.string.select_cards), Toast.LENGTH_LONG).show();
    }

    public void clearPendingMove() {
        game.setHandEnabled(false);
    }

    public void startNewGame() {
        game.restartGame();
    }

    public void onAboutClicked(MenuItem item) {
        game.showAbout();
    }

    public void onClickMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(this, view);
        popupMenu.getMenuInflater().inflate(R.menu.popup_menu, popupMenu.getMenu());
        // The last-trick menu item is enabled only while the game reports a last trick.
        popupMenu.getMenu().findItem(R.id.menuItemShowLastTrick).setEnabled(canShowLastTrick());
        popupMenu.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // With readAgain false, defaults are written only the first time; values the user has
        // edited are kept.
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
            game.attach(this);
            isNewGame = false;
        }

        // setup views
        setupViews(isNewGame);

        // The ad listener reads the game field, which is assigned above.
        interstitialAd = createInterstitialAd();
        loadInterstitialAd();
    }

    @Override
    protected void onDestroy(){
        AdView adView = (AdView) findViewById(R.id.adView);
        adView.c();
        super.onDestroy();
    }

    public void onLinkToPaidApp(MenuItem item){
        Intent myIntent = new Intent( Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + "com.welvinia.fun"));
        startActivity(myIntent);
    }

    public void onNewGameClicked(MenuItem item) {
        // Mid-game, a confirmation with the explicit-restart flag is shown, so "yes" resets scores
        // first. Once the game is over, play continues without asking.
        if (!game.isGameOver()) {
            NewGameDialog ngd = new NewGameDialog();
            ngd.setMessage(getResourceString(R.string.new_game_confirmation));
            ngd.setExplicitRestart();
            ngd.show(getFragmentManager(), "new_game_dlg_explicit");
            game.setHandEnabled(true);
        } else {
            game.continueGame();
        }
    }

    @Override
    protected void onPause() {
        AdView adView = (AdView) findViewById(R.id.adView);
        adView.b();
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
        game.refreshScreen();
    }

    @Override
    protected void onResume() {
        super.onResume();
        game.resumeGame();
        game.refreshViews();
        game.startAnimations();

        AdView adView = (AdView) findViewById(R.id.adView);
        adView.a();
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Received by getLastNonConfigurationInstance in the next onCreate.
        return game;
    }

    public void onSettingsClicked(MenuItem item) {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    public void onShowLastTrickClicked(MenuItem item) {
        game.showLastTrick();
    }

    public void onShowScoreClicked(MenuItem item) {
        game.showScore();
    }

    public void onStatisticsClicked(MenuItem item) {
        game.showStatistics();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
