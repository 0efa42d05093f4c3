/*
 * Converts NoCheatPlus fight-speed check failures into strikes, ping and TPS samples, and a
 * highest-VL record for the player, flagging and notifying once the configured strike count is
 * reached. setupHook builds the hook that handles each failure. Bypassing players get true
 * straight away, flagged or lagging players get false with nothing recorded, and everyone else is
 * counted and gets true.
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

public class FightSpeedNCPModule extends NCPModule {

	public FightSpeedNCPModule() {
		super(ModuleType.FIGHT_SPEED_NCP, Category.COMBAT, CheckType.FIGHT_SPEED);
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


				if (vli.isFlagged(getType())) 
					return false;
				
				if (LaggUtils.getLagPoints(pd.getPing(), LaggUtils.getTPS()) >= ConfigManager.CANCEL_POINTS)
					return false;
				
				
				// The cast comes first, then the division by 3: a total VL of 7.9 becomes 7 and
				// adds 2 strikes, while anything below 3 adds none and skips the samples.
				int toAdd = (int) violation.getTotalVl() / 3;
				if (toAdd > 0) {
					vli.addStrikes(getType(), toAdd);
					vli.addPingRecord(getType(), pd.getPing());
					vli.addTpsRecord(getType(), LaggUtils.getTPS());
					
					if (violation.getTotalVl() > vli.getHighest(getType())) {
						vli.setHighest(getType(), (int)violation.getTotalVl());
					}
				}

				// Only players who were not flagged at the earlier check reach this point, so flag
				// and notify run for unflagged players only.
				if (vli.getStrikes(getType()) >= ConfigManager.getNeededStrikes(getType().getName())) {
					vli.flag(getType());
					ModuleManager.notify(getMessage().setData(pd, getType()).build());
				}
				
				return true;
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
