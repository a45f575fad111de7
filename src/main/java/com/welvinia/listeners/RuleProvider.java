/*
 * Single-method source from which callers obtain a TrumpRule.
 */
package com.welvinia.listeners;

import com.welvinia.game.trump.TrumpRule;

public interface RuleProvider {
    TrumpRule getRule();
}
