/**
 * Contract for an input component: updated, shown or hidden, hit-tested, and fed keys and pointer
 * events.
 */
public interface InputHandler
{
	void update();

	void show();

	void hide();

	boolean contains(int x, int y);

	boolean dispatchKey(int keyCode);

	void resetLayout();

	void pointerPressed(int x, int y);

	void pointerDragged(int x, int y);

	void pointerReleased(int x, int y);
}
