/**
 * An object with a list of strings.
 */
public final class NamedList  {

    public NamedList(String pName, String[] pValues) {
        this.name = pName;
        this.values = pValues;
    }

    public String name;
    public String[] values;
}
