/**
 * A dialog container that is shown as a sheet on Display.currentScreen, plus static helpers that
 * build OptionPanel or MessageDialog instances and show them. show can dismiss the active sheet
 * first, but keeps any sheet with closeOnTouch set, then always pushes this one. Key presses go to
 * the Container logic and are then consumed. close removes only this sheet from the screen.
 */
public class AlertDialog extends Container
{
	public Widget content;
	public boolean dismissed;
	public boolean closeOnTouch;
	public Widget returnFocus;
	public static final Command2 emptyCommand = new Command2("", null);

	public AlertDialog() {
		this(0, 0, 0, 0);
	}

	/**
	 * autoSize is set true and border to 3 here; the no-argument constructor just passes all-zero
	 * bounds into this one.
	 */
	public AlertDialog(final int x, final int y, final int width, final int height) {
		super(x, y, width, height);
		dismissed = false;
		closeOnTouch = false;
		autoSize = true;
		border = 3;
	}

	// Replaces the active sheet unless it may only be closed by touch, then shows this one
	public void show(final boolean replace) {
		if (replace && UiScreen.activeSheet != null && !UiScreen.activeSheet.closeOnTouch) {
			Display.currentScreen.dismissSheet();
		}
		// Runs whether or not a dismissal happened, so with replace false the new sheet is pushed
		// while the active one stays.
		Display.currentScreen.pushSheet(this);
	}

	public void close() {
		Display.currentScreen.removeSheet(this);
	}

	@Override
	protected void paintBorder() {
		super.paintBorder();
		// Drawn after the superclass border, so the rounded frame lies on top of it.
		UiPainter.drawRoundedFrame(0, 0, width, height);
	}

	@Override
	public void paintBackground() {
		UiPainter.drawDialogBackground(this);
	}

	// Swallows every press so nothing behind the dialog receives it
	@Override
	public boolean handleKey(final int type, final int key) {
		// Container still handles the key first; its result is ignored so the press never falls
		// through.
		super.handleKey(type, key);
		return true;
	}

	public static void showMessage(final String text, final Command2 left, final Command2 center, final Command2 right) {
		// Messages never replace the active sheet, because replace is always false here.
		showDialog(text, left, center, right, false);
	}

	public static void showDialog(final String text, final Command2 left, final Command2 center, final Command2 right, final boolean replace) {
		new OptionPanel(text, left, center, right, 0).show(replace);
	}

	public static void showText(final String text, final boolean replace) {
		// Only the center slot gets a command, Command2.CANCEL; the side slots stay null.
		showDialog(text, null, Command2.CANCEL, null, replace);
	}

	public static void showDefault(final boolean replace) {
		showPrompt(Captions.get(22), replace);
	}

	public static void showPrompt(final String text, final boolean replace) {
		new OptionPanel(text, null, Command2.CANCEL, null, 2).show(replace);
	}

	public static void showConfirm(final String text, final Command2 ok, final Command2 cancel) {
		// ok goes to the center slot and cancel to the right. Confirmations always try to replace
		// the active sheet.
		showDialog(text, null, ok, cancel, true);
	}

	public static void showAlert(final String text, final boolean replace) {
		new OptionPanel(text, null, Command2.CANCEL, null, 1).show(replace);
	}

	// Closes the active sheet only if it is a prompt (style 2)
	public static void closeDialog() {
		if (UiScreen.activeSheet != null && UiScreen.activeSheet instanceof OptionPanel && ((OptionPanel)UiScreen.activeSheet).style == 2) {
			UiScreen.activeSheet.close();
		}
	}

	public static MessageDialog showInput(final String text, final Command2 ok, final Command2 cancel, final int inputMode) {
		// A null cancel falls back to Command2.OK, so the dialog always has a second command.
		final MessageDialog messageDialog = new MessageDialog(text, ok, cancel == null ? Command2.OK : cancel, inputMode);
		messageDialog.show(true);
		return messageDialog;
	}

	public static MessageDialog showForm(final String title, final String[] labels, final int[] inputModes, final Command2 ok, final Command2 cancel) {
		final MessageDialog messageDialog = new MessageDialog(title, labels, inputModes, ok, cancel);
		// With closeOnTouch set, a later show(true) from another dialog will not dismiss this
		// form.
		messageDialog.closeOnTouch = true;
		messageDialog.show(true);
		return messageDialog;
	}

	public void onShow(final boolean replace) { show(replace); }
}
