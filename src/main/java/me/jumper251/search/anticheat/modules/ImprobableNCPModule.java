/*
 * Handles the NoCheatPlus combined improbable check in the same way as the flying-frequency hook.
 * Failures become strikes on this plugin's ViolationInfo: bypass, flag and lag are tested first,
 * and the player is flagged with a notice at the configured strike count. hasItem adds an
 * exemption, so creative players and players holding a splash potion or snowball make the hook
 * return false without any strikes.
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
import me.jumper251.search.utils.VersionUtil;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.Player;

public class ImprobableNCPModule extends NCPModule {

	public ImprobableNCPModule() {
		super(ModuleType.IMPROBABLE_NCP, Category.MISC, CheckType.COMBINED_IMPROBABLE);
	}

	@Override
	protected NCPHook setupHook() {
		return new NCPHook() {
			
			@Override
			public boolean onCheckFailure(CheckType check, Player p, IViolationInfo violation) {
				PlayerData pd = PlayerManager.getPlayerData(p.getName());
				ViolationInfo vli = pd.getViolationInfo();
				
				
				if (pd.canBypass(getType())) return true;
				
				// Creative mode or a held throwable is handled like an existing flag: false is
				// returned and nothing is recorded.
				if (vli.isFlagged(getType()) || p.getGameMode() == GameMode.CREATIVE || hasItem(p)) return false;
				
				if (LaggUtils.getLagPoints(pd.getPing(), LaggUtils.getTPS()) >= ConfigManager.CANCEL_POINTS) return false;
				
				// Dividing by 10 truncates: a total level of 25.6 gives 2 strikes, and anything
				// under 10 gives none.
				int toAdd = ((int) violation.getTotalVl()) / 10;
				
				if (toAdd > 0) {
					vli.addStrikes(getType(), toAdd);
					vli.addPingRecord(getType(), pd.getPing());
					vli.addTpsRecord(getType(), LaggUtils.getTPS());
					// The highest value is stored as the truncated total level, so 25.6 is kept as
					// 25.
					if (violation.getTotalVl() > vli.getHighest(getType())) {
						vli.setHighest(getType(), (int) violation.getTotalVl());
					}
				}
							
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
	
	// Holding a throwable (splash potion or snowball) in either hand
	@SuppressWarnings("deprecation")
	private boolean hasItem(Player p) {
		
		// On 1.8 only the single held item exists; a splash potion there is matched by its damage value.
		// Newer versions check both hands by Material.
		if (VersionUtil.isCompatible(VersionUtil.VersionEnum.V1_8)) {
			// A null held item counts as not holding a throwable.
			if (p.getInventory().getItemInHand() != null) {
				
				if ((p.getInventory().getItemInHand().getType() == Material.POTION && (p.getInventory().getItemInHand().getDurability() & 0x4000) != 0) ||
					p.getInventory().getItemInHand().getType() == Material.SNOW_BALL) {
					return true;
				}
				
			}
		}else {
			// Either hand holding a throwable returns true, so the order of the two hand checks
			// does not change the result.
			if (p.getInventory().getItemInOffHand() != null) {
				if (p.getInventory().getItemInOffHand().getType() == Material.SPLASH_POTION ||
						p.getInventory().getItemInOffHand().getType() == Material.SNOW_BALL) {
						return true;
				}
			}
			
			if (p.getInventory().getItemInMainHand() != null) {
				if (p.getInventory().getItemInMainHand().getType() == Material.SPLASH_POTION ||
						p.getInventory().getItemInMainHand().getType() == Material.SNOW_BALL) {
						return true;
				}
			}
		}

		// Reached only when no checked hand holds a throwable.
		return false;
	}

}
