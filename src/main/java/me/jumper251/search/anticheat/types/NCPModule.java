/*
 * Base for modules that hook into NoCheatPlus checks instead of Bukkit events. register attaches
 * the hook built at construction to its CheckType, and unregister removes it again.
 */
package me.jumper251.search.anticheat.types;

import fr.neatmonster.nocheatplus.checks.CheckType;
import fr.neatmonster.nocheatplus.hooks.NCPHook;
import fr.neatmonster.nocheatplus.hooks.NCPHookManager;

public abstract class NCPModule extends Module {
	
	private CheckType checkType;
	protected NCPHook hook;
	
	public NCPModule(ModuleType type, Category category, CheckType checkType) {
		super(type, category);
		this.checkType = checkType;
		// setupHook runs inside this constructor, before the subclass's field initializers and
		// constructor body, so it cannot depend on subclass fields.
		this.hook = setupHook();
	}
	
	protected abstract NCPHook setupHook();

	
    public void register() {
		this.enabled = true;
		NCPHookManager.addHook(checkType, hook);
	}
	
    public void unregister() {
		this.enabled = false;
		NCPHookManager.removeHook(hook);
	}

	public CheckType getCheckType() {
		return checkType;
	}

}
