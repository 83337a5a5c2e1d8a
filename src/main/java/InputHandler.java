public interface InputHandler
{
	void update();

	void show();

	void hide();

	boolean contains(int x, int y);

	boolean isKeyPressed(int keyCode);

	void reset();

	void onPointerPressed(int x, int y);

	void onPointerDragged(int x, int y);

	void onPointerReleased(int x, int y);
}
