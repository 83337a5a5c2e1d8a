/*
 * Holds the shared theme palette and layout metrics as mutable statics, and paints the standard UI
 * pieces into Display.graphics. These pieces are the title bar, soft-key bar, frames, dialog and
 * panel fills, button and list-row states, text-input outline and scrollbar. applyCompactTheme
 * rewrites several colors and sets themeMode, which later draw calls read to choose alternate
 * shapes, so it must run before painting for the change to show. drawTitleBar and drawSoftKeyBar
 * reset translation and clip to screen coordinates. The widget painters draw from the current
 * origin at 0,0 using the widget's width and height.
 */
import javax.microedition.lcdui.Graphics;

public final class UiPainter {
	public static int darkShadowColor = 0x0A0202;
	public static int borderColor = 0x253035;
	public static int grayColor = 0xaaaaaa;
	public static int accentColor = 0x736D6B;
	private static int fillColor = 0x444444;
	private static int frameRegionColor = 0xC323232;
	private static int frameInnerColor = 0x606060;
	public static int redColor = 0xFF0000;
	public static int dimColor = 0x666666;
	public static int dividerColor = 0x222222;
	private static int titleStartColor = 0x3079ED;
	private static int titleEndColor = 0x4787ED;
	public static int blackColor = 0;
	public static int highlightColor = 0x52130D;
	public static int whiteColor = 0xffffff;
	public static int orangeColor = 0xFF9000;
	public static int amberColor = 0xFAC200;
	public static int avatarSize = 40;
	public static int titleBarHeight = 20;
	public static int rowSpacing = 20;
	public static int iconSize = 20;
	public static int smallGap = 8;
	public static int edgeMargin = 3;
	public static int padding = 4;
	public static int cornerRadius = 6;
	public static byte themeMode;

	public static void applyCompactTheme(byte mode) {
		// Setting themeMode to 1 switches drawDialogBackground, drawPanelBorder and
		// TextListItem.onShow to their alternate branches; blackColor and whiteColor trade values.
		themeMode = 1;
		accentColor = 0x11B3FF;
		blackColor = 0xffffff;
		highlightColor = 0x88A4BB;
		whiteColor = 0;
		fillColor = 0x222830;
	}

	public static void drawTitleBar(String title) {
		// Translating by the negated current offset returns the origin to the screen's top-left,
		// whatever translation was in effect before.
		Display.graphics.translate(-Display.graphics.getTranslateX(), -Display.graphics.getTranslateY());
		Display.graphics.setClip(0, 0, Display.width, titleBarHeight);
		GradientRenderer.drawGradientCached(Display.graphics, titleStartColor, titleEndColor, 0, 0, Display.width, titleBarHeight, false);
		Display.graphics.setColor(grayColor);
		Display.graphics.drawLine(0, titleBarHeight - 1, Display.width, titleBarHeight - 1);
		// Subtraction binds before the shift, so the text top is (20 - glyph height) / 2; a 12 px
		// font starts at y 4.
		AppContext.defaultFont.drawText(Display.graphics, title, Display.centerX, titleBarHeight - AppContext.defaultFont.getGlyphHeight() >> 1, Graphics.HCENTER | Graphics.TOP);
	}

	public static void drawSoftKeyBar(UiScreen screen) {
		Display.graphics.translate(-Display.graphics.getTranslateX(), -Display.graphics.getTranslateY());
		Display.graphics.setClip(0, 0, Display.width, Display.height);
		if(UiScreen.cachedBackground != null) {
			Display.graphics.drawImage(UiScreen.cachedBackground, 0, Display.height - iconSize + 1, Graphics.LEFT | Graphics.TOP);
		}

		// Commands come from the first source that applies: an open menu, then the active sheet or
		// its focused widget, then the focused widget of the active container, and finally the
		// screen's own commands.
		if(screen.menu != null) {
			drawSoftKeys(screen.font, null, screen.menu.command, screen.menu.rightCommand);
		} else if(UiScreen.activeSheet != null) {
			Widget content;
			if((content = UiScreen.activeSheet.findFocused(true)) == null) {
				drawSoftKeys(screen.font, UiScreen.activeSheet.leftCommand, UiScreen.activeSheet.command, UiScreen.activeSheet.rightCommand);
			} else {
				drawSoftKeys(screen.font, content.leftCommand(), content.centerCommand(), content.rightCommand());
			}
		} else if(screen.activeContainer() != null) {
			Widget focus;
			Command2 left = (focus = screen.rootFocus(true)).leftCommand();
			Command2 center = focus.centerCommand();
			Command2 right = focus.rightCommand();
			// Each slot falls back to the screen's command only where the focused widget supplies
			// none.
			drawSoftKeys(screen.font, screen.menu == null && left == null ? screen.leftCommand : left, screen.menu == null && center == null ? screen.centerCommand : center, screen.menu == null && right == null ? screen.rightCommand : right);
		} else {
			drawSoftKeys(screen.font, screen.leftCommand, screen.centerCommand, screen.rightCommand);
		}
	}

	private static void drawSoftKeys(SmileyFont font, Command2 left, Command2 center, Command2 right) {
		if(left != null) {
			if(left.icon != null) {
				Display.graphics.drawImage(left.icon, edgeMargin, Display.height - iconSize + (edgeMargin >> 1), Graphics.LEFT | Graphics.TOP);
			} else {
				// The label top is centered vertically in the bar: on a 320 px screen with a 12 px
				// font, (20 - 12) / 2 + 300 = 304.
				font.drawText(Display.graphics, left.label, edgeMargin, (iconSize - AppContext.defaultFont.getGlyphHeight() >> 1) + Display.height - iconSize, Graphics.LEFT | Graphics.TOP);
			}
		}

		if(center != null) {
			if(center.icon != null) {
				Display.graphics.drawImage(center.icon, Display.centerX, Display.height - iconSize + (edgeMargin >> 1), Graphics.HCENTER | Graphics.TOP);
			} else {
				font.drawText(Display.graphics, center.label, Display.centerX, (iconSize - AppContext.defaultFont.getGlyphHeight() >> 1) + Display.height - iconSize, Graphics.HCENTER | Graphics.TOP);
			}
		}

		if(right != null) {
			if(right.icon != null) {
				Display.graphics.drawImage(right.icon, Display.width - edgeMargin, Display.height - iconSize + (edgeMargin >> 1), Graphics.RIGHT | Graphics.TOP);
			} else {
				font.drawText(Display.graphics, right.label, Display.width - edgeMargin, (iconSize - AppContext.defaultFont.getGlyphHeight() >> 1) + Display.height - iconSize, Graphics.RIGHT | Graphics.TOP);
			}
		}

	}

	public static void drawRoundedFrame(int x, int y, int width, int height) {
		// Draws in frame-local coordinates and undoes the translation at the end, so later drawing
		// is not offset.
		Display.graphics.translate(x, y);
		Display.graphics.setColor(0x2E4B59);
		Display.graphics.drawRoundRect(0, 0, width - 1, height - 1, 12, 12);
		Display.graphics.setColor(0xffffff);
		Display.graphics.drawRoundRect(1, 1, width - 3, height - 3, 9, 9);
		// Each corner is a 5x5 quadrant of cornerImage, copied to the matching corner of the
		// frame.
		Display.graphics.drawRegion(AppContext.cornerImage, 0, 0, 5, 5, 0, 0, 0, 0);
		Display.graphics.drawRegion(AppContext.cornerImage, 5, 0, 5, 5, 0, width - 5, 0, 0);
		Display.graphics.drawRegion(AppContext.cornerImage, 0, 5, 5, 5, 0, 0, height - 5, 0);
		Display.graphics.drawRegion(AppContext.cornerImage, 5, 5, 5, 5, 0, width - 5, height - 5, 0);
		Display.graphics.translate(-x, -y);
	}

	public static void drawDialogBackground(AlertDialog dialog) {
		// Theme 0 insets the fill by 3 px, theme 1 by 2 px.
		if(themeMode == 0) {
			Display.graphics.setColor(darkShadowColor);
			Display.graphics.fillRect(3, 3, dialog.width - 6, dialog.height - 6);
		} else {
			Display.graphics.setColor(0x4B779A);
			Display.graphics.fillRect(2, 2, dialog.width - 4, dialog.height - 4);
		}
	}

	public static void drawButtonBackground(ListItem button) {
		if(button.pressed) {
			// A custom color is used only when its top byte is nonzero; otherwise the default
			// gradient is drawn.
			if(button.focusColor >>> 24 != 0) {
				Display.graphics.setColor(button.focusColor);
				Display.graphics.fillRoundRect(0, 0, button.width - 1, button.height - 1, 6, 6);
				return;
			}

			GradientRenderer.drawGradientCached(Display.graphics, amberColor, orangeColor, 1, 1, button.width - 2, button.height - 2, false);
		} else if(button.focused && button.mode == ListItem.BUTTON) {
			if(button.focusColor >>> 24 != 0) {
				Display.graphics.setColor(button.focusColor);
				Display.graphics.fillRoundRect(0, 0, button.width - 1, button.height - 1, 6, 6);
				return;
			}

			GradientRenderer.drawGradientCached(Display.graphics, frameRegionColor, frameInnerColor, 1, 1, button.width - 2, button.height - 2, false);
		} else if(button.normalColor >>> 24 != 0) {
			Display.graphics.setColor(button.normalColor);
			Display.graphics.fillRoundRect(0, 0, button.width - 1, button.height - 1, 6, 6);
		}

	}

	public static void drawButtonBorder(ListItem button) {
		if(button.border <= 0) {
			return;
		} else {
			// The outer outline uses the button's border color when its top byte is nonzero, else
			// a fixed color; the inner outline shows focus.
			if(button.borderColor >>> 24 != 0) {
				Display.graphics.setColor(button.borderColor);
			} else {
				Display.graphics.setColor(0x1D4088);
			}

			Display.graphics.drawRoundRect(0, 0, button.width - 1, button.height - 1, 6, 6);
			if(button.focused) {
				Display.graphics.setColor(accentColor);
			} else {
				Display.graphics.setColor(grayColor);
			}

			Display.graphics.drawRoundRect(1, 1, button.width - 3, button.height - 3, 6, 6);
		}
	}

	public static void drawCheckMark(ListItem button) {
		if((button.mode == ListItem.CHECK || button.mode == ListItem.RADIO) && button.toggled && button.image != null) {
			// Centers the frame horizontally: a content width of 20 and a frame width of 12 give x
			// 4.
			button.image.drawFrame(Display.graphics, 2, 1, button.contentSize.x - button.image.frameWidth >> 1, 0, 20);
		}

	}

	public static void drawSelectionRect(TextInput input) {
		if(input.focused) {
			Display.graphics.setColor(accentColor);
		} else {
			Display.graphics.setColor(grayColor);
		}

		// A nonzero offsetX moves the left edge and shrinks the width by the same amount, so the
		// right edge stays put: width 100 with offset 10 still ends at x 99.
		if(input.offsetX == 0) {
			Display.graphics.drawRoundRect(0, 0, input.width - 1, input.height - 1, cornerRadius, cornerRadius);
		} else {
			Display.graphics.drawRoundRect(0 + input.offsetX, 0, input.width - 1 - input.offsetX, input.height - 1, cornerRadius, cornerRadius);
		}
	}

	public static void drawListItemBackground(TextListItem listItem) {
		// Rows that are neither pressed nor focused get no fill here.
		if(listItem.pressed) {
			GradientRenderer.drawGradientCached(Display.graphics, amberColor, orangeColor, 0, 0, listItem.width - 1, listItem.height - 1, false);
		} else {
			if(listItem.focused) {
				GradientRenderer.drawGradientCached(Display.graphics, frameRegionColor, frameInnerColor, 0, 0, listItem.width - 1, listItem.height - 1, false);
			}

		}
	}

	public static void drawSeparator(TextListItem listItem) {
		Display.graphics.setColor(0x555555);
		// Every row gets a one-pixel top line; focus adds a rounded outline around the whole row.
		Display.graphics.drawLine(0, 0, listItem.width - 1, 0);
		if(listItem.focused) {
			Display.graphics.setColor(accentColor);
			Display.graphics.drawRoundRect(0, 0, listItem.width - 1, listItem.height - 1, cornerRadius, cornerRadius);
		}
	}

	public static void drawPanelBorder(SelectableListScreen panel) {
		if(themeMode == 0) {
			Display.graphics.setColor(accentColor);
			Display.graphics.drawRoundRect(1, 1, panel.width - 3, panel.height - 3, 4, 4);
			Display.graphics.setColor(0x15181F);
			Display.graphics.drawRoundRect(2, 2, panel.width - 5, panel.height - 5, 3, 3);
			// Theme 0 leaves accentColor as the current color when it returns.
			Display.graphics.setColor(accentColor);
		} else {
			// Theme 1 draws three nested outlines instead of two.
			Display.graphics.setColor(0x213E67);
			Display.graphics.drawRoundRect(0, 0, panel.width - 1, panel.height - 1, 6, 6);
			Display.graphics.setColor(0x5A7BAC);
			Display.graphics.drawRoundRect(1, 1, panel.width - 3, panel.height - 3, 4, 4);
			Display.graphics.setColor(0x15181F);
			Display.graphics.drawRoundRect(2, 2, panel.width - 5, panel.height - 5, 3, 3);
		}
	}

	public static void drawPanelFill(SelectableListScreen panel) {
		Display.graphics.setColor(fillColor);
		Display.graphics.fillRoundRect(0, 0, panel.width - 1, panel.height - 1, 6, 6);
	}

	public static void drawScrollbar(Widget widget) {
		// Draws only while the scroll position differs from lastScrollY or a drag is in progress.
		if(widget.scrollY != widget.lastScrollY || widget.dragging) {
			// Shrinks the clip by the border on every side so the thumb stays inside it; the final
			// setClip grows it back by the same amounts.
			Display.graphics.setClip(Display.graphics.getClipX() + widget.border, Display.graphics.getClipY() + widget.border, Display.graphics.getClipWidth() - (widget.border << 1), Display.graphics.getClipHeight() - (widget.border << 1));
			Display.graphics.setColor(0xBFBEAC7);
			Display.graphics.fillRoundRect(widget.width - 4 - widget.border, widget.scrollbarY, 4, widget.scrollbarHeight, 4, 4);
			Display.graphics.setColor(0xDE8223);
			// The inner bar is inset 1 px on each side and 2 px at each end of the 4 px thumb.
			Display.graphics.fillRect(widget.width - 3 - widget.border, widget.scrollbarY + 2, 2, widget.scrollbarHeight - 4);
			Display.graphics.setClip(Display.graphics.getClipX() - widget.border, Display.graphics.getClipY() - widget.border, Display.graphics.getClipWidth() + (widget.border << 1), Display.graphics.getClipHeight() + (widget.border << 1));
		}
	}
}
