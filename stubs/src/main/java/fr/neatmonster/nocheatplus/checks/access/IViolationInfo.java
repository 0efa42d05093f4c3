// Stand-in for NoCheatPlus' IViolationInfo, written for this project's tests; only the member the plug-in calls.
package fr.neatmonster.nocheatplus.checks.access;

public interface IViolationInfo {

	double getTotalVl();
}
