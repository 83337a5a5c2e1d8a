/*
 * Draws one list cell whose payload depends on core.mode: a Crop with a count label in ITEMS, a
 * two-frame 36×32 image strip in IMAGES, or an Object[] whose element 1 is an image, drawn with
 * the count, in ITEM_GROUPS. update advances a bob offset every 50 ms in those modes, and
 * paintContent adds it to the focused icon's vertical position.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageSlot extends ListItem
{
    private long lastTick;
    int count;
    private String label;
    private int offset;
    private boolean descending;
    Object payload;
    private final GameCore core;

 public ImageSlot(GameCore core){this.core=core;}
 public ImageSlot(GameCore core, Object payload, int count)
 {super();this.core=core;this.payload=payload;this.count=count;label=Integer.toString(count);
 }

    public final void update()
  {
   super.update();
  switch(core.mode){
     case GameCore.IMAGES:
   case GameCore.ITEMS:
   case GameCore.ITEM_GROUPS:
    long now;
   // bob the icon up and down a few pixels, one step every 50 ms
   if((now=System.currentTimeMillis())-lastTick<=50L)
    return;
   // offset climbs until ++offset reaches 5, which flips descending, then falls until --offset
   // reaches -1, which flips it back, so the icon moves over the 7 values from -1 to 5.
   if(!descending&&++offset>4)
    descending=true;
   else
    if(descending&&--offset<0)
     descending=false;
   lastTick=now;
  default:return;}
  }

    public final void paintContent()
  {if(payload==null)return;
      switch(core.mode)
  {
      case GameCore.ITEMS:
      SmileyFont font=AppContext.textFont;
      // An unfocused Crop icon has its offset cleared here, so it sits still and bobbing restarts
      // from 0 when focus returns.
      if(!focused)offset=0;
       Crop crop;
            if((crop=(Crop)payload).image!=null)
      Display.graphics.drawImage(crop.image,width-crop.image.getWidth()>>1,(height-crop.image.getHeight()>>1)+offset,0);
      else
      {crop.loadImage();
      Display.graphics.drawImage(GameCore.placeholderImage,width-GameCore.placeholderImage.getWidth()>>1,height-GameCore.placeholderImage.getHeight()>>1,0);}
      font.drawText(Display.graphics,label,width-2,height-font.getGlyphHeight()-2,Graphics.RIGHT | Graphics.TOP);
      return;
      case GameCore.IMAGES:
      Image image=(Image)payload;
      int bob=focused?offset:0;
      // Focus selects the second 36-pixel frame at source x 36, otherwise the first; width-36>>1
      // parses as (width-36)/2, which centres the frame.
      Display.graphics.drawRegion(image, focused?36:0, 0, 36, 32, 0, width-36>>1,(height-32>>1)+bob, 0);
      return;
  case GameCore.ITEM_GROUPS:
      image=(Image)((Object[])payload)[1];
      bob=focused?offset:0;
      int boxHeight=image.getHeight()+4;
      Display.graphics.drawImage(image,width-image.getWidth()>>1, (height-boxHeight>>1)+bob, 0);
      AppContext.textFont.drawText(Display.graphics,count+"",width>>1,height-AppContext.textFont.getGlyphHeight()>>1,Graphics.HCENTER | Graphics.TOP);
      return;
  }

  }

    // The description and label of the slot's Crop, shown when it is picked for planting.
    public final String getDescription() { return ((Crop)payload).description; }
    public final String getCaption() { return ((Crop)payload).label; }
}
