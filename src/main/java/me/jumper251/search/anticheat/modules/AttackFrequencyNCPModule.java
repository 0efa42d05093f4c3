/*
 * Turns NoCheatPlus attack-frequency check failures into this plugin's strike records for a
 * player. setupHook builds the hook that receives each failure; it looks up the player's
 * PlayerData, returns true straight away for bypassing players, and returns false with nothing
 * recorded for players already flagged or lagging past CANCEL_POINTS. For everyone else it
 * converts the violation level into strikes with ping and TPS samples, then flags and notifies
 * once the configured strike count is reached.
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

public class AttackFrequencyNCPModule extends NCPModule {

	public AttackFrequencyNCPModule() {
		super(ModuleType.ATTACKFREQUENCY_NCP, Category.COMBAT, CheckType.NET_ATTACKFREQUENCY);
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
				
				// The cast applies before the division, so a total VL of 12.7 becomes 12 and adds
				// 12 / 5 = 2 strikes; anything under 5 adds none and records no samples.
				int toAdd = (int) violation.getTotalVl() / 5;
				if (toAdd > 0) {
					vli.addStrikes(getType(), toAdd);
					vli.addPingRecord(getType(), pd.getPing());
					vli.addTpsRecord(getType(), LaggUtils.getTPS());
					
					if (violation.getTotalVl() > vli.getHighest(getType())) {
						vli.setHighest(getType(), (int)violation.getTotalVl());
					}
				}

				// Reaching this point means isFlagged was false above, so flag and notify only run
				// for a player not yet flagged.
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
