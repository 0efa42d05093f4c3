/*
 * Converts NoCheatPlus survival-fly check failures into movement strikes for the player, along
 * with ping and TPS samples and the highest VL seen. setupHook builds the hook that handles each
 * failure. Bypassing players get true at once, flagged or lagging players get false with nothing
 * recorded, and the rest are counted, flagged and notified once strikes reach the configured
 * count, then get true.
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

public class FlyNCPModule extends NCPModule {



	public FlyNCPModule() {
		super(ModuleType.FLY_NCP, Category.MOVEMENT, CheckType.MOVING_SURVIVALFLY);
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

				// The value is divided by 50 after the int cast, so a total VL of 120.5 adds 2
				// strikes and anything under 50 adds nothing.
				int toAdd = (int) violation.getTotalVl() / 50;
				if (toAdd > 0) {
					vli.addStrikes(getType(), toAdd);
					vli.addPingRecord(getType(), pd.getPing());
					vli.addTpsRecord(getType(), LaggUtils.getTPS());
					
					// Highest keeps the largest VL seen, truncated to int; for example, 120.5 is
					// stored as 120.
					if (violation.getTotalVl() > vli.getHighest(getType())) {
						vli.setHighest(getType(), (int)violation.getTotalVl());
					}
				}

				// Reaching this point implies isFlagged was false above, so flag and notify only
				// run for a player not yet flagged.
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
