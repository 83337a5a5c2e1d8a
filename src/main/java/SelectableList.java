/**
 * Container tracking a selected child index; clearSelection resets that ListItem's toggled,
 * pressed and focused flags when the index is in range, then sets the index to -1.
 */
public final class SelectableList extends Container {
    public int selectedIndex;

    public final void clearSelection() {
        if(selectedIndex != -1) {
            if(selectedIndex < getChildCount()) {
                ((ListItem) (getChild(selectedIndex))).toggled = false;
                ((ListItem) getChild(selectedIndex)).pressed = false;
                ((ListItem) getChild(selectedIndex)).focused = false;
            }
            selectedIndex = -1;
        }
    }
}
