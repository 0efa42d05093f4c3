/*
 * Turns finished click samples into autoclicker alerts, strikes and flags for each player. Callers
 * store a sample with setClickResult and its start time with setTime, both under the same key. run
 * visits every stored sample and handles only those at least a second old. For each one, it
 * removes the sample, skips it if the player is lagging too much, sends the alert, and then,
 * unless the player is already flagged, adds strikes by click tier, records ping, TPS and highest
 * click count, and flags the player once enough strikes pile up.
 */
package me.jumper251.search.anticheat.utils;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import me.jumper251.search.SEARCH;
import me.jumper251.search.anticheat.ModuleManager;
import me.jumper251.search.anticheat.types.ModuleType;
import me.jumper251.search.config.ConfigManager;
import me.jumper251.search.player.PlayerData;
import me.jumper251.search.player.PlayerManager;
import me.jumper251.search.player.ViolationInfo;
import me.jumper251.search.utils.LaggUtils;

import org.bukkit.scheduler.BukkitRunnable;

/**
 * Runs once a second off the main thread and turns each finished click sample into autoclicker
 * alerts and strikes. The samples are set on the main thread, so the maps are concurrent.
 */
public class SEARCHMessenger extends BukkitRunnable {

    /**
     * Samples waiting for their second to pass; run removes each entry once it has been handled.
     */
    private ConcurrentHashMap<String, ClickResult> results = new ConcurrentHashMap<>();
    /**
     * Start times read by run; entries are overwritten per key but never removed here.
     */
    private ConcurrentHashMap<String, Long> times = new ConcurrentHashMap<>();

    /**
     * Building the messenger already schedules it; a BukkitRunnable can be scheduled only once, so
     * start must not be called again on the same instance.
     */
    public SEARCHMessenger() {
        start();
    }

    public void start() {
        // The first run comes after 120 ticks, about six seconds at 20 TPS; later runs come every
        // 20 ticks.
        this.runTaskTimerAsynchronously(SEARCH.getInstance(), 120, 20L);
    }

    /**
     * run reads a start time for every key stored here, so setTime must also be called for this
     * key.
     */
    public void setClickResult(String key, ClickResult result) {
        this.results.put(key, result);
    }

    public void setTime(String key, Long time) {
        this.times.put(key, time);
    }

    @Override
    public void run() {
        if (results.size() > 0) {
            Iterator<String> it = results.keySet().iterator();

            while (it.hasNext()) {
                String key = it.next();
                Long start = times.get(key);
                Long time = System.currentTimeMillis();

                // The result is in milliseconds; for example, 1250 ms have passed when the sample
                // started 1250 ms ago.
                Long diff = time - start;

                // toSeconds truncates, so 999 ms gives 0 and the sample waits for a later run,
                // while 1000 ms or more passes the check.
                Long sec = TimeUnit.MILLISECONDS.toSeconds(diff);

                if (sec >= 1) {
                    ClickResult result = results.get(key);
                    // Removing through the key set's iterator deletes the entry from the
                    // concurrent map without a ConcurrentModificationException. It happens before
                    // the lag check, so a lagging sample is dropped rather than retried.
                    it.remove();

                    int leftClicks = result.getLeftClicks();
                    int rightClicks = result.getRightClicks();

                    PlayerData pd = PlayerManager.getPlayerData(result.getName());
                    ViolationInfo vli = pd.getViolationInfo();
                    int ping = pd.getPing();

                    int laggPoints = LaggUtils.getLagPoints(ping, LaggUtils.getTPS());

                    // Samples taken under too much lag produce neither an alert nor strikes.
                    if (laggPoints >= ConfigManager.CANCEL_POINTS) {
                        continue;
                    }


                    // Every sample that gets past the lag check is announced, even when it adds no
                    // strikes or the player is already flagged.
                    ModuleManager.notify(ModuleManager.getModule(ModuleType.AUTOCLICKER).getMessage().set("leftclicks", leftClicks).set("rightclicks", rightClicks).setData(pd,ModuleType.AUTOCLICKER).build());

                    if (!vli.isFlagged(ModuleType.AUTOCLICKER)) {
                        int toAdd = 0;

                        // Thresholds are raised by the player's lag points
                        int lvl1 = 18 + laggPoints;
                        int lvl2 = 20 + laggPoints;
                        int lvl3 = 25 + laggPoints;
                        int lvl4 = 30 + laggPoints;
                        int lvl5 = 35 + laggPoints;
                        int lvl6 = 40 + laggPoints;
                        int lvl7 = 50 + laggPoints;

                        // Only the highest tier reached by either hand counts. For example, with 2
                        // lag points, 23 left and 5 right clicks miss 27 but reach 22, which adds
                        // 4 strikes. Below 20 clicks nothing is added, but ping and TPS are still
                        // recorded.
                        if (leftClicks >= lvl7 || rightClicks >= lvl7) {
                            toAdd += 40;
                        } else if (leftClicks >= lvl6 || rightClicks >= lvl6) {
                            toAdd += 30;
                        } else if (leftClicks >= lvl5 || rightClicks >= lvl5) {
                            toAdd += 15;
                        } else if (leftClicks >= lvl4 || rightClicks >= lvl4) {
                            toAdd += 10;
                        } else if (leftClicks >= lvl3 || rightClicks >= lvl3) {
                            toAdd += 5;
                        } else if (leftClicks >= lvl2 || rightClicks >= lvl2) {
                            toAdd += 4;
                        } else if (leftClicks >= lvl1 || rightClicks >= lvl1) {
                            toAdd += 2;
                        }

                        vli.addPingRecord(ModuleType.AUTOCLICKER, ping);
                        vli.addTpsRecord(ModuleType.AUTOCLICKER, LaggUtils.getTPS());

                        vli.addStrikes(ModuleType.AUTOCLICKER, toAdd);


                        // The stored highest value becomes the larger hand's count; on a tie the
                        // left count is stored.
                        if (rightClicks > vli.getHighest(ModuleType.AUTOCLICKER) || leftClicks > vli.getHighest(ModuleType.AUTOCLICKER)) {
                            if (rightClicks > leftClicks) {
                                vli.setHighest(ModuleType.AUTOCLICKER, rightClicks);
                            } else {
                                vli.setHighest(ModuleType.AUTOCLICKER, leftClicks);
                            }
                        }

                        // Once the player is flagged, the check at the top of this block skips all
                        // further strike counting.
                        if (vli.getStrikes(ModuleType.AUTOCLICKER) >= ConfigManager.getNeededStrikes(ModuleType.AUTOCLICKER.getName())) {
                            vli.flag(ModuleType.AUTOCLICKER);
                        }
                    }


                }
            }
        }
    }
}
