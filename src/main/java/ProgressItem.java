import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ProgressItem extends TextListItem
{
	private Sprite2 animation;
	private int frameIndex;
	private int frameCount;
	private long lastFrameTime;
	public byte mode2;
	private static Image gradientImage;
	private static int margin;
	private long startTime;
	private ImageTextItem textView;
	
	public ProgressItem(Item itemData, int type, int index, int width, int height)
	{
		super(itemData, 0, 0, width, height);
		margin = 43;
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
			GameCanvas.graphics.setColor(0xff316ac5);
			GameCanvas.graphics.fillRect(0, 0, width, height);
		}
	}
	
	public final void drawBorder()
	{
		GameCanvas.graphics.setColor(0xd0cebf);
		GameCanvas.graphics.drawLine(0, 0, width, 0);
		GameCanvas.graphics.setColor(0xe3e0d0);
		GameCanvas.graphics.drawLine(0, 1, width, 1);
	}
	
	public final void layoutContent()
	{
		super.layoutContent();
		clearBackground();
		
		String infoText = itemData.getInfoText();
		if(infoText == null)
		{
			return;
		}
		
		textView = new ImageTextItem(infoText, boldFont);
		int textOffsetX = margin;
		if(mode2 == 5)
		{
			int textWidth = boldFont.measureWidth(infoText);
			if(GameCanvas.width > textWidth)
			{
				textOffsetX = (GameCanvas.width - textWidth) >> 1;
			}
			else
			{
				textOffsetX = 0;
			}
		}
		textView.setBounds(textOffsetX, height - boldFont.getGlyphHeight() - offsetY - 8, width - (UiMetrics.edgeMargin << 1) - margin, boldFont.getGlyphHeight() + (UiMetrics.edgeMargin << 1));
		addView(textView, false);
		textView.startScrollTimer(1000L);
	}
	
	public final void refresh()
	{
		super.refresh();
		removeView(textView);
		textView = null;
	}
	
	public final void paintContent()
	{
		if(mode2 == 5)
		{
			FarmItem farmItem = (FarmItem)itemData;
			
			Image leftImage = (farmItem.slots != null && farmItem.slots[0] != null) ? farmItem.slots[0].getImage(false) : null;
			Image rightImage = (farmItem.slots != null && farmItem.slots[1] != null) ? farmItem.slots[1].getImage(true) : null;
			String farmTitle = farmItem.getLevel() + " th" + (char)243 + "c";
			
			if(leftImage != null)
			{
				GameCanvas.graphics.drawImage(leftImage, UiMetrics.edgeMargin, UiMetrics.edgeMargin, 0);
				if(farmItem.hasBadge(true))
				{
					Image badgeImage = Icons.overlays[0];
					GameCanvas.graphics.drawImage(badgeImage, UiMetrics.edgeMargin + leftImage.getWidth(), UiMetrics.edgeMargin, 0);
				}
			}
			
			if(rightImage != null)
			{
				int rightX = (width - UiMetrics.edgeMargin - rightImage.getWidth());
				int rightY = height - UiMetrics.edgeMargin - rightImage.getHeight();
				GameCanvas.graphics.drawImage(rightImage, rightX, rightY, 0);
				
				if(farmItem.hasBadge(false))
				{
					GameCanvas.graphics.drawImage(Icons.overlays[0], rightX - Icons.overlays[0].getWidth(), rightY, 0);
				}
			}
			
			FontFactory2 font;
			if(focused)
			{
				font = AppContext.highlightFont;
			}
			else
			{
				font = AppContext.regularFont;
			}
			
			int titleWidth = font.measureWidth(farmTitle);
			int boxWidth = (titleWidth > 80) ? titleWidth : 80;
			
			// set when the left image and the title box do not fit side by side
			int overflow;
			if(leftImage != null)
			{
				overflow = (leftImage.getWidth() + boxWidth > (GameCanvas.width - (UiMetrics.edgeMargin << 1))) ? 1 : 0;
			}
			else
			{
				overflow = 0;
			}
			
			int pageY = (height >> 1) - 2 - font.getGlyphHeight() - (UiMetrics.edgeMargin << 1);
			String pageLabel = "P." + (farmItem.index + 1);
			int pageLabelWidth = font.measureWidth(pageLabel);
			int pageWidth = Icons.badgeImage.getWidth() + pageLabelWidth;
			
			int pageX = GameCanvas.centerX - (pageWidth >> 1);
			if(overflow != 0)
			{
				DrawUtils.drawRoundedFrame(pageX - 3, pageY - 2, pageX + Icons.badgeImage.getWidth() + 3, Icons.badgeImage.getHeight(), 255, 0xc3c3c3, 0xffffff);
			}
			
			GameCanvas.graphics.drawImage(Icons.badgeImage, pageX - 2, pageY - 2, 0);
			font.drawText(GameCanvas.graphics, pageLabel, pageX + Icons.badgeImage.getWidth(), pageY, 0);
			int glyphHeight = font.getGlyphHeight();
			int titleY = pageY + (glyphHeight + 4);
			
			if(overflow != 0)
			{
				int frameY = titleY;
				int frameWidth = boxWidth;
				int frameHeight = font.getGlyphHeight();
				DrawUtils.drawRoundedFrame(GameCanvas.centerX - (frameWidth >> 1), frameY, frameWidth + 2, frameHeight + 2, 255, 0xc3c3c3, 0xffffff);
			}
			
			int titleX = GameCanvas.centerX;
			font.drawText(GameCanvas.graphics, farmTitle, titleX, titleY, 17);
			String leftTitle;
			if((farmItem.slots != null) && (farmItem.slots[0] != null))
			{
				leftTitle = farmItem.slots[0].getTitle();
			}
			else
			{
				leftTitle = null;
			}
			
			if(leftTitle != null)
			{
				font.drawText(GameCanvas.graphics, leftTitle, UiMetrics.edgeMargin, height - font.getGlyphHeight() - UiMetrics.edgeMargin, 0);
			}
			
			String rightTitle;
			if(farmItem.slots != null && farmItem.slots[1] != null)
			{
				rightTitle = farmItem.slots[1].getTitle();
			}
			else
			{
				rightTitle = null;
			}
			
			if(rightTitle != null)
			{
				font.drawText(GameCanvas.graphics, rightTitle, GameCanvas.width - UiMetrics.edgeMargin, UiMetrics.edgeMargin, 24);
			}
			
			return;
		}
		
		Item item = this.itemData;
		Image image = this.itemData.getImage();
		int textTop = this.offsetY;
		int imageWidth = (image != null) ? image.getWidth() : 0;
		
		// the image column only grows, shared by all items
		if(imageWidth > margin)
		{
			margin = imageWidth;
		}
		else
		{
			imageWidth = margin;
		}
		
		if(textView != null)
		{
			((ImageTextItem)textView).wrapWidth = margin;
		}
		
		if(this.focused || showCommands)
		{
			int clipX = GameCanvas.graphics.getClipX();
			int clipY = GameCanvas.graphics.getClipY();
			int clipWidth = GameCanvas.graphics.getClipWidth();
			int clipHeight = GameCanvas.graphics.getClipHeight();
			int infoTextHeight = AppContext.highlightFont.getGlyphHeight();
			GameCanvas.graphics.clipRect(margin, infoTextHeight, width - margin, height - infoTextHeight);
			super.paintContent();
			GameCanvas.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
		}
		
		if(frameCount > 0)
		{
			animation.drawFrame(frameIndex, 0, 0, 0, GameCanvas.graphics);
		}
		
		if(image != null)
		{
			GameCanvas.graphics.drawImage(image, imageWidth >> 1, height >> 1, Graphics.VCENTER | Graphics.HCENTER);
		}
		
		if(focused)
		{
			int clipX = GameCanvas.graphics.getClipX();
			int clipY = GameCanvas.graphics.getClipY();
			int clipWidth = GameCanvas.graphics.getClipWidth();
			int clipHeight = GameCanvas.graphics.getClipHeight();
			GameCanvas.graphics.clipRect(UiMetrics.edgeMargin + margin, 0, width - margin, height);
			selectedFont.drawText(GameCanvas.graphics, item.getSubtitle(), UiMetrics.edgeMargin + margin, textTop, Graphics.TOP | Graphics.LEFT);
			GameCanvas.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
			selectedFont.getGlyphHeight();
		}
		else
		{
			normalFont.drawText(GameCanvas.graphics, item.getSubtitle(), UiMetrics.edgeMargin + margin, textTop, Graphics.TOP | Graphics.LEFT);
			normalFont.getGlyphHeight();
		}
		
		switch(this.mode2)
		{
		case 0: {
			drawCaption(item, image, margin);
			
			String labelA = item.getLabelA();
			if(labelA != null)
			{
				hintFont.drawText(GameCanvas.graphics, labelA, offsetX + width - UiMetrics.edgeMargin, 1, 24);
			}
			break;
		}
		case 1: {
			ProgressEntry entry = (ProgressEntry)this.itemData;
			if(entry.total > 0)
			{
				int barX = UiMetrics.edgeMargin + margin;
				int barY = (height >> 1) + UiMetrics.edgeMargin;
				GameCanvas.graphics.setColor(0xe1e1e1);
				DrawUtils.fillRect(barX, barY, 64, 6, GameCanvas.graphics);
				if(entry.current > 0)
				{
					GameCanvas.graphics.setColor(0xff7f00);
					DrawUtils.fillRect(barX, barY, entry.current * (width - (UiMetrics.edgeMargin << 2) - 40) / entry.total, 6, GameCanvas.graphics);
				}
				GameCanvas.graphics.setColor(0xc3c3c3);
				DrawUtils.drawRect(barX, barY, width - 40 - (UiMetrics.edgeMargin << 2), 6, GameCanvas.graphics);
			}
			break;
		}
		case 2: {
			drawCaption(item, image, margin);
			buildGradient(this, margin);
			GameCanvas.graphics.drawImage(gradientImage, 0, 2, 0);
			
			BlankItem blankItem = (BlankItem)item;
			GameCanvas.graphics.setColor(0xe1e1e1);
			int posX = margin - 4 - UiMetrics.edgeMargin;
			int posY = UiMetrics.edgeMargin;
			int rectHeight = height - (UiMetrics.edgeMargin << 1);
			DrawUtils.fillRect(posX, posY, 4, rectHeight, GameCanvas.graphics);
			
			if(blankItem.index > 0)
			{
				// makes the top of the bar flicker
				int flasherOffset = -1;
				if(((GameCanvas.time >> 1) % 8) > 4)
				{
					flasherOffset = -2;
				}
				
				GameCanvas.graphics.setColor(0xff7f00);
				int barHeight = blankItem.index * (height - (UiMetrics.edgeMargin << 1)) / 100 + flasherOffset;
				DrawUtils.fillRect(posX, height - UiMetrics.edgeMargin - barHeight, 4, barHeight, GameCanvas.graphics);
				
				if(barHeight < height - (UiMetrics.edgeMargin << 1) - UiMetrics.edgeMargin)
				{
					GameCanvas.graphics.fillRect(posX, height - UiMetrics.edgeMargin - barHeight, 4, barHeight >> 1);
				}
			}
			
			GameCanvas.graphics.setColor(0xc3c3c3);
			DrawUtils.drawRect(posX, UiMetrics.edgeMargin, 4, height - (UiMetrics.edgeMargin << 1), GameCanvas.graphics);
			break;
		}
		case 3: {
			drawCaption(item, image, margin);
			
			Fonts.spinner.draw(GameCanvas.graphics, ((GameCanvas.time >> 1) % 6), (margin >> 1), (height >> 1), 0, Graphics.HCENTER | Graphics.VCENTER);
			
			String countdown = (3L - ((System.currentTimeMillis() - this.startTime) / 1000L)) + "";
			AppContext.labelFont.drawText(GameCanvas.graphics, countdown, (margin >> 1), height - AppContext.labelFont.getGlyphHeight() >> 1, Graphics.TOP | Graphics.HCENTER);
			break;
		}
		case 4: {
			drawCaption(item, image, margin);
			
			String counterText = "0";
			int uiWidth = AppContext.labelFont.measureWidth(counterText);
			uiWidth += UiMetrics.edgeMargin << 1;
			GameCanvas.graphics.setColor(0xff316ac5);
			DrawUtils.fillRect(width - uiWidth - (UiMetrics.edgeMargin << 1), UiMetrics.edgeMargin, uiWidth, AppContext.labelFont.getGlyphHeight(), GameCanvas.graphics);
			GameCanvas.graphics.setColor(0xffffff);
			DrawUtils.drawRect(width - uiWidth - (UiMetrics.edgeMargin << 1) + 1, UiMetrics.edgeMargin + 1, uiWidth - 2, AppContext.labelFont.getGlyphHeight() - 2, GameCanvas.graphics);
			GameCanvas.graphics.setColor(0xc3c3c3);
			DrawUtils.drawRect(width - uiWidth - (UiMetrics.edgeMargin << 1), UiMetrics.edgeMargin, uiWidth, AppContext.labelFont.getGlyphHeight(), GameCanvas.graphics);
			AppContext.labelFont.drawText(GameCanvas.graphics, counterText, width - UiMetrics.edgeMargin - uiWidth, UiMetrics.edgeMargin, 0);
			break;
		}
		}
		
		Image badge;
		if((badge = item.getBadge()) != null)
		{
			GameCanvas.graphics.drawImage(badge, offsetX + width - UiMetrics.edgeMargin, height - UiMetrics.edgeMargin, Graphics.BOTTOM | Graphics.RIGHT);
		}
	}
	
	private static void buildGradient(ProgressItem progressItem, int imageWidth)
	{
		if(gradientImage == null)
		{
			int gradientWidth = imageWidth - 1;
			int gradientHeight = progressItem.height - 1;
			
			int gradientPixelCount = gradientWidth * gradientHeight;
			int[] gradientPixels = new int[gradientPixelCount];
			int panelWidth = AppContext.assets.framePanel.getWidth();
			int[] panelPixels = new int[panelWidth * 3];
			// middle pixel of the third row of the panel
			int gradientY = panelWidth << 1;
			gradientY += panelWidth >> 1;
			AppContext.assets.framePanel.getRGB(panelPixels, 0, AppContext.assets.framePanel.getWidth(), 0, 0, AppContext.assets.framePanel.getWidth(), 3);
			int index;
			for(index = 0; index < gradientPixels.length; ++index)
			{
				gradientPixels[index] = panelPixels[gradientY];
			}
			
			gradientImage = Image.createRGBImage(gradientPixels, gradientWidth, gradientHeight, true);
		}
	}
	
	private void drawCaption(Item item, Image image, int margin)
	{
		String caption;
		if((caption = item.getInfoText()) != null)
		{
			int clipX = GameCanvas.graphics.getClipX();
			int clipY = GameCanvas.graphics.getClipY();
			int clipWidth = GameCanvas.graphics.getClipWidth();
			int clipHeight = GameCanvas.graphics.getClipHeight();
			GameCanvas.graphics.clipRect(UiMetrics.edgeMargin + (image != null ? margin : 0), height - boldFont.getGlyphHeight() - offsetY - 10, width - 20 - UiMetrics.edgeMargin - margin, height);
			
			if(!this.focused)
			{
				textFont.drawText(GameCanvas.graphics, caption, UiMetrics.edgeMargin + margin, height - boldFont.getGlyphHeight() - offsetY - 10, 20);
			}
			
			GameCanvas.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
		}
	}
	
	public void update()
	{
		super.update();
		long currentTime = System.currentTimeMillis();
		
		if((frameCount > 0) && (currentTime - lastFrameTime > 100L))
		{
			lastFrameTime = currentTime;
			++frameIndex;
			if(frameIndex >= frameCount)
			{
				frameIndex = 0;
			}
		}
		
		if(mode2 == 3)
		{
			if(currentTime - startTime > 3000L)
			{
				ItemList itemList = (ItemList)leftSlot;
				itemList.dispatchLeft(this);
				itemList.setCount(1);
				ChatMessage2 message = new ChatMessage2(GameCanvas.centerX, GameCanvas.centerY, "+1 " + null, null, null);
				message.show();
				UiScreen.tickers.addElement(message);
			}
		}
		else if(mode2 == 2)
		{
			BlankItem blankItem = (BlankItem)itemData;
			if(blankItem.index >= 100)
			{
				mode2 = 3;
				startTime = currentTime;
				blankItem.icon = null;
			}
			
			++blankItem.index;
		}
	}
}
