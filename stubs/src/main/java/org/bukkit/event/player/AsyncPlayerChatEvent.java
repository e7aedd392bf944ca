// Stand-in for the Bukkit API, not the real one.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** The chat line is String.format(getFormat(), player name, getMessage()). */
public class AsyncPlayerChatEvent extends PlayerEvent {

    private String format = "<%1$s> %2$s";
    private String message;

    public AsyncPlayerChatEvent(Player player, String message) {
        super(player);
        this.message = message;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getMessage() {
        return message;
    }
}
