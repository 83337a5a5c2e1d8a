import javax.microedition.lcdui.Image;

public class TextListItem extends Container implements EventHandler {
	private int titlePadding = 43;
	public Item item;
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
		this.textFont = AppContext.altFont;
		this.boldFont = this.textFont;
		this.hintFont = this.normalFont;
		this.mode = 0;
		this.toggled = false;
		this.item = item;
		this.separatorCount = 1;
		String hint;
		if((hint = (item = this.item).getHint()) != null && !"".equals(hint)) {
			this.wrappedLines = this.textFont.wrapText(hint, width - this.titlePadding - this.contentTop);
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
			this.actionCommand = new Command2(0, Captions.get(7), this);
		}

	}

	public void paintBackground() {
		UiPainter.drawListItemBackground(this);
	}

	public void paintContent() {
		Item entry;
		Image icon = (entry = this.item).getIcon();
		int textY = this.contentTop;
		int savedClipX;
		if(icon != null) {
			Display.graphics.drawImage(icon, UiPainter.edgeMargin + (this.titlePadding >> 1), this.height >> 1, 3);
		}

		int line;
		int left;
		int savedClipY;
		int savedClipWidth;
		int savedClipHeight;
		if(this.selected) {
			savedClipX = Display.graphics.getClipX();
			savedClipY = Display.graphics.getClipY();
			savedClipWidth = Display.graphics.getClipWidth();
			savedClipHeight = Display.graphics.getClipHeight();
			left = UiPainter.edgeMargin + (icon != null ? this.titlePadding : 0);
			Display.graphics.clipRect(left, 0, this.width - this.titlePadding, this.height);
			this.selectedFont.drawText(Display.graphics, entry.getTitle(), UiPainter.edgeMargin + (icon != null ? this.titlePadding : 0), textY, 20);
			Display.graphics.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
			textY += this.selectedFont.getGlyphHeight();
		} else {
			this.normalFont.drawText(Display.graphics, entry.getTitle(), UiPainter.edgeMargin + (icon != null ? this.titlePadding : 0), textY, 20);
			textY += this.normalFont.getGlyphHeight();
		}

		if(this.wrappedLines != null) {
			if(this.selected) {
				for(line = 0; line < this.wrappedLines.length; ++line) {
					this.boldFont.drawText(Display.graphics, this.wrappedLines[line], UiPainter.edgeMargin + (icon != null ? this.titlePadding : 0), textY, 20);
					textY += this.boldFont.getGlyphHeight() + 2;
				}
			} else {
				for(line = 0; line < this.wrappedLines.length; ++line) {
					this.textFont.drawText(Display.graphics, this.wrappedLines[line], UiPainter.edgeMargin + (icon != null ? this.titlePadding : 0), textY, 20);
					textY += this.textFont.getGlyphHeight() + 2;
				}
			}
		}

		String subtitle;
		if((subtitle = entry.getSubtitle()) != null) {
			savedClipX = Display.graphics.getClipX();
			savedClipY = Display.graphics.getClipY();
			savedClipWidth = Display.graphics.getClipWidth();
			savedClipHeight = Display.graphics.getClipHeight();
			int subtitleY = this.height - this.boldFont.getGlyphHeight() - this.contentTop - 10;
			left = UiPainter.edgeMargin + (icon != null ? this.titlePadding : 0);
			Display.graphics.clipRect(left, subtitleY, this.width - 20 - UiPainter.edgeMargin - this.titlePadding, this.height);
			if(!this.selected) {
				this.textFont.drawText(Display.graphics, subtitle, UiPainter.edgeMargin + (icon != null ? this.titlePadding : 0), this.height - this.boldFont.getGlyphHeight() - this.contentTop - 10, 20);
			}

			Display.graphics.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
		}

		String description;
		if((description = entry.getDescription()) != null) {
			this.hintFont.drawText(Display.graphics, description, this.rightOffset + this.width - UiPainter.edgeMargin, 1, 24);
		}

		Image smallIcon;
		if((smallIcon = entry.getSmallIcon()) != null) {
			Display.graphics.drawImage(smallIcon, this.rightOffset + this.width - UiPainter.edgeMargin, this.height - UiPainter.edgeMargin, 40);
		}

		if(this.selected || this.forcePaint) {
			super.paintContent();
		}

	}

	protected void drawBorder() {
		if(this.separatorCount > 0) {
			UiPainter.drawSeparator(this);
		}

	}

	public void layoutContent() {
		super.layoutContent();
		String subtitle;
		if((subtitle = this.item.getSubtitle()) == null) {
			return;
		}

		ImageTextItem subtitleItem;
		(subtitleItem = new ImageTextItem(this.item.getSubtitle(), this.boldFont)).contentTop = 0;
		Image smallIcon = this.item.getSmallIcon();
		int extraHeight = 0;
		if(UiPainter.themeMode == 1) {
			extraHeight = UiPainter.edgeMargin << 1;
		}

		if(this.wrappedLines == null) {
			subtitleItem.setBounds(UiPainter.edgeMargin + (this.item.getIcon() != null ? 40 : 0), this.height - this.boldFont.getGlyphHeight() - this.contentTop - 10, this.width - (UiPainter.edgeMargin << 1) - 40 - (smallIcon == null ? 0 : smallIcon.getWidth()), this.boldFont.getGlyphHeight() + extraHeight);
		} else {
			subtitleItem.setBounds(UiPainter.edgeMargin + (this.item.getIcon() != null ? 40 : 0), this.height - this.boldFont.getGlyphHeight() - this.contentTop - 10, this.width - (UiPainter.edgeMargin << 1) - 40 - (smallIcon == null ? 0 : smallIcon.getWidth()), this.boldFont.getGlyphHeight() + extraHeight);
		}

		subtitleItem.scrollEnabled = false;
		this.refreshLayout();
		this.addWidget(subtitleItem, false);
		subtitleItem.startScrollTimer(1000L);
	}

	public void refresh() {
		super.refresh();
		this.refreshLayout();
	}

	public final void handleEvent(Object event) {
		if(this.mode == 1) {
			this.toggled = !this.toggled;
		}

	}
}
