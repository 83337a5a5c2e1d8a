/*
 * Renders one list row for an Item: an optional icon in a left column, the name, wrapped tooltip
 * lines, a bottom description line, a right-aligned subtitle and a bottom-right overlay image. The
 * constructor sizes the row from the number of wrapped tooltip lines, and paintContent steps
 * through those lines by the same amount, so the text fits the row. While the row is shown, the
 * description is also placed in a scrolling child item that onShow builds and onHide removes. In
 * mode 1 the row carries a command whose handler flips a toggled flag.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextListItem extends Container implements EventHandler {
	private int titlePadding = 43;
	public Item data;
	/**
	 * Field initializers run before the constructor body, so normalFont is already set when the
	 * constructor copies it into selectedFont and hintFont.
	 */
	public SmileyFont normalFont = AppContext.defaultFont;
	public SmileyFont selectedFont;
	public SmileyFont textFont;
	public SmileyFont boldFont;
	public SmileyFont hintFont;
	private String[] wrappedLines;
	private byte mode;
	private boolean toggled;

	public TextListItem(Item item, int x, int y, int width, int height) {
		super(x, y, width, height);
		this.selectedFont = this.normalFont;
		this.textFont = AppContext.disabledFont;
		this.boldFont = this.textFont;
		this.hintFont = this.normalFont;
		this.mode = 0;
		this.toggled = false;
		this.data = item;
		this.border = 1;
		String hint;
		if((hint = item.getTooltip()) != null && !"".equals(hint)) {
			// The wrap width leaves room for the 43 px icon column and the padding. Each wrapped
			// line adds the glyph height plus 2, so three lines of a 10 px font grow the row by
			// 36.
			this.wrappedLines = this.textFont.wrapText(hint, width - this.titlePadding - this.padding);
			if(this.wrappedLines != null) {
				for(int line = 0; line < this.wrappedLines.length; ++line) {
					height += this.textFont.getGlyphHeight() + 2;
				}
			}
		}

		this.setBounds(x, y, width, height);
	}

	public final void setMode(byte mode) {
		this.mode = mode;
		if(mode == 1) {
			// The command routes to handleEvent on this row, which toggles only while mode stays
			// 1.
			this.command = new Command2(0, Captions.get(7), this);
		}

	}

	public void paintBackground() {
		UiPainter.drawListItemBackground(this);
	}

	public void paintContent() {
		Item entry = this.data;
		Image icon = entry.getImage();
		int textY = this.padding;
		int savedClipX;
		if(icon != null) {
			// Centers the icon in the left column: with edgeMargin 3 it sits at x 24 (3 + 43/2),
			// at mid-height.
			Display.graphics.drawImage(icon, UiPainter.edgeMargin + (this.titlePadding >> 1), this.height >> 1, Graphics.HCENTER | Graphics.VCENTER);
		}

		int line;
		int left;
		int savedClipY;
		int savedClipWidth;
		int savedClipHeight;
		// The focused name is clipped to the row width minus the icon column. The previous clip is
		// saved first and restored afterwards because later drawing uses the same Graphics.
		if(this.focused) {
			savedClipX = Display.graphics.getClipX();
			savedClipY = Display.graphics.getClipY();
			savedClipWidth = Display.graphics.getClipWidth();
			savedClipHeight = Display.graphics.getClipHeight();
			left = UiPainter.edgeMargin + (icon != null ? this.titlePadding : 0);
			Display.graphics.clipRect(left, 0, this.width - this.titlePadding, this.height);
			this.selectedFont.drawText(Display.graphics, entry.getName(), UiPainter.edgeMargin + (icon != null ? this.titlePadding : 0), textY, Graphics.LEFT | Graphics.TOP);
			Display.graphics.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
			textY += this.selectedFont.getGlyphHeight();
		} else {
			this.normalFont.drawText(Display.graphics, entry.getName(), UiPainter.edgeMargin + (icon != null ? this.titlePadding : 0), textY, Graphics.LEFT | Graphics.TOP);
			textY += this.normalFont.getGlyphHeight();
		}

		if(this.wrappedLines != null) {
			if(this.focused) {
				for(line = 0; line < this.wrappedLines.length; ++line) {
					this.boldFont.drawText(Display.graphics, this.wrappedLines[line], UiPainter.edgeMargin + (icon != null ? this.titlePadding : 0), textY, Graphics.LEFT | Graphics.TOP);
					// Steps by the glyph height plus 2, matching the height added in the
					// constructor.
					textY += this.boldFont.getGlyphHeight() + 2;
				}
			} else {
				for(line = 0; line < this.wrappedLines.length; ++line) {
					this.textFont.drawText(Display.graphics, this.wrappedLines[line], UiPainter.edgeMargin + (icon != null ? this.titlePadding : 0), textY, Graphics.LEFT | Graphics.TOP);
					textY += this.textFont.getGlyphHeight() + 2;
				}
			}
		}

		String description;
		if((description = entry.getDescription()) != null) {
			savedClipX = Display.graphics.getClipX();
			savedClipY = Display.graphics.getClipY();
			savedClipWidth = Display.graphics.getClipWidth();
			savedClipHeight = Display.graphics.getClipHeight();
			int subtitleY = this.height - this.boldFont.getGlyphHeight() - this.padding - 10;
			left = UiPainter.edgeMargin + (icon != null ? this.titlePadding : 0);
			Display.graphics.clipRect(left, subtitleY, this.width - 20 - UiPainter.edgeMargin - this.titlePadding, this.height);
			// Only unfocused rows get this static description; focused or pressed rows reach
			// super.paintContent below instead.
			if(!this.focused) {
				this.textFont.drawText(Display.graphics, description, UiPainter.edgeMargin + (icon != null ? this.titlePadding : 0), this.height - this.boldFont.getGlyphHeight() - this.padding - 10, Graphics.LEFT | Graphics.TOP);
			}

			Display.graphics.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
		}

		String subtitle;
		if((subtitle = entry.getSubtitle()) != null) {
			// Anchored at the top right and shifted by scrollX.
			this.hintFont.drawText(Display.graphics, subtitle, this.scrollX + this.width - UiPainter.edgeMargin, 1, Graphics.RIGHT | Graphics.TOP);
		}

		Image smallIcon;
		if((smallIcon = entry.getOverlay()) != null) {
			Display.graphics.drawImage(smallIcon, this.scrollX + this.width - UiPainter.edgeMargin, this.height - UiPainter.edgeMargin, Graphics.RIGHT | Graphics.BOTTOM);
		}

		if(this.focused || this.pressed) {
			super.paintContent();
		}

	}

	protected void paintBorder() {
		if(this.border > 0) {
			UiPainter.drawSeparator(this);
		}

	}

	public void onShow() {
		super.onShow();
		String description;
		// Without a description, any existing children are left in place.
		if((description = this.data.getDescription()) == null) {
			return;
		}

		ImageTextItem subtitleItem;
		(subtitleItem = new ImageTextItem(this.data.getDescription(), this.boldFont)).padding = 0;
		Image smallIcon = this.data.getOverlay();
		int extraHeight = 0;
		if(UiPainter.themeMode == 1) {
			extraHeight = UiPainter.edgeMargin << 1;
		}

		// Width example: a 240 px row with edgeMargin 3 and no overlay gives 240 - 6 - 40 = 194.
		// Theme mode 1 adds 2 * edgeMargin to the height.
		subtitleItem.setBounds(UiPainter.edgeMargin + (this.data.getImage() != null ? 40 : 0), this.height - this.boldFont.getGlyphHeight() - this.padding - 10, this.width - (UiPainter.edgeMargin << 1) - 40 - (smallIcon == null ? 0 : smallIcon.getWidth()), this.boldFont.getGlyphHeight() + extraHeight);

		subtitleItem.scrollOnShow = false;
		// Clearing first keeps repeated onShow calls from stacking duplicate subtitle items.
		this.removeAllChildren();
		this.addChild(subtitleItem, false);
		subtitleItem.startScrollTimer(1000L);
	}

	public void onHide() {
		super.onHide();
		this.removeAllChildren();
	}

	public final void handleEvent(Object event) {
		if(this.mode == 1) {
			this.toggled = !this.toggled;
		}

	}
}
