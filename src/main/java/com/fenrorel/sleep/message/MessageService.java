/*
 * Turns configured MiniMessage strings into components and sends them to the players of one world.
 * Dream and morning messages go to chat, and the countdown goes to the action bar. Settings sit in
 * a volatile field that updateSettings swaps, and each send reads that field only once. An entry
 * that fails to parse is sent as plain text instead, with one warning per distinct string until
 * the settings are next replaced.
 */
package com.fenrorel.sleep.message;

import com.fenrorel.sleep.config.SleepSettings;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.World;
import org.bukkit.entity.Player;

public final class MessageService {

    private final MiniMessage miniMessage = MiniMessage.miniMessage();

    private final Logger logger;
    /**
     * Holds the raw strings already warned about, so a malformed entry is logged once rather than
     * on every send.
     */
    private final Set<String> warnedMalformedMessages = new HashSet<>();
    private volatile SleepSettings settings;

    public MessageService(
            SleepSettings settings,
            Logger logger
    ) {
        this.settings = settings;
        this.logger = logger;
    }

    public void updateSettings(SleepSettings settings) {
        this.settings = settings;
        // Clearing the set lets malformed entries in newly loaded settings be reported again.
        warnedMalformedMessages.clear();
    }

    /**
     * Returns the index it sent, or previousIndex unchanged when messages are disabled or the list
     * is empty, so the caller can store it and avoid an immediate repeat.
     */
    public int sendDreamMessage(
            World world,
            int previousIndex
    ) {
        // Reading the field once ties the enabled check and the message list to the same settings
        // instance, even if updateSettings swaps it during the call.
        SleepSettings current = settings;
        if (!current.messagesEnabled()) {
            return previousIndex;
        }

        List<String> messages = current.dreamMessages();
        int index = MessageSelector.nextIndex(
                messages.size(),
                previousIndex,
                ThreadLocalRandom.current()
        );
        if (index < 0) {
            return previousIndex;
        }

        broadcast(world, render(messages.get(index)));
        return index;
    }

    public void sendMorningMessage(World world) {
        SleepSettings current = settings;
        if (!current.messagesEnabled()) {
            return;
        }

        List<String> messages = current.morningMessages();
        // Passing -1 means no previous index, so any morning message can be picked, including last
        // time's.
        int index = MessageSelector.nextIndex(
                messages.size(),
                -1,
                ThreadLocalRandom.current()
        );
        if (index >= 0) {
            broadcast(world, render(messages.get(index)));
        }
    }

    public void sendCountdown(
            World world,
            int secondsRemaining
    ) {
        if (!settings.messagesEnabled()) {
            return;
        }

        // Negative input is clamped, so the bar shows 0s rather than a negative count.
        int seconds = Math.max(0, secondsRemaining);
        Component component = miniMessage.deserialize(
                "<dark_purple>DreamCycle</dark_purple>"
                        + " <gray>•</gray> <gold>Dawn in "
                        + seconds + "s</gold>"
        );

        for (Player player : world.getPlayers()) {
            player.sendActionBar(component);
        }
    }

    private void broadcast(
            World world,
            Component component
    ) {
        for (Player player : world.getPlayers()) {
            player.sendMessage(component);
        }
    }

    private Component render(String raw) {
        try {
            return miniMessage.deserialize(raw);
        } catch (RuntimeException exception) {
            if (warnedMalformedMessages.add(raw)) {
                logger.warning(
                        "Invalid MiniMessage formatting detected."
                                + " Sending this entry as plain text: "
                                + raw
                );
            }
            return Component.text(raw);
        }
    }
}
