/*
 * Paints a list row for an Item in one of several layouts chosen by the public style byte, and
 * advances its animations each update. Style 5 draws a two-player card from a FarmItem. The other
 * styles share a left image column whose width is static across all rows, then add a caption, a
 * progress bar (1), a filling vertical meter (2), a three-second countdown (3) or a counter box
 * (4). update drives the state: a style 2 meter counts up to 100 and turns into style 3, and three
 * seconds later the row removes itself and starts a floating message. onShow and onHide add and
 * remove a text child built from the item's description.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ProgressItem extends TextListItem
{
	/**
	 * Drawn only while frameCount is positive; both are set through setAnimation.
	 */
	private Sprite2 animation;
	private int frameIndex;
	private int frameCount;
	private long lastFrameTime;
	public byte style;
	/**
	 * Built once and reused by every row, so its size comes from the first row that builds it.
	 */
	private static Image gradientImage;
	private static int imageColumnWidth;
	/**
	 * Recorded when a style 2 row switches to style 3; the countdown and the removal after 3000 ms
	 * are measured from it.
	 */
	private long startTime;
	private ImageTextItem textView;
	
	public ProgressItem(Item itemData, int type, int index, int width, int height)
	{
		super(itemData, 0, 0, width, height);
		// Every new row resets the shared column width to 43, discarding any growth caused by
		// earlier rows.
		imageColumnWidth = 43;
	}
	
	public final void setAnimation(Sprite2 animation, int count)
	{
		this.animation = animation;
		this.frameCount = count;
	}
	
	public final void paintBackground()
	{
		if(focused)
		{
			Display.graphics.setColor(0xff316ac5);
			Display.graphics.fillRect(0, 0, width, height);
		}
	}
	
	public final void paintBorder()
	{
		Display.graphics.setColor(0xd0cebf);
		Display.graphics.drawLine(0, 0, width, 0);
		Display.graphics.setColor(0xe3e0d0);
		Display.graphics.drawLine(0, 1, width, 1);
	}
	
	public final void onShow()
	{
		super.onShow();
		// Clears children first, so showing the row again does not stack a second text child.
		removeAllChildren();
		
		String infoText = data.getDescription();
		if(infoText == null)
		{
			return;
		}
		
		textView = new ImageTextItem(infoText, boldFont);
		int textOffsetX = imageColumnWidth;
		// Style 5 centers the text on the screen, e.g. screen 240 and text 100 give offset 70;
		// text as wide as the screen or wider starts at 0.
		if(style == 5)
		{
			int textWidth = boldFont.measureWidth(infoText);
			if(Display.width > textWidth)
			{
				textOffsetX = (Display.width - textWidth) >> 1;
			}
			else
			{
				textOffsetX = 0;
			}
		}
		textView.setBounds(textOffsetX, height - boldFont.getGlyphHeight() - padding - 8, width - (UiPainter.edgeMargin << 1) - imageColumnWidth, boldFont.getGlyphHeight() + (UiPainter.edgeMargin << 1));
		addChild(textView, false);
		textView.startScrollTimer(1000L);
	}
	
	public final void onHide()
	{
		super.onHide();
		// Drops the text child so the next onShow builds a fresh one from the current description.
		removeChild(textView);
		textView = null;
	}
	
	public final void paintContent()
	{
		if(style == 5)
		{
			// Player 0 is drawn at the top left with its name at the bottom left, and player 1 at
			// the bottom right with its name at the top right. A missing players array or entry
			// skips that side.
			FarmItem farmItem = (FarmItem)data;
			
			Image leftImage = (farmItem.players != null && farmItem.players[0] != null) ? farmItem.players[0].getImage(false) : null;
			Image rightImage = (farmItem.players != null && farmItem.players[1] != null) ? farmItem.players[1].getImage(true) : null;
			String farmTitle = farmItem.getStakeText() + " th" + (char)243 + "c";
			
			if(leftImage != null)
			{
				Display.graphics.drawImage(leftImage, UiPainter.edgeMargin, UiPainter.edgeMargin, 0);
				// The friend badge sits right of the left picture and left of the right picture.
				if(farmItem.isFriend(true))
				{
					Image badgeImage = AppContext.overlays[0];
					Display.graphics.drawImage(badgeImage, UiPainter.edgeMargin + leftImage.getWidth(), UiPainter.edgeMargin, 0);
				}
			}
			
			if(rightImage != null)
			{
				int rightX = (width - UiPainter.edgeMargin - rightImage.getWidth());
				int rightY = height - UiPainter.edgeMargin - rightImage.getHeight();
				Display.graphics.drawImage(rightImage, rightX, rightY, 0);
				
				if(farmItem.isFriend(false))
				{
					Display.graphics.drawImage(AppContext.overlays[0], rightX - AppContext.overlays[0].getWidth(), rightY, 0);
				}
			}
			
			SmileyFont font;
			if(focused)
			{
				font = AppContext.highlightFont;
			}
			else
			{
				font = AppContext.textFont;
			}
			
			int titleWidth = font.measureWidth(farmTitle);
			// The title box is at least 80 px wide.
			int boxWidth = (titleWidth > 80) ? titleWidth : 80;
			
			// set when the left image and the title box do not fit side by side
			int overflow;
			if(leftImage != null)
			{
				// For example, screen 176 and margin 4 leave 168; a 100 px picture plus an 80 px
				// box need 180, so overflow is 1 and framed buttons are drawn behind the page
				// label and the title.
				overflow = (leftImage.getWidth() + boxWidth > (Display.width - (UiPainter.edgeMargin << 1))) ? 1 : 0;
			}
			else
			{
				overflow = 0;
			}
			
			// Places the page label above the vertical middle: half the height, minus 2, one glyph
			// height and two margins.
			int pageY = (height >> 1) - 2 - font.getGlyphHeight() - (UiPainter.edgeMargin << 1);
			// Ids count from 0, so id 0 shows "P.1".
			String pageLabel = "P." + (farmItem.id + 1);
			int pageLabelWidth = font.measureWidth(pageLabel);
			int pageWidth = AppContext.badgeImage.getWidth() + pageLabelWidth;
			
			// The badge and label are centered together on the screen.
			int pageX = Display.centerX - (pageWidth >> 1);
			if(overflow != 0)
			{
				Draw.drawButton(pageX - 3, pageY - 2, pageWidth + 6, AppContext.badgeImage.getHeight(), 255, 0xc3c3c3, 0xffffff);
			}
			
			Display.graphics.drawImage(AppContext.badgeImage, pageX - 2, pageY - 2, 0);
			font.drawText(Display.graphics, pageLabel, pageX + AppContext.badgeImage.getWidth(), pageY, 0);
			int glyphHeight = font.getGlyphHeight();
			int titleY = pageY + (glyphHeight + 4);
			
			if(overflow != 0)
			{
				int frameY = titleY;
				int frameWidth = boxWidth;
				int frameHeight = font.getGlyphHeight();
				Draw.drawButton(Display.centerX - (frameWidth >> 1), frameY, frameWidth + 2, frameHeight + 2, 255, 0xc3c3c3, 0xffffff);
			}
			
			int titleX = Display.centerX;
			font.drawText(Display.graphics, farmTitle, titleX, titleY, Graphics.HCENTER | Graphics.TOP);
			String leftTitle;
			if((farmItem.players != null) && (farmItem.players[0] != null))
			{
				leftTitle = farmItem.players[0].getName();
			}
			else
			{
				leftTitle = null;
			}
			
			if(leftTitle != null)
			{
				font.drawText(Display.graphics, leftTitle, UiPainter.edgeMargin, height - font.getGlyphHeight() - UiPainter.edgeMargin, 0);
			}
			
			String rightTitle;
			if(farmItem.players != null && farmItem.players[1] != null)
			{
				rightTitle = farmItem.players[1].getName();
			}
			else
			{
				rightTitle = null;
			}
			
			if(rightTitle != null)
			{
				font.drawText(Display.graphics, rightTitle, Display.width - UiPainter.edgeMargin, UiPainter.edgeMargin, Graphics.RIGHT | Graphics.TOP);
			}
			
			return;
		}
		
		Item item = this.data;
		Image image = this.data.getImage();
		int textTop = this.padding;
		// The image is then centered within the column, so narrower images line up with wider
		// ones.
		int imageWidth = (image != null) ? image.getWidth() : 0;
		
		// the image column only grows, shared by all items
		if(imageWidth > imageColumnWidth)
		{
			imageColumnWidth = imageWidth;
		}
		else
		{
			imageWidth = imageColumnWidth;
		}
		
		if(textView != null)
		{
			// Keeps the scrolling text aligned with the column as the column grows.
			textView.targetX = imageColumnWidth;
		}
		
		// The clip is saved and restored around the inherited painting, because clipRect only
		// narrows the clip and would otherwise limit everything drawn after it.
		if(this.focused || pressed)
		{
			int clipX = Display.graphics.getClipX();
			int clipY = Display.graphics.getClipY();
			int clipWidth = Display.graphics.getClipWidth();
			int clipHeight = Display.graphics.getClipHeight();
			int infoTextHeight = AppContext.highlightFont.getGlyphHeight();
			Display.graphics.clipRect(imageColumnWidth, infoTextHeight, width - imageColumnWidth, height - infoTextHeight);
			super.paintContent();
			Display.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
		}
		
		// The animation frame is drawn before the image, so the image covers it.
		if(frameCount > 0)
		{
			animation.drawFrame(frameIndex, 0, 0, 0, Display.graphics);
		}
		
		if(image != null)
		{
			Display.graphics.drawImage(image, imageWidth >> 1, height >> 1, Graphics.VCENTER | Graphics.HCENTER);
		}
		
		// Focused names are clipped to the area right of the column; unfocused names are not.
		if(focused)
		{
			int clipX = Display.graphics.getClipX();
			int clipY = Display.graphics.getClipY();
			int clipWidth = Display.graphics.getClipWidth();
			int clipHeight = Display.graphics.getClipHeight();
			Display.graphics.clipRect(UiPainter.edgeMargin + imageColumnWidth, 0, width - imageColumnWidth, height);
			selectedFont.drawText(Display.graphics, item.getName(), UiPainter.edgeMargin + imageColumnWidth, textTop, Graphics.TOP | Graphics.LEFT);
			Display.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
		}
		else
		{
			normalFont.drawText(Display.graphics, item.getName(), UiPainter.edgeMargin + imageColumnWidth, textTop, Graphics.TOP | Graphics.LEFT);
		}
		
		switch(this.style)
		{
		case 0: {
			drawCaption(item, image, imageColumnWidth);
			
			String subtitle = item.getSubtitle();
			if(subtitle != null)
			{
				// Right-aligned at the top edge and shifted by scrollX.
				hintFont.drawText(Display.graphics, subtitle, scrollX + width - UiPainter.edgeMargin, 1, Graphics.RIGHT | Graphics.TOP);
			}
			break;
		}
		case 1: {
			IconItem entry = (IconItem)this.data;
			// value is the total and slot the progress; a non-positive total skips the bar, which
			// also avoids dividing by zero. With width 200 and margin 4 the full bar is 144 px, so
			// slot 3 of 4 fills 108 px.
			if(entry.value > 0)
			{
				int barX = UiPainter.edgeMargin + imageColumnWidth;
				int barY = (height >> 1) + UiPainter.edgeMargin;
				Display.graphics.setColor(0xe1e1e1);
				Draw.drawFilledBox(barX, barY, 64, 6, Display.graphics);
				if(entry.slot > 0)
				{
					Display.graphics.setColor(0xff7f00);
					Draw.drawFilledBox(barX, barY, entry.slot * (width - (UiPainter.edgeMargin << 2) - 40) / entry.value, 6, Display.graphics);
				}
				Display.graphics.setColor(0xc3c3c3);
				Draw.drawRoundBox(barX, barY, width - 40 - (UiPainter.edgeMargin << 2), 6, Display.graphics);
			}
			break;
		}
		case 2: {
			drawCaption(item, image, imageColumnWidth);
			// The gradient is built on the first call only and then drawn at y = 2.
			buildGradient(this, imageColumnWidth);
			Display.graphics.drawImage(gradientImage, 0, 2, 0);
			
			BlankItem blankItem = (BlankItem)item;
			Display.graphics.setColor(0xe1e1e1);
			// A 4 px meter just left of the column's right edge.
			int posX = imageColumnWidth - 4 - UiPainter.edgeMargin;
			int posY = UiPainter.edgeMargin;
			int rectHeight = height - (UiPainter.edgeMargin << 1);
			Draw.drawFilledBox(posX, posY, 4, rectHeight, Display.graphics);
			
			if(blankItem.index > 0)
			{
				// makes the top of the bar flicker
				int flasherOffset = -1;
				if(((Display.frameCounter >> 1) % 8) > 4)
				{
					flasherOffset = -2;
				}
				
				Display.graphics.setColor(0xff7f00);
				// The meter fills in proportion to index out of 100, e.g. height 50, margin 4 and
				// index 50 give 21, minus 1 or 2 for the flicker.
				int barHeight = blankItem.index * (height - (UiPainter.edgeMargin << 1)) / 100 + flasherOffset;
				Draw.drawFilledBox(posX, height - UiPainter.edgeMargin - barHeight, 4, barHeight, Display.graphics);
				
				if(barHeight < height - (UiPainter.edgeMargin << 1) - UiPainter.edgeMargin)
				{
					Display.graphics.fillRect(posX, height - UiPainter.edgeMargin - barHeight, 4, barHeight >> 1);
				}
			}
			
			Display.graphics.setColor(0xc3c3c3);
			Draw.drawRoundBox(posX, UiPainter.edgeMargin, 4, height - (UiPainter.edgeMargin << 1), Display.graphics);
			break;
		}
		case 3: {
			drawCaption(item, image, imageColumnWidth);
			
			// The spinner is centered in the column while the countdown runs.
			AppContext.spinner.drawFrame(Display.graphics, ((Display.frameCounter >> 1) % 6), (imageColumnWidth >> 1), (height >> 1), 0, Graphics.HCENTER | Graphics.VCENTER);
			
			// Shows 3 minus the whole seconds elapsed, e.g. 1.4 s elapsed gives "2". Because shift
			// binds looser than minus, the y below is (height - glyph height) >> 1, which centers
			// the text vertically.
			String countdown = (3L - ((System.currentTimeMillis() - this.startTime) / 1000L)) + "";
			AppContext.textFont.drawText(Display.graphics, countdown, (imageColumnWidth >> 1), height - AppContext.textFont.getGlyphHeight() >> 1, Graphics.TOP | Graphics.HCENTER);
			break;
		}
		case 4: {
			drawCaption(item, image, imageColumnWidth);
			
			String counterText = "0";
			// The box is the text width plus two margins, right-aligned inside the row.
			int counterWidth = AppContext.textFont.measureWidth(counterText);
			counterWidth += UiPainter.edgeMargin << 1;
			Display.graphics.setColor(0xff316ac5);
			Draw.drawFilledBox(width - counterWidth - (UiPainter.edgeMargin << 1), UiPainter.edgeMargin, counterWidth, AppContext.textFont.getGlyphHeight(), Display.graphics);
			Display.graphics.setColor(0xffffff);
			Draw.drawRoundBox(width - counterWidth - (UiPainter.edgeMargin << 1) + 1, UiPainter.edgeMargin + 1, counterWidth - 2, AppContext.textFont.getGlyphHeight() - 2, Display.graphics);
			Display.graphics.setColor(0xc3c3c3);
			Draw.drawRoundBox(width - counterWidth - (UiPainter.edgeMargin << 1), UiPainter.edgeMargin, counterWidth, AppContext.textFont.getGlyphHeight(), Display.graphics);
			AppContext.textFont.drawText(Display.graphics, counterText, width - UiPainter.edgeMargin - counterWidth, UiPainter.edgeMargin, 0);
			break;
		}
		}
		
		Image badge;
		// Any overlay sits at the bottom right, shifted by scrollX like the subtitle.
		if((badge = item.getOverlay()) != null)
		{
			Display.graphics.drawImage(badge, scrollX + width - UiPainter.edgeMargin, height - UiPainter.edgeMargin, Graphics.BOTTOM | Graphics.RIGHT);
		}
	}
	
	/**
	 * Fills every pixel with one color taken from the panel image, at a size of column width - 1
	 * by row height - 1. Because of the null check, later rows of a different size reuse the first
	 * size.
	 */
	private static void buildGradient(ProgressItem progressItem, int imageWidth)
	{
		if(gradientImage == null)
		{
			int gradientWidth = imageWidth - 1;
			int gradientHeight = progressItem.height - 1;
			
			int gradientPixelCount = gradientWidth * gradientHeight;
			int[] gradientPixels = new int[gradientPixelCount];
			int panelWidth = AppContext.images.framePanel.getWidth();
			int[] panelPixels = new int[panelWidth * 3];
			// middle pixel of the third row of the panel
			int gradientY = panelWidth << 1;
			// For example, a 20 px wide panel gives index 40 + 10 = 50 in the three sampled rows.
			gradientY += panelWidth >> 1;
			AppContext.images.framePanel.getRGB(panelPixels, 0, AppContext.images.framePanel.getWidth(), 0, 0, AppContext.images.framePanel.getWidth(), 3);
			int index;
			for(index = 0; index < gradientPixels.length; ++index)
			{
				gradientPixels[index] = panelPixels[gradientY];
			}
			
			gradientImage = Image.createRGBImage(gradientPixels, gradientWidth, gradientHeight, true);
		}
	}
	
	/**
	 * The clip starts after the column only when the row has an image, but the text always starts
	 * after the column. Focused rows skip the caption here.
	 */
	private void drawCaption(Item item, Image image, int columnWidth)
	{
		String caption;
		if((caption = item.getDescription()) != null)
		{
			int clipX = Display.graphics.getClipX();
			int clipY = Display.graphics.getClipY();
			int clipWidth = Display.graphics.getClipWidth();
			int clipHeight = Display.graphics.getClipHeight();
			Display.graphics.clipRect(UiPainter.edgeMargin + (image != null ? columnWidth : 0), height - boldFont.getGlyphHeight() - padding - 10, width - 20 - UiPainter.edgeMargin - columnWidth, height);
			
			if(!this.focused)
			{
				textFont.drawText(Display.graphics, caption, UiPainter.edgeMargin + columnWidth, height - boldFont.getGlyphHeight() - padding - 10, Graphics.LEFT | Graphics.TOP);
			}
			
			Display.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
		}
	}
	
	public void update()
	{
		super.update();
		long currentTime = System.currentTimeMillis();
		
		// Advances at most one frame per 100 ms and wraps to 0 after the last frame.
		if((frameCount > 0) && (currentTime - lastFrameTime > 100L))
		{
			lastFrameTime = currentTime;
			++frameIndex;
			if(frameIndex >= frameCount)
			{
				frameIndex = 0;
			}
		}
		
		if(style == 3)
		{
			// After 3000 ms in style 3, the row removes itself from its parent, sets the parent's
			// layout mode to 1, and starts a floating message at the screen center through the
			// tickers list.
			if(currentTime - startTime > 3000L)
			{
				parent.removeChild(this);
				parent.setLayoutMode(1);
				ChatMessage2 message = new ChatMessage2(Display.centerX, Display.centerY, "+1 " + null, null, null);
				message.start();
				UiScreen.tickers.addElement(message);
			}
		}
		else if(style == 2)
		{
			BlankItem blankItem = (BlankItem)data;
			// index rises by one per update; at 100 the row switches to the countdown, starts its
			// timer and drops the item's icon. The increment still runs on that update, so index
			// ends at 101.
			if(blankItem.index >= 100)
			{
				style = 3;
				startTime = currentTime;
				blankItem.icon = null;
			}
			
			++blankItem.index;
		}
	}
}
