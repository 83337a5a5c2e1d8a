/**
 * The "Khác" entry of the own-character menu at the river (stage 32), twin of ResetAction2: puts
 * the fishing and fish-basket items into menu groups 3 and 2, hides groups 0 and 1, relays the
 * groups and reactivates the menu.
 */
final class TertiaryHandler implements EventHandler {

	public final void handleEvent(Object target) {
		BattleHud.menuGroups[3].setItem(BattleHud.fishingItem);
		BattleHud.menuGroups[2].setItem(BattleHud.fishBasketItem);
		BattleHud.menuGroups[0].visible = false;
		BattleHud.menuGroups[1].visible = false;
		MenuGroup.setLayout(BattleHud.menuGroups, 2);
		BattleHud.setMenuActive(true);
	}

}
