/*
 * Callback invoked with a Player and the Announcement it relates to.
 */
package com.welvinia.listeners;

import com.welvinia.game.Announcement;
import com.welvinia.game.Player;

public interface AnnouncementListener {
    void onAnnouncement(Player inspector, Announcement announcement);
}
