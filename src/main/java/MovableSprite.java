/*
 * Moves and draws a player-controlled sprite that tracks the position of a host Creature.
 * steerByKeys turns held direction keys into tryMove calls. tryMove clamps the target, checks it
 * against other scene sprites, and writes an accepted position back to both the sprite and its
 * host. onUpdate drops trail effects whenever the position has changed since the previous update.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MovableSprite extends Sprite {
	private int lastX;
	private int lastY;
	public Creature host;

	public MovableSprite(Image image) {
		super((byte) 3, 160, 160, -60, -50, 120, 60, image);
	}

	public final void drawIcon() {
		this.host.moving = false;
		if(this.host.bowAim == null) {
			this.host.facing = this.host.launcher == null ? 1 : -1;
		}

		this.x = this.host.x + 15;
		this.y = this.host.y + 15;
		Display.graphics.drawImage(this.icon, this.x + 18, this.y, Graphics.HCENTER | Graphics.BOTTOM);
		this.host.drawIcon();
		if(this.host.launcher != null) {
			this.host.launcher.paint();
		}

	}

	public final void onUpdate() {
		this.depthY = this.y - 4;
		this.host.updateState(false);
		if(this.host.launcher != null) {
			this.host.launcher.update();
		}

		if((this.lastX != this.x || this.lastY != this.y) && Display.frameCounter % 6 == 0) {
			// Moving right gives -1, so the effect lands 31 px behind the sprite: x going from 100
			// to 104 puts it at 73. Effects spawn only on every sixth frame.
			int direction = this.x > this.lastX ? -1 : 1;
			FarmScreen.addEffect((short)(this.x + direction * 31), (short)(this.y - 7), (byte)1);
		}

		this.lastX = this.x;
		this.lastY = this.y;
	}

	private boolean tryMove(int dx, int dy) {
		int newX = GameUtils.clamp(this.host.x + 25 + dx, 55 , 890);
		int newY = GameUtils.clamp(this.host.y + 15 + dy, 140, 384);
		// Scans sprites from last to first; any non-MovableSprite that contains the clamped point
		// blocks the move, while other MovableSprites never block.
		int index = FarmScene.sprites.size();

		boolean blocked;
		while(true) {
			if(--index < 0) {
				blocked = false;
				break;
			}

			Sprite other = (Sprite)FarmScene.sprites.elementAt(index);
			if(other != this && !(other instanceof MovableSprite) && other.containsPoint(newX, newY)) {
				blocked = true;
				break;
			}
		}

		if(!blocked) {
			this.x = newX;
			this.y = newY;
			this.host.x = this.x - 25;
			this.host.y = this.y - 15;
			return true;
		} else {
			return false;
		}
	}

	public final void steerByKeys() {
		if(this.host.launcher != null) {
			return;
		}

		// Each key first tries a straight 4 px step and then two diagonal fallbacks, so the sprite
		// can slide along an obstacle; several held keys each apply in turn.
		if(BattleHud.keyHeld[BattleHud.keyUp] && !this.tryMove(0, -4) && !this.tryMove(-4, -2)) {
			this.tryMove(4, -2);
		}

		if(BattleHud.keyHeld[BattleHud.keyDown] && !this.tryMove(0, 4) && !this.tryMove(-4, 2)) {
			this.tryMove(4, 2);
		}

		if(BattleHud.keyHeld[BattleHud.keyLeft] && !this.tryMove(-4, 0) && !this.tryMove(-4, -2)) {
			this.tryMove(-4, 2);
		}

		if(BattleHud.keyHeld[BattleHud.keyRight] && !this.tryMove(4, 0) && !this.tryMove(4, -2)) {
			this.tryMove(4, 2);
		}

	}
}
