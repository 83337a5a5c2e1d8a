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

	public AlertDialog(final int n, final int n2, final int n3, final int n4) {
		super(n, n2, n3, n4);
		dismissed = false;
		closeOnTouch = false;
		autoSize = true;
		border = 3;
	}

	// Replaces the active sheet unless it may only be closed by touch, then shows this one
	public void show(final boolean b) {
		if (b && UiScreen.activeSheet != null && !UiScreen.activeSheet.closeOnTouch) {
			Display.currentScreen.dismissSheet();
		}
		Display.currentScreen.pushSheet(this);
	}

	public void close() {
		Display.currentScreen.removeSheet(this);
	}

	@Override
	protected void paintBorder() {
		super.paintBorder();
		UiPainter.drawRoundedFrame(0, 0, width, height);
	}

	@Override
	public void paintBackground() {
		UiPainter.drawCanvasBackground(this);
	}

	// Swallows every press so nothing behind the dialog receives it
	@Override
	public boolean handleKey(final int n, final int n2) {
		super.handleKey(n, n2);
		return true;
	}

	public static void showMessage(final String str, final Command2 ev, final Command2 ev2, final Command2 ev3) {
		showDialog(str, ev, ev2, ev3, false);
	}

	public static void showDialog(final String s, final Command2 ev, final Command2 ev2, final Command2 ev3, final boolean b) {
		new OptionPanel(s, ev, ev2, ev3, 0).show(b);
	}

	public static void showText(final String s, final boolean b) {
		showDialog(s, null, Command2.CANCEL, null, b);
	}

	public static void showDefault(final boolean b) {
		showPrompt(Captions.get(22), b);
	}

	public static void showPrompt(final String s, final boolean b) {
		new OptionPanel(s, null, Command2.CANCEL, null, 2).show(b);
	}

	public static void showConfirm(final String s, final Command2 ev, final Command2 ev2) {
		showDialog(s, null, ev, ev2, true);
	}

	public static void showAlert(final String s, final boolean b) {
		new OptionPanel(s, null, Command2.CANCEL, null, 1).show(b);
	}

	// Closes the active sheet only if it is a prompt (style 2)
	public static void closeDialog() {
		if (UiScreen.activeSheet != null && UiScreen.activeSheet instanceof OptionPanel && ((OptionPanel)UiScreen.activeSheet).style == 2) {
			UiScreen.activeSheet.close();
		}
	}

	public static MessageDialog showInput(final String s, final Command2 ev, final Command2 ev2, final int n) {
		final MessageDialog messageDialog = new MessageDialog(s, ev, ev2 == null ? Command2.OK : ev2, n);
		messageDialog.show(true);
		return messageDialog;
	}

	public static MessageDialog showForm(final String s, final String[] array, final int[] array2, final Command2 e, final Command2 ev) {
		final MessageDialog messageDialog = new MessageDialog(s, array, array2, e, ev);
		messageDialog.closeOnTouch = true;
		messageDialog.show(true);
		return messageDialog;
	}

	public void onShow(final boolean b) { show(b); }
}
