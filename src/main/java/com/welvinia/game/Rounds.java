/*
 * Rounds of one match in order; Match treats the last as current.
 */
package com.welvinia.game;

import java.util.ArrayList;

public class Rounds extends ArrayList<Round> {
}
