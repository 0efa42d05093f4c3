/*
 * Counts a player's clicks in one-second windows and reports windows with too many left or right
 * clicks to a SEARCHMessenger. Each interact event opens or renews the player's window, sorts the
 * click into a ClickType and adds it to that window's Clicks. Once the window holds enough clicks,
 * lag or an existing flag decides whether the event is cancelled or the result is handed to the
 * messenger under the window's key. register must run before events arrive, since it creates the
 * messenger that onInteract and unregister use.
 */
package me.jumper251.search.anticheat.modules;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import me.jumper251.search.anticheat.types.Category;
import me.jumper251.search.anticheat.types.CustomModule;
import me.jumper251.search.anticheat.types.ModuleType;
import me.jumper251.search.anticheat.utils.ClickResult;
import me.jumper251.search.anticheat.utils.ClickType;
import me.jumper251.search.anticheat.utils.Clicks;
import me.jumper251.search.anticheat.utils.SEARCHMessenger;
import me.jumper251.search.config.ConfigManager;
import me.jumper251.search.player.PlayerData;
import me.jumper251.search.player.PlayerManager;
import me.jumper251.search.player.ViolationInfo;
import me.jumper251.search.utils.LaggUtils;
import me.jumper251.search.utils.VersionUtil;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;

public class AutoclickerModule extends CustomModule {

	/**
	 * Keyed by player name: the start of the current window, its click tally, and the key that
	 * ties that window to the messenger.
	 */
	private HashMap<String, Long> lastTime = new HashMap<>();
	private HashMap<String, Clicks> clicks = new HashMap<>();
	private HashMap<String, String> keys = new HashMap<>();

	/**
	 * Read once, when the module object is built.
	 */
	private int CLICK_THRESHOLD = getInt("click_threshold");
	private int CLICK_FLAGGED_THRESHOLD = getInt("click_flagged_threshold");
	
	private SEARCHMessenger messenger;

	public AutoclickerModule() {
		super(ModuleType.AUTOCLICKER, Category.COMBAT);
	}

	@Override
	public void register() {
		super.register();
		messenger = new SEARCHMessenger();
	}

	@Override
	public void unregister() {
		super.unregister();
		messenger.cancel();
	}

	@EventHandler
	public void onInteract(PlayerInteractEvent e) {
		final Player p = e.getPlayer();
		
		final PlayerData pd = PlayerManager.getPlayerData(p.getName());

		if (e.getAction() == Action.PHYSICAL)
			return;
		
		if (pd.canBypass(getType())) {
			return;
		}
		
		final ViolationInfo vli = pd.getViolationInfo();

		int laggPoints = LaggUtils.getLagPoints(pd.getPing(), LaggUtils.getTPS());

		Long time = System.currentTimeMillis();
		if (!lastTime.containsKey(p.getName())) {
			lastTime.put(p.getName(), System.currentTimeMillis());

			// The key is the window start in milliseconds followed by the name, so each new window
			// hands the messenger a fresh key.
			keys.put(p.getName(), time + p.getName());

			messenger.setTime(keys.get(p.getName()), lastTime.get(p.getName()));
		}
		if (!clicks.containsKey(p.getName())) {
			clicks.put(p.getName(), new Clicks(p.getName()));
		}

		Long diff = time - lastTime.get(p.getName());
		Long min = TimeUnit.MILLISECONDS.toSeconds(diff);

		// toSeconds truncates, so the window is renewed only after a full 1000 ms; a click at 999
		// ms still counts toward the old window.
		if (min >= 1L) {
			clicks.put(p.getName(), new Clicks(p.getName()));
			lastTime.put(p.getName(), System.currentTimeMillis());

			keys.put(p.getName(), time + p.getName());

			messenger.setTime(keys.get(p.getName()), lastTime.get(p.getName()));
		}

		Clicks c = clicks.get(p.getName());
		boolean hasBlock = false;
		// Servers that VersionUtil reports as V1_8 compatible use the single-hand getter; all
		// others read the main hand.
		if (VersionUtil.isCompatible(VersionUtil.VersionEnum.V1_8)) {
			if (p.getInventory().getItemInHand() != null && p.getInventory().getItemInHand().getType() != Material.AIR
					&& p.getInventory().getItemInHand().getType().isBlock()) {
				hasBlock = true;
			}

		} else {
			if (p.getInventory().getItemInMainHand() != null
					&& p.getInventory().getItemInMainHand().getType() != Material.AIR
					&& p.getInventory().getItemInMainHand().getType().isBlock()) {
				hasBlock = true;
			}
		}
		Action action = e.getAction();
		// Right clicks on a block are split by whether a block is held, so block placing is
		// counted apart from other right clicks.
		if (action == Action.RIGHT_CLICK_BLOCK && hasBlock) {
			c.addClick(ClickType.RIGHT_BLOCK_WITH_BLOCK);

		} else if (action == Action.RIGHT_CLICK_BLOCK && !hasBlock) {
			c.addClick(ClickType.RIGHT_BLOCK);

		} else if (action == Action.LEFT_CLICK_AIR) {
			c.addClick(ClickType.LEFT_AIR);

		} else if (action == Action.LEFT_CLICK_BLOCK) {
			c.addClick(ClickType.LEFT_BLOCK);

		} else if (action == Action.RIGHT_CLICK_AIR) {
			c.addClick(ClickType.RIGHT_AIR);
		}

		if (c.getAmount() >= CLICK_THRESHOLD) {
			ClickResult result = c.getClicks();

			// Strict mode means lag at or past CANCEL_POINTS, or an existing flag. In that mode,
			// reaching the flagged threshold on either side cancels the click and nothing is
			// reported.
			boolean strict = laggPoints >= ConfigManager.CANCEL_POINTS
					|| vli.isFlagged(getType());

			if (strict && (result.getLeftClicks() >= CLICK_FLAGGED_THRESHOLD
					|| result.getRightClicks() >= CLICK_FLAGGED_THRESHOLD)) {
				e.setCancelled(true);
				return;
			}

			// Lag raises the bar. With a threshold of 15 and 3 lag points, one side needs 18
			// clicks in the window before the result is reported.
			int neededClicks = CLICK_THRESHOLD + laggPoints;
			if (result.getLeftClicks() >= neededClicks || result.getRightClicks() >= neededClicks) {

				messenger.setClickResult(keys.get(p.getName()), result);
			}
		}

	}
}
