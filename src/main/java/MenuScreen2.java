/*
 * The menu sheet that ShowMenuAction opens with show(true). Nothing in this client creates
 * ShowMenuAction and no entry of this menu is known, so the sheet holds nothing yet.
 */
final class MenuScreen2 extends AlertDialog {
}
