/**
 * Puts the tame and info items back into menu groups 3 and 2, hides groups 0 and 1, relays
 * the groups and reactivates the menu.
 */
final class ResetAction2 implements EventHandler {

	public final void handleEvent(Object target) {
		BattleHud.menuGroups[3].setItem(BattleHud.teamItem);
		BattleHud.menuGroups[2].setItem(BattleHud.leaveTeamItem);
		BattleHud.menuGroups[0].visible = false;
		BattleHud.menuGroups[1].visible = false;
		MenuGroup.setLayout(BattleHud.menuGroups, 2);
		BattleHud.setMenuActive(true);
	}

}
