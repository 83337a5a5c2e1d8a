/**
 * An object with a list of strings.
 */
public final class NamedList  {

    public NamedList(String name, String[] values) {
        this.name = name;
        this.values = values;
    }

    public String name;
    public String[] values;
}
