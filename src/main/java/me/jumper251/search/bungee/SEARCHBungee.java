/*
 * Runs the Bungee side of the plug-in. onEnable stores the instance, loads the config files,
 * starts the packet thread and marks the packet manager as running on Bungee, then logs how long
 * this took. onDisable stops that thread. violationData is a shared static map from a string key
 * to violation data.
 */
package me.jumper251.search.bungee;

import java.util.HashMap;

import me.jumper251.search.packets.PacketManager;
import me.jumper251.search.packets.utils.ViolationPacketData;
import me.jumper251.search.utils.LogUtils;

import net.md_5.bungee.api.plugin.Plugin;

public class SEARCHBungee extends Plugin {

    public static SEARCHBungee instance;
    public static HashMap<String, ViolationPacketData> violationData = new HashMap<>();


    @Override
    public void onDisable() {
        LogUtils.log("Disabling SEARCH Anticheat (Bungee) v" + getDescription().getVersion());
        PacketManager.stopBungeeThread();

    }

    @Override
    public void onEnable() {
        Long start = System.currentTimeMillis();

        // This must come before loadFile, which resolves its files through this instance's data
        // folder.
        instance = this;

        LogUtils.log("Loading SEARCH Anticheat (Bungee) v" + getDescription().getVersion() + " by " + getDescription().getAuthor());

        BungeeFileWriter.loadFile();

        PacketManager.startBungeeThread();
        PacketManager.bungee = true;

        LogUtils.log("Finished (" + (System.currentTimeMillis() - start) + "ms)");

    }

}
