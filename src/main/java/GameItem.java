/*
 * Represents one player or item entry that is both a drawable sprite and a list item. updateText
 * builds the localized record text and subtitle that getDescription and getName return, so getName
 * gives null until updateText has run. getImage sends at most one network request per object for a
 * remote picture and hands this object to an ImageLoadListener for the reply. showDetails and
 * showMenu gather localized lines and open a FriendMenu screen, with the picture when one is
 * loaded and the image URL otherwise. Equality and hashing depend only on itemKey.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameItem extends Sprite implements Item
{
    /**
     * Stays -1 unless set; getImage only requests a picture when this is positive.
     */
    public int imageId = -1;
    public String itemKey = "";
    public int type;
    public String name;
    public int level;
    public byte status;
    public int power;
    public int wins;
    public int losses;
    public byte sex;
    public boolean featured;
    public int rating;
    public int rank;
    public String location;
    public String note = "";
    public String imageUrl = "";
    /**
     * Set before the request goes out, so repeated getImage calls from painting never send a
     * second request for the same object.
     */
    private boolean imageRequested;
    public String imageName;
    public String subtitle;
    public String infoText = "";
    public Image mirroredImage;
    public Image image;
    public int posX;
    public int posY;
    public int cost;
    public int quantity;
    public int buyPrice;
    public int sellPrice;
    public int minLevel;
    public int maxLevel;

    public GameItem()
    {
        super((byte) 2);
    }

    public GameItem(int type, int x, int y, int level, Image image, Image mirroredImage)
    {
        super((byte) 2);
        imageId = -1;
        this.type = type;
        this.posX = this.x = x;
        this.posY = this.y = y;
        this.level = level;
        this.image = image;
        this.mirroredImage = mirroredImage;
    }

    public void paint()
    {
        // The image is looked up by name on every paint. While the loader returns the shared
        // loading placeholder, a spinner is drawn instead; its frame is (frameCounter >> 1) % 6,
        // so each frame shows for two ticks, e.g. counter 13 gives 6 % 6 = frame 0.
        image = AppContext.getImage(imageName, false);
        if (image != AppContext.loadingImage)
        {
            Display.graphics.drawImage(image, x, y, Graphics.BOTTOM | Graphics.HCENTER);
            return;
        }
        AppContext.spinner.drawFrame(Display.graphics, (Display.frameCounter >> 1) % 6, x, depthY, 0, Graphics.HCENTER | Graphics.VCENTER);
    }

    public void updateText()
    {
        // When both wins and losses are zero, infoText keeps its previous value, which starts as
        // the empty string.
        if (wins > 0)
        {
            infoText = LocalizedStrings.getLabel(0) + ": " + GameUtils.formatWithDots((long) wins) + " " + LocalizedStrings.getLabel(84);
        }
        if (losses > 0)
        {
            if (wins > 0)
            {
                infoText = infoText + " (" + GameUtils.formatWithDots((long) losses) + " " + LocalizedStrings.getLabel(251) + ")";
            }
            else
            {
                infoText = LocalizedStrings.getLabel(0) + ": " + GameUtils.formatWithDots((long) losses) + " " + LocalizedStrings.getLabel(251);
            }
        }
        this.subtitle = name;
        // Only types 4 and 9 get a suffix: sex 1 adds label 212 and sex 0 adds label 213, while
        // any other value leaves the plain name.
        if (type == 4 || type == 9)
        {
            if (sex == 1)
            {
                this.subtitle = name + " (" + LocalizedStrings.getLabel(212) + ")";
                return;
            }
            if (sex == 0)
            {
                this.subtitle = name + " (" + LocalizedStrings.getLabel(213) + ")";
            }
        }
    }

    public Image getImage()
    {
        // Requests only when imageId is positive and the URL is non-null. The callback is
        // registered under the URL before the request is sent, so a reply for that URL has a
        // handler; until it arrives, the current image field, possibly null, is returned.
        if (!imageRequested && imageId > 0)
        {
            String url = imageUrl;
            if (url != null)
            {
                imageRequested = true;
                FriendRegistry.connect();
                MessageDispatcher.getInstance().registerCallback(url, new ImageLoadListener(this));
                MessageDispatcher.getInstance().sendRequest(AppConfig.player.id, url);
            }
        }
        return image;
    }

    public Image getOverlay()
    {
        // Only featured entries show an overlay badge.
        return featured ? ConnectRequest.backgroundImage : null;
    }

    public String getName()
    {
        return subtitle;
    }

    public String getDescription()
    {
        return infoText;
    }

    public String getSubtitle()
    {
        return "";
    }

    public String getTooltip()
    {
        return "";
    }

    /**
     * Builds the lines in a fixed order: record, power, location, note, each present only when
     * non-zero or non-empty. Counts are printed raw, e.g. wins 3 and losses 2 give "<label 0>: 3
     * <label 84>, 2 <label 251>". With nothing to show, the array is empty.
     */
    String[] buildDetailLines()
    {
        Vector lines = new Vector();
        String winLabel = LocalizedStrings.getLabel(0) + ": ";
        if (wins > 0)
        {
            String line = winLabel + wins + " " + LocalizedStrings.getLabel(84);
            if (losses > 0)
            {
                line = line + ", " + losses + " " + LocalizedStrings.getLabel(251);
            }
            lines.addElement(line);
        }
        else if (losses > 0)
        {
            lines.addElement(winLabel + losses + " " + LocalizedStrings.getLabel(251));
        }
        if (power > 0)
        {
            lines.addElement(LocalizedStrings.getLabel(57) + ": " + power);
        }
        if (location != null && location.length() > 0)
        {
            lines.addElement(LocalizedStrings.getLabel(353) + ": " + location);
        }
        if (note != null && !note.equals(""))
        {
            lines.addElement(LocalizedStrings.getLabel(354) + ": " + note);
        }
        String[] result = new String[lines.size()];
        for (int i = 0; i < result.length; i++)
        {
            result[i] = (String) lines.elementAt(i);
        }
        return result;
    }

    public void showDetails(Command2 cmdA, Command2 cmdB, Command2 cmdC)
    {
        Vector lines = new Vector();
        String winLabel = LocalizedStrings.getLabel(0) + ": ";
        if (this.wins > 0)
        {
            String line = winLabel + this.wins + " " + LocalizedStrings.getLabel(84);
            if (this.losses > 0)
            {
                line = line + ", " + this.losses + " " + LocalizedStrings.getLabel(251);
            }
            lines.addElement(line);
        }
        else if (this.losses > 0)
        {
            lines.addElement(winLabel + this.losses + " " + LocalizedStrings.getLabel(251));
        }
        if (this.power > 0)
        {
            lines.addElement(LocalizedStrings.getLabel(57) + ": " + this.power);
        }
        // Types 21 to 61 show label 547 in place of a gender line, and types 1 and 10 show
        // neither.
        if (this.type >= 21 && this.type <= 61)
        {
            lines.addElement(LocalizedStrings.getLabel(547));
        }
        else if (this.type != 1 && this.type != 10)
        {
            String genderText = LocalizedStrings.getLabel(352) + ": ";
            // Here sex -1 joins both labels with "-", and every value other than -1 and 1 falls to
            // label 213, unlike updateText, where only 0 gives label 213.
            if (this.sex == -1)
            {
                genderText = genderText + LocalizedStrings.getLabel(212) + "-" + LocalizedStrings.getLabel(213);
            }
            else if (this.sex == 1)
            {
                genderText = genderText + LocalizedStrings.getLabel(212);
            }
            else
            {
                genderText = genderText + LocalizedStrings.getLabel(213);
            }
            lines.addElement(genderText);
        }
        if (this.location != null && this.location.length() > 0)
        {
            lines.addElement(LocalizedStrings.getLabel(353) + ": " + this.location);
        }
        if (this.note != null && !this.note.equals(""))
        {
            lines.addElement(LocalizedStrings.getLabel(354) + ": " + this.note);
        }
        String[] details = new String[lines.size()];
        for (int i = 0; i < details.length; i++)
        {
            details[i] = (String) lines.elementAt(i);
        }
        // Calling getImage here also starts the one-time picture download if it has not been
        // started yet.
        if (getImage() == null)
        {
            FriendMenu.instance.showTextScreen(this.imageUrl, this.name, details, null, null, null, false);
        }
        else
        {
            FriendMenu.instance.showImageScreen(getImage(), this.name, details, null, null, null, false);
        }
    }

    public void showMenu(boolean imageOnly, Command2 cmdA, Command2 cmdB, Command2 cmdC)
    {
        String[] info;
        // The short form lists power, rating and location. A negative rating prints label 318
        // instead of a number; otherwise it prints as e.g. "450/1000".
        if (imageOnly)
        {
            Vector lines = new Vector();
            if (this.power > 0)
            {
                lines.addElement(LocalizedStrings.getLabel(57) + ": " + this.power);
            }
            if (this.rating < 0)
            {
                lines.addElement(LocalizedStrings.getLabel(317) + ": " + LocalizedStrings.getLabel(318));
            }
            else
            {
                lines.addElement(LocalizedStrings.getLabel(317) + ": " + this.rating + "/1000");
            }
            if (this.location != null && this.location.length() > 0)
            {
                lines.addElement(LocalizedStrings.getLabel(353) + ": " + this.location);
            }
            info = new String[lines.size()];
            for (int i = 0; i < info.length; i++)
            {
                info[i] = (String) lines.elementAt(i);
            }
        }
        else
        {
            info = buildDetailLines();
        }
        if (getImage() == null)
        {
            FriendMenu.instance.showTextScreen(this.imageUrl, this.name, info, cmdA, cmdB, null, false);
        }
        else
        {
            FriendMenu.instance.showImageScreen(getImage(), this.name, info, cmdA, cmdB, null, false);
        }
    }

    /**
     * Requires exactly the same class; two items with null keys count as equal.
     */
    public boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        GameItem other = (GameItem) obj;
        return this.itemKey == null ? other.itemKey == null : this.itemKey.equals(other.itemKey);
    }

    /**
     * Consistent with equals because only itemKey is hashed: 23 * 7 + key hash, or 161 for a null
     * key.
     */
    public int hashCode()
    {
        int hash = 7;
        hash = 23 * hash + (this.itemKey != null ? this.itemKey.hashCode() : 0);
        return hash;
    }
}
