package com.welvinia.bot;

import com.welvinia.cards.Card;
import com.welvinia.cards.Deck;
import com.welvinia.cards.Rank;
import com.welvinia.game.Game;
import com.welvinia.game.Player;

public class StudentBot extends TeenageGirlBot {
    public static final String NAME = "student";

    public StudentBot(Game engine, Player player) {
        super(engine, player);
    }

    protected void pickLead(Deck candidates) {
        // When leading, the choice narrows to the held aces; with no aces every candidate stays.
        Deck aces = candidates.filterByRank(Rank.Ace, false);
        if (aces.size() > 0) {
            candidates.clear();
            for (Card card : aces) {
                candidates.add(card);
            }
        }
    }

    protected void pickSecond(Deck candidates) {
        // On a trump lead nothing changes unless a trump is held.
        if (getTrickHistory().isLeadTrump()) {
            if (candidates.hasTrump()) {
                candidates.keepBeating(getTrickHistory().getCardsPlayed().get(0));
                addFallbackCard(candidates);
            }
        } else {
            // The lead suit is not trump
            Deck sames = candidates.nonTrumpsOf(getTrickHistory().getWinningCard().getSuit());
            // The winning card's suit is followed when possible; otherwise a trump is kept only
            // if one is held.
            if (sames.size() > 0) {
                sames.sortByStrength();
                candidates.keepOnlyCard(sames.get(sames.size() - 1));
            } else if (candidates.hasTrump()) {
                addFallbackCard(candidates);
            }
        }
    }

    protected void pickThird(Deck candidates) {
        // The partner is winning: with an ace only the top rank is kept, and any other winning
        // card goes to keepBeating.
        if (getTrickHistory().getWinner().getTeam() == player.getTeam()) {
            if (getTrickHistory().getWinningCard().getRank().equals(Rank.Ace)) {
                candidates.keepTopRankOnly();
            } else {
                candidates.keepBeating(getTrickHistory().getWinningCard());
            }
        } else {
            // Same work is done for fourth
            pickFourth(candidates);
        }
    }

    protected void pickFourth(Deck candidates) {
        if (getTrickHistory().getWinner().getTeam() == player.getTeam()) {
            candidates.keepTopRankOnly();
        } else if (candidates.keepBeating(getTrickHistory().getWinningCard())) {
            if (candidates.hasNonUpperTrump()) {
                candidates.keepTopRankOnly();
            } else {
                addFallbackCard(candidates);
            }
        } else {
            // No card beats the winning card here, so only the first card by rank is kept.
            candidates.sortByRank(false);
            candidates.keepOnlyCard(candidates.get(0));
        }
    }

    protected void addFallbackCard(Deck candidates) {
        // A null result keeps every candidate.
        Card leastPower = candidates.weakestTrump();
        if (leastPower != null) {
            candidates.keepOnlyCard(leastPower);
        }
    }

    @Override
    public String getName() {
        return NAME;
    }

    protected void addTopCard(Deck candidates) {
        // A null result keeps every candidate.
        Card lowest = candidates.lowestTrump();
        if (lowest != null) {
            candidates.keepOnlyCard(lowest);
        }
    }

    @Override
    protected Deck getCandidates() {
        // The parent's queen filtering runs first; one remaining card ends the choice.
        Deck candidates = super.getCandidates();
        if (candidates.size() == 1) {
            return candidates;
        }

        // The count of cards already in this trick (getTrick) picks the seat: 0 leads, 1 is
        // second, 2 is third, and anything higher uses the fourth-seat logic.
        int cardsPlayed = getTrickHistory().getTrick().size();
        if (cardsPlayed == 0) {
            pickLead(candidates);
        } else if (cardsPlayed == 1) {
            pickSecond(candidates);
        } else if (cardsPlayed == 2) {
            pickThird(candidates);
        } else {
            pickFourth(candidates);
        }
        return candidates;
    }
}
