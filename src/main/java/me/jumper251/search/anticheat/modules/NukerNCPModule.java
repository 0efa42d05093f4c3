/*
 * Turns NoCheatPlus failures of its block-interact speed check into strikes under this module's
 * type. The hook created here is called by NoCheatPlus with each failure; for a player who is not
 * bypassing or flagged, it converts the violation level into strikes, records ping, TPS and the
 * highest level, and flags and notifies once strikes reach the configured need.
 */
package me.jumper251.search.anticheat.modules;

import fr.neatmonster.nocheatplus.checks.CheckType;
import fr.neatmonster.nocheatplus.checks.access.IViolationInfo;
import fr.neatmonster.nocheatplus.hooks.NCPHook;

import me.jumper251.search.SEARCH;
import me.jumper251.search.anticheat.ModuleManager;
import me.jumper251.search.anticheat.types.Category;
import me.jumper251.search.anticheat.types.ModuleType;
import me.jumper251.search.anticheat.types.NCPModule;
import me.jumper251.search.config.ConfigManager;
import me.jumper251.search.player.PlayerData;
import me.jumper251.search.player.PlayerManager;
import me.jumper251.search.player.ViolationInfo;
import me.jumper251.search.utils.LaggUtils;

import org.bukkit.entity.Player;

public class NukerNCPModule extends NCPModule {

    public NukerNCPModule() {
        super(ModuleType.NUKER_NCP, Category.WORLD, CheckType.BLOCKINTERACT_SPEED);
    }

    @Override
    protected NCPHook setupHook() {
        return new NCPHook() {

            @Override
            public boolean onCheckFailure(CheckType check, Player p, IViolationInfo violation) {
                PlayerData pd = PlayerManager.getPlayerData(p.getName());
                ViolationInfo vli = pd.getViolationInfo();

                if (pd.canBypass(getType())) {
                    return true;
                }

                if (!vli.isFlagged(getType())) {

                    // The cast applies to the level before the division, so a total of 7.9 becomes
                    // 7 and gives 1 strike, while anything under 4 gives none yet still reaches
                    // the flag check below.
                    int toAdd = (int) violation.getTotalVl() / 4;

                    if (toAdd > 0) {
                        vli.addStrikes(getType(), toAdd);
                        vli.addPingRecord(getType(), pd.getPing());
                        vli.addTpsRecord(getType(), LaggUtils.getTPS());

                        // Keeps the largest total level seen, truncated to an int.
                        if (violation.getTotalVl() > vli.getHighest(getType())) {
                            vli.setHighest(getType(), (int) violation.getTotalVl());
                        }
                    }

                    // Unlike per-strike reporting, a notification is sent only when the player is
                    // flagged.
                    if (vli.getStrikes(getType()) >= ConfigManager.getNeededStrikes(getType().getName())) {
                        vli.flag(getType());
                        ModuleManager.notify(getMessage().setData(pd, getType()).build());
                    }

                    return true;
                }

                return false;
            }

            @Override
            public String getHookVersion() {
                return SEARCH.getInstance().getDescription().getVersion();
            }

            @Override
            public String getHookName() {
                return getType().getName();
            }

        };
    }

}
