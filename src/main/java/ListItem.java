/**
 * A list item that works as a button, a check box or a radio button
 * 
 */
public class ListItem extends ImageTextItem implements EventHandler {

    /** Item mode: button */
    public static final int BUTTON = 0;
    /** Item mode: check box */
    public static final int CHECK = 1;
    /** Item mode: radio button */
    public static final int RADIO = 2;
    
    /** This item's mode */
    public int mode = BUTTON;
    /** Whether a check box or radio button is ticked */
    public boolean toggled = false;

    /**
     * The fill (normal, and focused or pressed) and border colours; one is used only when its top
     * byte is not zero, so the default 0xFFFFFF leaves the theme's.
     */
    public int normalColor = 0xFFFFFF;
    public int focusColor = 0xFFFFFF;
    public int borderColor = 0xFFFFFF;

    /** Image frame while focused */
    private int focusedFrame = -1;
    /** Image frame while not focused */
    private int unfocusedFrame = -1;

    /**
     * Builds a button
     */
    public ListItem() {
        this(BUTTON);
    }

    /**
     * Builds an item of the given mode
     * 
     * @param mode the item's mode
     */
    public ListItem(int mode) {
        // Starts from empty text so focusable is set; check and radio items then get a command
        // labelled with UI string 7 whose handler argument is this item.
        this("");
        this.mode = mode;
        if (mode == CHECK || mode == RADIO) {
            command = new Command2(0, Captions.get(7), this);
        }
    }

    /**
     * Builds an item with the given text and style
     * 
     * @param text the button's text
     * @param font the style
     */
    public ListItem(String text, SmileyFont font) {
        super(text, font);
        // Items are focusable whatever their text or style.
        selectable = true;
    }

    /**
     * Builds an item with the given button text
     * 
     * @param text the button's text
     */
    public ListItem(String text) {
        super(text);
        selectable = true;
    }

    /**
     * Paints the list item's background
     */
    public void paintBackground() {
        UiPainter.drawButtonBackground(this);
    }

    /**
     * Paints the list item's content
     */
    public void paintContent() {
        super.paintContent();
        UiPainter.drawCheckMark(this);
    }

    /**
     * Paints the list item's border
     */
    protected final void paintBorder() {
        UiPainter.drawButtonBorder(this);
    }

    /**
     * Sets the image frame shown while not focused
     * 
     * @param unused not used
     * @param frame the frame number
     */
    public final void setUnfocusedFrame(int unused, int frame) {
        // The focused frame is reset to -1, so afterwards onShow leaves imageFrame unchanged for
        // modes 1 and 4 and only the unfocused frame is applied on hide.
        focusedFrame = -1;
        unfocusedFrame = frame;
    }

    /**
     * Handles gaining the focus
     */
    public final void onShow() {
        super.onShow();
        // Mode 1 switches to the focused frame; mode 4 does the same and starts animation. A
        // negative index means no frame was set.
        if (imageMode == 1 && focusedFrame >= 0) {
            imageFrame = focusedFrame;
        }
        if (imageMode == 4 && focusedFrame >= 0) {
            imageFrame = focusedFrame;
            animated = true;
        }
        // Check and radio items with an image show frame 1 while focused and frame 0 on hide;
        // applied after the mode 1 and 4 frames, so it wins when both apply.
        if ((mode == CHECK || mode == RADIO) && image != null) {
            imageFrame = 1;
        }
        // Modes 2 and 3 animate only while focused; onHide stops them and resets to the saved
        // frame, or 0 when unfocusedFrame is -1.
        if (imageMode == 2 || imageMode == 3) {
            animated = true;
        }
    }

    /**
     * Handles losing the focus
     */
    public final void onHide() {
        super.onHide();
        if ((mode == CHECK || mode == RADIO) && image != null) {
            imageFrame = 0;
        }
        // Applied after the check/radio reset, so for modes 1 and 4 the saved frame overrides
        // frame 0.
        if (imageMode == 1 && unfocusedFrame >= 0) {
            imageFrame = unfocusedFrame;
        }
        if (imageMode == 4 && unfocusedFrame >= 0) {
            imageFrame = unfocusedFrame;
            animated = false;
        }
        if (imageMode == 2 || imageMode == 3) {
            animated = false;
            imageFrame = (unfocusedFrame == -1) ? 0 : unfocusedFrame;
        }
    }

    /**
     * Handles the list item's events
     */
    public final void handleEvent(Object event) {
        // A check item flips on every activation.
        if (mode == CHECK) {
            toggled = !toggled;
        }
        // A radio item that is already toggled does nothing, so activating the selected radio
        // never clears it; parent must be a SelectableList or the cast throws.
        if (mode == RADIO && !toggled) {
            SelectableList radioGroup = (SelectableList) parent;
            ListItem radio = this;
            if (radio != null) {
                int i = radioGroup.children.length;
                // Finds the radio button's index in the group
                while (--i >= 0) {
                    if (radio != radioGroup.children[i]) {
                        continue;
                    }
                    // If the radio button is not selected yet, it is marked as selected
                    if (radioGroup.selectedIndex != i) {
                        // Clears the button selected now
                        radioGroup.clearSelection();
                        ((ListItem) radioGroup.getChild(i)).toggled = true;
                        // Remembers its index and a reference to it
                        radioGroup.selectedIndex = i;
                        // clearSelection is called before this item is marked, e.g. moving from
                        // child 0 to child 2 ends with child 2 toggled, selectedIndex 2 and
                        // selected pointing at it.
                        radioGroup.selected = (ListItem) radioGroup.getChild(i);
                    }
                    // Stops at the first match whether or not anything changed.
                    break;
                }
            } else {
                radioGroup.clearSelection();
            }
        }
    }


    /**
     * Sets the two inner spacings; a negative value keeps the current one.
     */
    public final void setPadding(int padding, int border) {
        if (padding >= 0) {
            this.padding = padding;
        }
        if (border >= 0) {
            this.border = border;
        }
    }
}
