/*
 * Fills {key} placeholders in a message template taken from config.yml and turns & color codes
 * into chat colors. Callers chain set or setData and finish with build. build adds tps and version
 * last, so a caller's own values for those keys take precedence.
 */
package me.jumper251.search.config;

import me.jumper251.search.SEARCH;
import me.jumper251.search.anticheat.types.ModuleType;
import me.jumper251.search.player.PlayerData;
import me.jumper251.search.utils.LaggUtils;

import org.bukkit.ChatColor;

public class MessageBuilder {

    private String message;

    public MessageBuilder(String message) {
        this.message = message;
    }

    public MessageBuilder set(String key, Object value) {
        // A null template or an absent placeholder leaves the message unchanged. replace swaps
        // every occurrence, so "{name} hit {name}" with name=X becomes "X hit X".
        if (this.message != null && this.message.contains("{" + key + "}")) {
            this.message = this.message.replace("{" + key + "}", value.toString());
        }

        return this;
    }

    public MessageBuilder setData(PlayerData playerData, ModuleType type) {

        set("name", playerData.getName());
        set("ping", LaggUtils.getPingString(playerData.getPing()));
        set("vl", playerData.getViolationInfo().getHighest(type));
        set("strikes", playerData.getViolationInfo().getStrikes(type));
        set("module", type.getName());

        return this;
    }

    public String build() {
        setDefaults();
        // A null or empty template gives null rather than an empty string.
        return (this.message != null && this.message.length() > 0 ? ChatColor.translateAlternateColorCodes('&', this.message) : null);
    }

    private void setDefaults() {
        set("tps", LaggUtils.getStringTPS(LaggUtils.getTPS()));
        set("version", SEARCH.getInstance().getDescription().getVersion());
    }
}
