/*
 * Holds one catch record built by Launcher.setResult and kept in Launcher.fishBasket. It presents
 * that record as an Item, using the name as its name and the comment as its description, with no
 * image, overlay, subtitle or tooltip.
 */
import javax.microedition.lcdui.Image;

public final class SavedProfile
    implements Item
{

    public SavedProfile(int score, String name, int count, String location, String comment)
    {
        this.score = score;
        this.name = name;
        this.count = count;
        this.location = location;
        this.comment = comment;
    }

    public final Image getImage()
    {
        return null;
    }

    public final Image getOverlay()
    {
        return null;
    }

    public final String getName()
    {
        return name;
    }

    public final String getDescription()
    {
        return comment;
    }

    public final String getSubtitle()
    {
        return null;
    }

    public final String getTooltip()
    {
        return null;
    }

    public int score;
    public String name;
    public int count;
    public String location;
    public String comment;
}
