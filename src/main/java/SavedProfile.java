import javax.microedition.lcdui.Image;

public final class SavedProfile
    implements Item
{

    public SavedProfile(int score, String name, int extra, String location, String comment)
    {
        this.score = score;
        this.name = name;
        this.location = location;
        this.comment = comment;
    }

    public final Image getSmallIcon()
    {
        return null;
    }

    public final Image getLargeIcon()
    {
        return null;
    }

    public final String getName()
    {
        return name;
    }

    public final String getComment()
    {
        return comment;
    }

    public final String getSubtitle()
    {
        return null;
    }

    public final String getFooter()
    {
        return null;
    }

    public int score;
    public String name;
    public String location;
    public String comment;
}
