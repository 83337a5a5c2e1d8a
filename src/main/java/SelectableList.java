public final class SelectableList extends Container {
    public int selectedIndex;

    public final void clearSelection() {
        if(selectedIndex != -1) {
            if(selectedIndex < size()) {
                ((ListItem) (get(selectedIndex))).toggled = false;
                ((ListItem) get(selectedIndex)).pressed = false;
                ((ListItem) get(selectedIndex)).focused = false;
            }
            selectedIndex = -1;
        }
    }
}
