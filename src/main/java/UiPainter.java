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
	private static int titleBarX = 0x3079ED;
	private static int titleBarY = 0x4787ED;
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
	public static int cornerRadius = 6;
	public static byte themeMode;

	public static void applyCompactTheme(byte mode) {
		themeMode = 1;
		accentColor = 0x11B3FF;
		blackColor = 0xffffff;
		highlightColor = 0x88A4BB;
		whiteColor = 0;
		fillColor = 0x222830;
	}

	public static void drawTitleBar(String title) {
		MainCanvas.graphics.translate(-MainCanvas.graphics.getTranslateX(), -MainCanvas.graphics.getTranslateY());
		MainCanvas.graphics.setClip(0, 0, MainCanvas.width, titleBarHeight);
		GradientPainter.drawGradientCached(MainCanvas.graphics, titleBarX, titleBarY, 0, 0, MainCanvas.width, titleBarHeight, false);
		MainCanvas.graphics.setColor(grayColor);
		MainCanvas.graphics.drawLine(0, titleBarHeight - 1, MainCanvas.width, titleBarHeight - 1);
		UiResources.defaultFont.drawText(MainCanvas.graphics, title, MainCanvas.centerX, titleBarHeight - UiResources.defaultFont.getGlyphHeight() >> 1, 17);
	}

	public static void drawItemCell(UiScreen screen) {
		MainCanvas.graphics.translate(-MainCanvas.graphics.getTranslateX(), -MainCanvas.graphics.getTranslateY());
		MainCanvas.graphics.setClip(0, 0, MainCanvas.width, MainCanvas.height);
		if(UiScreen.cachedBackground != null && !screen.dirty) {
			MainCanvas.graphics.drawImage(UiScreen.cachedBackground, 0, MainCanvas.height - iconSize + 1, 20);
		}

		if(screen.menu != null) {
			drawLabelIcons(screen.font, null, screen.menu.centerCommand, screen.menu.rightCommand);
		} else if(UiScreen.activeSheet != null) {
			Widget content;
			if((content = UiScreen.activeSheet.contentWidget(true)) == null) {
				drawLabelIcons(screen.font, ((AlertDialog)UiScreen.activeSheet).leftCommand, UiScreen.activeSheet.centerCommand, UiScreen.activeSheet.rightCommand);
			} else {
				drawLabelIcons(screen.font, content.leftCommand(), content.centerCommand(), content.rightCommand());
			}
		} else if(screen.focusedWidget() != null) {
			Widget focus;
			Command2 left = (focus = screen.rootFocus(true)).leftCommand();
			Command2 center = focus.centerCommand();
			Command2 right = focus.rightCommand();
			drawLabelIcons(screen.font, screen.menu == null && left == null ? screen.leftCommand : left, screen.menu == null && center == null ? screen.rightCommand : center, screen.menu == null && right == null ? screen.centerCommand : right);
		} else {
			drawLabelIcons(screen.font, screen.leftCommand, screen.rightCommand, screen.centerCommand);
		}
	}

	private static void drawLabelIcons(SmileyFont font, Command2 left, Command2 center, Command2 right) {
		if(left != null) {
			if(left.icon != null) {
				MainCanvas.graphics.drawImage(left.icon, edgeMargin, MainCanvas.height - iconSize + (edgeMargin >> 1), 6);
			} else {
				font.drawText(MainCanvas.graphics, left.label, edgeMargin, (iconSize - UiResources.defaultFont.getGlyphHeight() >> 1) + MainCanvas.height - iconSize, 20);
			}
		}

		if(center != null) {
			if(center.icon != null) {
				MainCanvas.graphics.drawImage(center.icon, MainCanvas.centerX, MainCanvas.height - iconSize + (edgeMargin >> 1), 3);
			} else {
				font.drawText(MainCanvas.graphics, center.label, MainCanvas.centerX, (iconSize - UiResources.defaultFont.getGlyphHeight() >> 1) + MainCanvas.height - iconSize, 17);
			}
		}

		if(right != null) {
			if(right.icon != null) {
				MainCanvas.graphics.drawImage(right.icon, MainCanvas.width - edgeMargin, MainCanvas.height - iconSize + (edgeMargin >> 1), 24);
			} else {
				font.drawText(MainCanvas.graphics, right.label, MainCanvas.width - edgeMargin, (iconSize - UiResources.defaultFont.getGlyphHeight() >> 1) + MainCanvas.height - iconSize, 24);
			}
		}

	}

	public static void drawRoundedFrame(int x, int y, int width, int height) {
		MainCanvas.graphics.translate(x, y);
		MainCanvas.graphics.setColor(0x2E4B59);
		MainCanvas.graphics.drawRoundRect(0, 0, width - 1, height - 1, 12, 12);
		MainCanvas.graphics.setColor(0xffffff);
		MainCanvas.graphics.drawRoundRect(1, 1, width - 3, height - 3, 9, 9);
		MainCanvas.graphics.drawRegion(UiResources.cornerImage, 0, 0, 5, 5, 0, 0, 0, 0);
		MainCanvas.graphics.drawRegion(UiResources.cornerImage, 5, 0, 5, 5, 0, width - 5, 0, 0);
		MainCanvas.graphics.drawRegion(UiResources.cornerImage, 0, 5, 5, 5, 0, 0, height - 5, 0);
		MainCanvas.graphics.drawRegion(UiResources.cornerImage, 5, 5, 5, 5, 0, width - 5, height - 5, 0);
		MainCanvas.graphics.translate(-x, -y);
	}

	public static void drawCanvasBackground(AlertDialog dialog) {
		if(themeMode == 0) {
			MainCanvas.graphics.setColor(darkShadowColor);
			MainCanvas.graphics.fillRect(3, 3, dialog.width - 6, dialog.height - 6);
		} else {
			MainCanvas.graphics.setColor(0x4B779A);
			MainCanvas.graphics.fillRect(2, 2, dialog.width - 4, dialog.height - 4);
		}
	}

	public static void drawButtonBackground(ListItem button) {
		if(button.isPressed()) {
			if(button.activeColor >>> 24 != 0) {
				MainCanvas.graphics.setColor(button.activeColor);
				MainCanvas.graphics.fillRoundRect(0, 0, button.width - 1, button.height - 1, 6, 6);
				return;
			}

			GradientPainter.drawGradientCached(MainCanvas.graphics, amberColor, orangeColor, 1, 1, button.width - 2, button.height - 2, false);
		} else if(button.selected && button.state == 0) {
			if(button.activeColor >>> 24 != 0) {
				MainCanvas.graphics.setColor(button.activeColor);
				MainCanvas.graphics.fillRoundRect(0, 0, button.width - 1, button.height - 1, 6, 6);
				return;
			}

			GradientPainter.drawGradientCached(MainCanvas.graphics, frameRegionColor, frameInnerColor, 1, 1, button.width - 2, button.height - 2, false);
		} else if(button.idleColor >>> 24 != 0) {
			MainCanvas.graphics.setColor(button.idleColor);
			MainCanvas.graphics.fillRoundRect(0, 0, button.width - 1, button.height - 1, 6, 6);
		}

	}

	public static void drawButtonBorder(ListItem button) {
		if(button.borderWidth <= 0) {
			return;
		} else {
			if(button.borderOverride >>> 24 != 0) {
				MainCanvas.graphics.setColor(button.borderOverride);
			} else {
				MainCanvas.graphics.setColor(0x1D4088);
			}

			MainCanvas.graphics.drawRoundRect(0, 0, button.width - 1, button.height - 1, 6, 6);
			if(button.selected) {
				MainCanvas.graphics.setColor(accentColor);
			} else {
				MainCanvas.graphics.setColor(grayColor);
			}

			MainCanvas.graphics.drawRoundRect(1, 1, button.width - 3, button.height - 3, 6, 6);
		}
	}

	public static void drawHint(ListItem button) {
		if((button.state == 1 || button.state == 2) && button.hintVisible && button.hint != null) {
			button.hint.draw(MainCanvas.graphics, 2, 1, button.bounds.width - button.hint.width >> 1, 0, 20);
		}

	}

	public static void drawSelectionRect(TextInput input) {
		if(input.selected) {
			MainCanvas.graphics.setColor(accentColor);
		} else {
			MainCanvas.graphics.setColor(grayColor);
		}

		if(input.offsetX == 0) {
			MainCanvas.graphics.drawRoundRect(0, 0, input.width - 1, input.height - 1, cornerRadius, cornerRadius);
		} else {
			MainCanvas.graphics.drawRoundRect(0 + input.offsetX, 0, input.width - 1 - input.offsetX, input.height - 1, cornerRadius, cornerRadius);
		}
	}

	public static void drawListItemBackground(TextListItem listItem) {
		if(listItem.isPressed()) {
			GradientPainter.drawGradientCached(MainCanvas.graphics, amberColor, orangeColor, 0, 0, listItem.width - 1, listItem.height - 1, false);
		} else {
			if(listItem.selected) {
				GradientPainter.drawGradientCached(MainCanvas.graphics, frameRegionColor, frameInnerColor, 0, 0, listItem.width - 1, listItem.height - 1, false);
			}

		}
	}

	public static void drawSeparator(TextListItem listItem) {
		MainCanvas.graphics.setColor(0x555555);
		MainCanvas.graphics.drawLine(0, 0, listItem.width - 1, 0);
		if(listItem.selected) {
			MainCanvas.graphics.setColor(accentColor);
			MainCanvas.graphics.drawRoundRect(0, 0, listItem.width - 1, listItem.height - 1, cornerRadius, cornerRadius);
		}
	}

	public static void drawPanelBorder(SelectableListScreen panel) {
		if(themeMode == 0) {
			MainCanvas.graphics.setColor(accentColor);
			MainCanvas.graphics.drawRoundRect(1, 1, panel.width - 3, panel.height - 3, 4, 4);
			MainCanvas.graphics.setColor(0x15181F);
			MainCanvas.graphics.drawRoundRect(2, 2, panel.width - 5, panel.height - 5, 3, 3);
			MainCanvas.graphics.setColor(accentColor);
		} else {
			MainCanvas.graphics.setColor(0x213E67);
			MainCanvas.graphics.drawRoundRect(0, 0, panel.width - 1, panel.height - 1, 6, 6);
			MainCanvas.graphics.setColor(0x5A7BAC);
			MainCanvas.graphics.drawRoundRect(1, 1, panel.width - 3, panel.height - 3, 4, 4);
			MainCanvas.graphics.setColor(0x15181F);
			MainCanvas.graphics.drawRoundRect(2, 2, panel.width - 5, panel.height - 5, 3, 3);
		}
	}

	public static void drawPanelFill(SelectableListScreen panel) {
		MainCanvas.graphics.setColor(fillColor);
		MainCanvas.graphics.fillRoundRect(0, 0, panel.width - 1, panel.height - 1, 6, 6);
	}

	public static void drawScrollbar(Widget widget) {
		if(widget.scrollPosition != widget.lastScrollPosition || widget.forceRedraw) {
			MainCanvas.graphics.setClip(MainCanvas.graphics.getClipX() + widget.inset, MainCanvas.graphics.getClipY() + widget.inset, MainCanvas.graphics.getClipWidth() - (widget.inset << 1), MainCanvas.graphics.getClipHeight() - (widget.inset << 1));
			MainCanvas.graphics.setColor(0xBFBEAC7);
			MainCanvas.graphics.fillRoundRect(widget.width - 4 - widget.inset, widget.scrollbarY, 4, widget.scrollbarHeight, 4, 4);
			MainCanvas.graphics.setColor(0xDE8223);
			MainCanvas.graphics.fillRect(widget.width - 3 - widget.inset, widget.scrollbarY + 2, 2, widget.scrollbarHeight - 4);
			MainCanvas.graphics.setClip(MainCanvas.graphics.getClipX() - widget.inset, MainCanvas.graphics.getClipY() - widget.inset, MainCanvas.graphics.getClipWidth() + (widget.inset << 1), MainCanvas.graphics.getClipHeight() + (widget.inset << 1));
		}
	}
}
