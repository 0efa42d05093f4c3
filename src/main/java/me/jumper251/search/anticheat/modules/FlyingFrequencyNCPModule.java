/*
 * Turns failures of the NoCheatPlus flying-frequency check into strikes on this plugin's own
 * violation record. setupHook builds the hook, and its onCheckFailure reads the player's
 * PlayerData and ViolationInfo. Players who can bypass, are already flagged or are lagging are
 * handled first. For everyone else it adds strikes scaled from the total violation level, then
 * flags the player and sends a notice once the configured strike count is reached. The hook is
 * named after the module type and reports the plugin's version.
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

public class FlyingFrequencyNCPModule extends NCPModule {

	public FlyingFrequencyNCPModule() {
		super(ModuleType.FLYINGFREQUENCY_NCP, Category.COMBAT, CheckType.NET_FLYINGFREQUENCY);
	}

	@Override
	protected NCPHook setupHook() {
		return new NCPHook() {
			
			@SuppressWarnings("deprecation")
			@Override
			public boolean onCheckFailure(CheckType check, Player p, IViolationInfo violation) {
				PlayerData pd = PlayerManager.getPlayerData(p.getName());
				ViolationInfo vli = pd.getViolationInfo();
				
				// Bypass is tested before anything else, so exempt players return true without
				// their record being touched.
				if (pd.canBypass(getType())) return true;
				
				if (vli.isFlagged(getType())) return false;
				
				if (LaggUtils.getLagPoints(pd.getPing(), LaggUtils.getTPS()) >= ConfigManager.CANCEL_POINTS) return false;
				
				// The integer division truncates: a total level of 17.9 becomes 17 and adds 2
				// strikes, while any level below 6 adds none and records no ping or TPS.
				int toAdd = ((int) violation.getTotalVl()) / 6;
				
				if (toAdd > 0) {
					vli.addStrikes(getType(), toAdd);
					vli.addPingRecord(getType(), pd.getPing());
					vli.addTpsRecord(getType(), LaggUtils.getTPS());
					if (violation.getTotalVl() > vli.getHighest(getType())) {
						vli.setHighest(getType(), (int) violation.getTotalVl());
					}
				}
							
				// The threshold is tested even when no strikes were added, and while the flag
				// stays set the earlier flag test returns false before this point.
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
