/*
 * Narrows the legal cards with seat-specific rules before the inherited random draw picks one.
 * StudentBot.getCandidates applies the club filtering from TeenageGirlBot, then dispatches on the
 * trick size to the four pick methods overridden here. Each override gathers preferred cards in a
 * local firing deck and replaces the candidates with it only when it is non-empty. Otherwise the
 * candidates keep whatever in-place narrowing helpers such as addCompulsoryCards, addTopCard or
 * retainNonTrumpSuits applied.
 */
package com.welvinia.bot;

import com.welvinia.cards.Card;
import com.welvinia.cards.Deck;
import com.welvinia.cards.Rank;
import com.welvinia.cards.Suit;
import com.welvinia.game.Game;
import com.welvinia.game.Player;
import com.welvinia.game.TrickHistories;
import com.welvinia.game.TrickHistory;

import java.util.ArrayList;

public class ProfessorBot extends StudentBot {
    public static final String NAME = "professor";

    public ProfessorBot (Game engine, Player player) {
        super(engine, player);
    }

    /**
     * Here mine is the caller's candidate deck and candidates is the caller's firing deck, so this
     * both proposes aces and strips aces from the cards the bot may play.
     */
    private void addCompulsoryCards (Deck mine, Deck candidates) {
        // Compulsory aces are skipped when a trump was led, or when an opponent is winning with a
        // trump.
        if (getTrickHistory().getTrick().size() > 0 && getTrickHistory().isLeadTrump()) {
            return;
        }

        if (getTrickHistory().hasCards() && getTrickHistory().getWinner().getTeam() != player.getTeam() && getTrickHistory().getWinningCard().isTrump()) {
            return;
        }

        TrickHistories history = getMatch().getPreviousTrickHistories();

        // An ace whose suit has fewer non-trump cards in mine than the desired length is proposed
        // only if that suit is absent from earlier tricks. Otherwise it is removed unless its suit
        // is a marriage suit. For example, if nonTrumpsOf returns three hearts, 3 is not below 3,
        // so the heart ace is dropped.
        for (Card card : mine.filterByRank(Rank.Ace, false)) {
            // Once a lead exists, the first ace of another suit ends the method, so aces after it
            // are not examined.
            if (getTrickHistory().getTrick().size() > 0 && getTrickHistory().getLeadSuit() != card.getSuit()) {
                return;
            }

            int desiredLength = (card.getSuit() == Suit.CLUB) ? 2 : 3;
            if (mine.nonTrumpsOf(card.getSuit()).size() < desiredLength) {
                if (!history.containsSuit(card.getSuit())) {
                    candidates.add(card);
                }
            } else if (mine.size() > 1) {
                ArrayList<Suit> singles = getMarriageSuits();
                if (singles.size() == 0) {
                    mine.remove(card);
                } else if (!singles.contains(card.getSuit())) {
                    mine.remove(card);
                }
            }
        }
    }

    /**
     * True when, in any earlier trump-led trick, the partner answered with a non-trump; pickSecond
     * then chooses addTopCard over addFallbackCard.
     */
    private boolean needsTrumpReply() {
        for (TrickHistory history : getMatch().getPreviousTrickHistories()) {
            if (history.isLeadTrump() && !history.getCardOf(player.getPartner()).isTrump()) {
                return true;
            }
        }
        return false;
    }

    // Lead suits of earlier non-trump tricks that the partner did not follow
    private ArrayList<Suit> getMarriageSuits() {
        // A suit is added once per qualifying trick and can repeat; callers only test emptiness or
        // membership.
        ArrayList<Suit> singles = new ArrayList<>();
        TrickHistories history = getMatch().getPreviousTrickHistories();
        for (TrickHistory board : history) {
            if (!board.hasCards() || board.isLeadCardTrump()) {
                continue;
            }
            Card partner = board.getCardOf(player.getPartner());
            if (partner == null || board.getLeadSuit() == partner.getSuit()) {
                continue;
            }
            singles.add(board.getLeadSuit());
        }
        return singles;
    }

    @Override
    protected void pickLead(Deck candidates) {
        // Proposals are tried in turn while nothing is chosen: compulsory aces, trumps, non-trumps
        // of marriage suits, kings, then cheap non-trumps.
        Deck firing = new Deck();
        addCompulsoryCards(candidates, firing);

        if (firing.size() == 0) {
            Deck trumps = candidates.filterTrumps(false);
            TrickHistories lords = getMatch().getPreviousTrickHistories();
            // The trump branch needs more trumps than half the hand: with 8 cards, midpoint is 4,
            // so at least 5 trumps.
            int midpoint = player.getHand().size() / 2;
            boolean includeSixClubs = false;
            boolean includeClubsQueen = false;
            // Each club card counts as accounted for when this bot holds it as a trump or it was
            // played in an earlier trick.
            if (trumps.containsCard(Card.SIX_CLUBS) || lords.containsCard(Card.SIX_CLUBS)) {
                includeSixClubs = true;
            }
            if (trumps.containsCard(Card.QUEEN_CLUBS) || lords.containsCard(Card.QUEEN_CLUBS)) {
                includeClubsQueen = true;
            }
            if (trumps.size() > midpoint) {
                // The pre-increment makes this test one trump stricter: with 8 cards, 5 trumps
                // reach the low-trump loop, while 6 trumps with both club cards accounted for lead
                // the last trump after sortByStrength.
                if (trumps.size() > ++midpoint && includeSixClubs && includeClubsQueen) {
                    trumps.sortByStrength();
                    firing.add(trumps.get(trumps.size() - 1));
                } else {
                    // Trumps under 10 points are proposed, skipping the six and queen of clubs
                    // unless both are accounted for; if none qualify, the 10-point-or-more trumps
                    // are proposed.
                    for (Card card : trumps) {
                        if (card.getRank().getPoints() >= 10) {
                            continue;
                        }
                        if (includeSixClubs && includeClubsQueen) {
                            firing.add(card);
                        } else if (!card.equals(Card.SIX_CLUBS) && !card.equals(Card.QUEEN_CLUBS)) {
                            firing.add(card);
                        }
                    }
                    if (firing.size() == 0) {
                        for (Card card : trumps) {
                            if (card.getRank().getPoints() >= 10) {
                                firing.add(card);
                            }
                        }
                    }
                }
            }
        }

        if (firing.size() == 0) {
            ArrayList<Suit> singles = getMarriageSuits();
            if (singles.size() > 0) {
                for (Card card : candidates) {
                    if (!card.isTrump() && singles.contains(card.getSuit())) {
                        firing.add(card);
                    }
                }
            }
        }

        if (firing.size() == 0) {
            Deck kings = candidates.filterByRank(Rank.King, false);
            if (kings.size() > 0) {
                for (Card card : kings) {
                    firing.add(card);
                }
            }
        }

        // Last resort: non-trumps worth under 4 points.
        if (firing.size() == 0) {
            for (Card card : candidates) {
                if (!card.isTrump() && card.getRank().getPoints() < 4) {
                    firing.add(card);
                }
            }
        }

        // An empty firing deck leaves the candidates as addCompulsoryCards left them.
        if (firing.size() > 0) {
            candidates.clear();
            for (Card card : firing) {
                candidates.add(card);
            }
        }
    }

    @Override
    protected void pickSecond(Deck candidates) {
        Deck firing = new Deck();
        Card leadCard = getTrickHistory().getCardsPlayed().get(0);
        addCompulsoryCards(candidates, firing);

        if (firing.size() == 0) {
            Deck canLead = candidates.beatingCards(leadCard);
            ArrayList<Suit> singles = getMarriageSuits();
            // Branches: following the lead suit with a non-upper card, a non-trump lead not
            // followable that way, a trump lead answered with trump, and a trump lead with no
            // trump held.
            if (candidates.hasNonUpperOfSuit(leadCard.getSuit()) && !leadCard.isTrump()) {
                // In a marriage suit the last card after sortByRank(false) is proposed; else a
                // king among cards beating the lead, if any; with no beating card, every candidate
                // worth 0 points or fewer.
                if (singles.contains(leadCard.getSuit())) {
                    candidates.sortByRank(false);
                    firing.add(candidates.get(candidates.size() - 1));
                } else if (canLead.size() > 0) {
                    Deck kings = canLead.filterByRank(Rank.King, false);
                    if (kings.size() > 0) {
                        firing.add(kings.get(0));
                    }
                } else {
                    for (Card card : candidates) {
                        if (card.getRank().getPoints() <= 0) {
                            firing.add(card);
                        }
                    }
                }
            } else if (!leadCard.isTrump()) {
                // With the lead suit unseen earlier, the last sorted beating card is kept for a
                // lead worth 10 or more points, else the first; the six or queen of clubs is not
                // proposed, leaving candidates unchanged.
                TrickHistories lords = getMatch().getPreviousTrickHistories();
                if (!lords.hasSuit(leadCard.getSuit())) {
                    Deck choices = candidates.beatingCards(leadCard);
                    if (choices.size() > 0) {
                        choices.sortByRank(false);
                        Card keep;
                        if (leadCard.getRank().getPoints() >= 10) {
                            keep = choices.get(choices.size() - 1);
                        } else {
                            keep = choices.get(0);
                        }
                        if (!keep.equals(Card.QUEEN_CLUBS) && !keep.equals(Card.SIX_CLUBS)) {
                            firing.add(keep);
                        }
                    } else {
                        candidates.sortByRank(false);
                        if (singles.contains(leadCard.getSuit())) {
                            firing.add(candidates.get(candidates.size() - 1));
                        } else {
                            firing.add(candidates.get(0));
                        }
                    }
                } else {
                    // addTopCard narrows the candidates in place to the lowest trump and firing
                    // stays empty, so that narrowing stands.
                    addTopCard(candidates);
                }
            } else if (candidates.hasTrump()) {
                // Both helpers narrow the candidates in place to a single trump when they find
                // one.
                if (needsTrumpReply()) {
                    addTopCard(candidates);
                } else {
                    addFallbackCard(candidates);
                }
            } else {
                candidates.sortByRank(false);
                firing.add(candidates.get(0));
            }
        }
        if (firing.size() > 0) {
            candidates.clear();
            for (Card card : firing) {
                candidates.add(card);
            }
        }
    }

    @Override
    protected void pickThird(Deck candidates) {
        Deck firing = new Deck();
        Card leadCard = getTrickHistory().getCardsPlayed().get(0);
        TrickHistory board = getTrickHistory();
        addCompulsoryCards(candidates, firing);

        if (firing.size() == 0) {
            // The winner is compared with the partner object by reference, unlike StudentBot's
            // team check.
            if (board.getWinner() == player.getPartner()) {
                if (candidates.hasNonUpperOfSuit(leadCard.getSuit()) && !leadCard.isTrump()) {
                    candidates.sortByRank(false);
                    firing.add(candidates.get(candidates.size() - 1));
                } else if (!candidates.hasNonUpperOfSuit(leadCard.getSuit()) && !leadCard.isTrump()) {
                    // Several sources may add cards together: pickRankToPlay(false) after an ace
                    // lead, and the highest upper trump other than the two club cards once the
                    // trick holds 10 or more points; single-suit cards are used only if both added
                    // nothing.
                    if (leadCard.getRank() == Rank.Ace) {
                        for (Card c : candidates.pickRankToPlay(false)) {
                            firing.add(c);
                        }
                    }
                    if (board.pointsFor(getMatch()) >= 10) {
                        Card trump = candidates.highestUpperTrump();
                        if (trump != null && !trump.equals(Card.SIX_CLUBS) && !trump.equals(Card.QUEEN_CLUBS)) {
                            firing.add(trump);
                        }
                    }
                    if (firing.size() == 0) {
                        for (Suit suit : candidates.singleSuits()) {
                            for (Card card : candidates) {
                                if (card.getSuit() == suit) {
                                    firing.add(card);
                                }
                            }
                        }
                    }
                } else {
                    candidates.sortByRank(false);
                    firing.add(candidates.get(0));
                }
            } else if (candidates.hasNonUpperOfSuit(leadCard.getSuit()) && !leadCard.isTrump()) {
                candidates.sortByRank(false);
                firing.add(candidates.get(0));
            } else {
                // The first sorted card beating the winning card is proposed, falling back to the
                // first sorted candidate.
                Deck can = candidates.beatingCards(board.getWinningCard());
                if (can.size() > 0) {
                    can.sortByRank(false);
                    firing.add(can.get(0));
                } else {
                    candidates.sortByRank(false);
                    firing.add(candidates.get(0));
                }
            }
        }
        if (firing.size() > 0) {
            candidates.clear();
            for (Card card : firing) {
                candidates.add(card);
            }
        }
    }

    @Override
    protected void pickFourth(Deck candidates) {
        // No compulsory aces are considered in this seat; the choice depends only on whether the
        // partner holds the winning card.
        Deck firing = new Deck();
        Card leadCard = getTrickHistory().getCardsPlayed().get(0);
        TrickHistory board = getTrickHistory();
        if (firing.size() == 0) {
            if (board.getWinner() == player.getPartner()) {
                Deck choices = candidates.pickRankToPlay(true);
                if (choices.size() > 0) {
                    for (Card keep : choices) {
                        if (keep.getRank().getPoints() > 3) {
                            firing.add(keep);
                        }
                    }
                }
                if (firing.size() == 0) {
                    // If nothing worth more than 3 points qualified and single suits exist,
                    // retainNonTrumpSuits narrows the candidates in place and firing stays empty;
                    // without single suits the unsorted first candidate is proposed.
                    ArrayList<Suit> suits = candidates.singleSuits();
                    if (suits.size() > 0) {
                        candidates.retainNonTrumpSuits(suits);
                    } else {
                        firing.add(candidates.get(0));
                    }
                }
            } else {
                // Against an opponent, queenOfClubs is always played when held.
                if (candidates.containsCard(Game.queenOfClubs)) {
                    firing.add(candidates.takeCard(Game.queenOfClubs));
                } else {
                    Deck can = candidates.beatingCards(board.getWinningCard());
                    if (can.size() > 0) {
                        can.sortByRank(true);
                        // After sorting, the last beating card is played if it is
                        // worth 4 or more points; otherwise addTopCard runs and the first card is
                        // played.
                        if (can.get(can.size() - 1).getRank().getPoints() >= 4) {
                            firing.add(can.get(can.size() - 1));
                        } else {
                            // When lowestTrump finds a trump in can, addTopCard narrows can to it,
                            // so that trump is played; otherwise the first sorted beating card is.
                            addTopCard(can);
                            if (can.size() > 0) {
                                firing.add(can.get(0));
                            }
                        }
                    } else {
                        candidates.sortByRank(false);
                        // With no beating card, every card sharing the rank of the first
                        // sorted card stays a choice.
                        for (Card card : candidates.filterByRank(candidates.get(0).getRank(), true)) {
                            firing.add(card);
                        }
                    }
                }
            }
        }
        if (firing.size() > 0) {
            candidates.clear();
            for (Card card : firing) {
                candidates.add(card);
            }
        }
    }

    @Override
    public String getName() {
        return NAME;
    }
}
