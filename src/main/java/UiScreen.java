/*
 * Base screen that owns a root container, an optional three-slot soft-key bar, an optional pop-up
 * menu and a list of alert sheets, and routes painting, ticking, key and pointer input among them.
 * Its static state is shared by every screen: the back stack, the active sheet and sheet list, the
 * toast, the background tickers and the cached bar image. slide, pushSheet and removeSheet keep
 * that state in step as screens and sheets change. Input goes first to the toast, then to the soft
 * keys, then to activeContainer, which prefers the menu, then the top sheet, then root. Commands
 * from the slots, the text input and its menu all return to handleEvent by id.
 */
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class UiScreen implements EventHandler, InputHandler {

    /**
     * Screens to return to; back pops the top one and slides it in from the left.
     */
    static Stack screenStack=new Stack();
    private boolean bottomBarEnabled;
    private Widget centerSlot;
    public static Image cachedBackground;
    /**
     * Newest sheet, or null when none is shown.
     */
    public static AlertDialog activeSheet;
    /**
     * Sheets in push order. pushSheet creates the list on first use, so other methods must allow
     * it to be null.
     */
    private static Vector sheets;
    public String name;
    public Command2 leftCommand;
    public Command2 rightCommand;
    public Command2 centerCommand;
    /**
     * When set, drags and the next release go to this widget instead of the focused one, and the
     * release clears it.
     */
    public Widget pendingFocus;
    private Widget leftSlot;
    public TextInput textInput;
    private Widget rightSlot;
    public SelectableListScreen menu;
    public static Vector tickers = new Vector();    // VN: Cac background tuong tu nhu Thread
    public Container root;
    /**
     * Banner drawn over the title area. Its command's data holds the key code that handleKey
     * matches to trigger it.
     */
    public static ImageTextItem toast;
    public boolean dirty = false;
    public String title;
    public SmileyFont font;

    public UiScreen() {
        this(false);
    }

    /**
     * With a bottom bar, root fills the display and three equal slots of rowSpacing height sit
     * along the bottom, carrying commands 0, 1 and 2 back to this screen. A 240-wide display gives
     * slots at x 0, 80 and 160, each 80 wide. Without a bar, root stays null.
     */
    public UiScreen(boolean hasBottomBar) {
        bottomBarEnabled = false;
        if(hasBottomBar) {
            root = new Container(0, 0, Display.width, Display.height);
            bottomBarEnabled = true;
            ensureBackground();
            leftSlot = new Widget();
            leftSlot.setBounds(0, Display.height - UiPainter.rowSpacing, Display.width / 3, UiPainter.rowSpacing);
            centerSlot = new Widget();
            centerSlot.setBounds(Display.width / 3, Display.height - UiPainter.rowSpacing, Display.width / 3, UiPainter.rowSpacing);
            rightSlot = new Widget();
            rightSlot.setBounds((Display.width << 1) / 3, Display.height - UiPainter.rowSpacing, Display.width / 3, UiPainter.rowSpacing);
            leftSlot.command = new Command2(0, "",this);
            centerSlot.command = new Command2(1, "", this);
            rightSlot.command = new Command2(2, "", this);
            leftSlot.selectable = false;
            centerSlot.selectable = false;
            rightSlot.selectable = false;
        }
        font = AppContext.defaultFont;
    }

    /**
     * Reapplies the display size, taking slot widths and the right slot's x from Display. It drops
     * the cached bar image so the image is rebuilt at the new width.
     */
    public void resetLayout() {
        if(root != null) {
            root.width = Display.width;
            root.height = Display.height;
            if(bottomBarEnabled) {
                leftSlot.width = centerSlot.width = rightSlot.width = Display.slotWidth;
                leftSlot.height = centerSlot.height = rightSlot.height = UiPainter.rowSpacing;
                centerSlot.x = Display.slotWidth;
                rightSlot.x = Display.rightSlotX;
                leftSlot.y = centerSlot.y = rightSlot.y = Display.height - UiPainter.rowSpacing;
            }
        }
        cachedBackground = null;
        ensureBackground();
    }

    public final void open(int direction) {
        slide(direction, false);
    }

    // InputHandler, and the names that subclasses override and call through super
    public void update() { tick(); }

    public void show() { refreshSheet(); }

    public void hide() { }

    /**
     * A screen without a root never claims a point.
     */
    public boolean contains(int x, int y) { return root != null && root.contains(x, y); }

    public void paintBackground() { clearBackground(); }

    public boolean keyPressed(int action, int keyCode) { return handleKey(action, keyCode); }

    /**
     * Makes this screen current. If it was not already current, root is first placed one display
     * width off to the left (-1) or right (1). When stackPrevious is true, the current screen may
     * be pushed onto the back stack, with its menu hidden first.
     */
    public final void slide(int direction, boolean stackPrevious) {
        if(Display.currentScreen() != this) {
            switch(direction) {
                case -1:
                    if(root != null)
                        root.x = -Display.width;
                    break;

                case 1:
                    if(root != null)
                        root.x = Display.width;
                    break;
            }
            if(stackPrevious)
                if(screenStack.empty() || screenStack.peek() != Display.currentScreen() || ((UiScreen)
                                                                                                                        screenStack
                                                                                                                                .peek()).name.equals(Display.currentScreen().name))
                {
                    if(Display.currentScreen().menu != null)
                        Display.currentScreen().hideMenu();
                    screenStack.push(Display.currentScreen());
                }
        }
        GradientRenderer.clearCaches();
        Display.setCurrent(this);

        // Walking from the end keeps the remaining indexes valid while removeSheet shrinks the
        // vector. Each removal also moves focus back to what lies beneath.
        if (sheets != null && !sheets.isEmpty()) {
            int amount = sheets.size();
            while(--amount>=0)//hide AlertDialog when slide
                if(!((AlertDialog)sheets.elementAt(amount)).dismissed) removeSheet((AlertDialog)sheets.elementAt(amount));
        }
    }

    /**
     * Pops the most recent screen and slides it in from the left without stacking the screen being
     * left. An empty stack does nothing.
     */
    public static void back(UiScreen uiScreen) {
        if(!screenStack.empty()) {
            UiScreen previous=(UiScreen)screenStack.pop();
            previous.slide(-1, false);
        }
    }

    /**
     * Built once at display width and iconSize height. It is a gradient panel drawn with the
     * gradient flag off, which is set back on afterwards, topped by a black line and then a gray
     * line.
     */
    private static void ensureBackground() {
        if(cachedBackground == null) {
            cachedBackground = Image.createImage(Display.width, UiPainter.iconSize);
            Graphics g = cachedBackground.getGraphics();
            GradientRenderer.gradientEnabled = false;
            GradientRenderer.drawGradientPanel(g, UiPainter.dimColor, UiPainter.dividerColor, 0, 0, Display.width, UiPainter.iconSize, 0, -10, Display.width, 10 + UiPainter.iconSize);
            GradientRenderer.gradientEnabled = true;
            g.setColor(0);
            g.drawLine(0, 0, Display.width, 0);
            g.setColor(UiPainter.grayColor);
            g.drawLine(0, 1, Display.width, 1);
        }
    }

    /**
     * Translation and clip are reset to the full display first, so drawing starts from the origin.
     * Layers are background, content, title, toast and soft-key bar, then running tickers, clipped
     * to stay above the bottom row.
     */
    public void paint() {
        Display.graphics.translate(-Display.graphics.getTranslateX(), -Display.graphics.getTranslateY());
        Display.graphics.setClip(0, 0, Display.width, Display.height);
        clearBackground();
        paintContent();
        if(title != null)
            UiPainter.drawTitleBar(title);
        if(toast != null)
            toast.draw();
        if(bottomBarEnabled)
            UiPainter.drawSoftKeyBar(this);
        for(int i = 0; i < tickers.size(); i++) {
            Background currentBg;
            if((currentBg = (Background)tickers.elementAt(i)) != null && currentBg.running) {
                Display.graphics.setClip(0, 0, Display.width, Display.height - UiPainter.rowSpacing);
                currentBg.paint();
            }
        }
        Display.graphics.setClip(0, 0, Display.width, Display.height);
    }

    /**
     * Sheets draw in push order, so the newest is on top. The size check inside the loop guards
     * against sheets removed during drawing.
     */
    public void paintContent() {
        if(root != null) root.draw();
        if (sheets != null && !sheets.isEmpty())
        {
            int count = sheets.size();
            for(int i = 0; i < count; i++) if(i < sheets.size()) ((AlertDialog)sheets.elementAt(i)).draw();
        }
        if(menu != null) {
            menu.draw();
        }
    }

    /**
     * Only the active sheet updates; sheets beneath it are frozen.
     */
    public void tick() {
        if(root != null) root.update();
        if(activeSheet != null) {
            activeSheet.update();
        }
        if(toast != null) {
            toast.update();
        }
        // The index advances only when an entry is kept, because removeElement shifts later
        // entries down one place.
        for(int i=0;i<tickers.size();) {
            Background currentBg;
            if((currentBg = (Background)tickers.elementAt(i)) != null && currentBg.running)
                currentBg.update(System.currentTimeMillis());
            if(!currentBg.running)
                tickers.removeElement(currentBg);
            else
                i++;
        }
    }

    /**
     * A key matching the toast command's data is consumed, and it invokes the command only when
     * action is 1. Key -5 with action 1 fires the center command unless a menu is open. Keys -6
     * and -7 fire left and right on action 0 but are consumed on any action. Other keys go to the
     * active container.
     */
    public boolean handleKey(int action, int keyCode) {
        if(toast != null && toast.command != null && keyCode == ((Integer)toast.command.data).intValue()) {
            if(action == 1)
                toast.command.invoke(new Command2[] {
                        toast.command
                });
            return true;
        }
        if(action == 1 && keyCode == -5 && menu == null) {
            fireCenter(activeContainer());
            return true;
        }
        if(keyCode == -6) {
            if(action == 0)
                fireLeft(activeContainer());
            return true;
        }
        if(keyCode == -7) {
            if(action == 0)
                fireRight(activeContainer());
            return true;
        }
        Container target;
        if((target = activeContainer()) != null)
            return target.handleKey(action, keyCode);
        else
            return false;
    }

    public void clearBackground() {
        Display.graphics.setColor(UiPainter.darkShadowColor);
        Display.graphics.fillRect(0, 0, Display.width, Display.height);
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    /**
     * A press inside a soft-key slot only marks the slot as pressed; pointerReleased fires it.
     * Other presses go to the active container, and a press outside an open menu also calls
     * SelectableListScreen.goBack.
     */
    public final void pointerPressed(int x, int y) {
        if(leftSlot != null && leftSlot.contains(x, y)) {
            leftSlot.pressed = true;
            return;
        }
        if(centerSlot != null && centerSlot.contains(x, y)) {
            centerSlot.pressed = true;
            return;
        }
        if(rightSlot != null && rightSlot.contains(x, y)) {
            rightSlot.pressed = true;
            return;
        }
        Container holder;
        if((holder = activeContainer()) != null) {
            holder.handlePointer(x, y);
            if(menu != null && !menu.contains(x, y)) {
                SelectableListScreen.goBack();
            }
        }
    }

    /**
     * Without a pending focus, the drag goes to the focused widget of the active sheet, else of
     * the menu, else of root.
     */
    public final void pointerDragged(int x, int y) {
        Widget toDrag = null;
        if(this.pendingFocus == null) {
            if(activeSheet!=null) toDrag = activeSheet.findFocused(true);
            else if(menu != null) toDrag = menu.findFocused(true);
            else if(root != null) toDrag = root.findFocused(true);

            if(toDrag != null) toDrag.pointerDragged(x, y);

        }
        else pendingFocus.pointerDragged(x, y);
    }

    /**
     * A slot fires only if it was pressed and the release is still inside it, so sliding off a
     * slot cancels it. Otherwise a pending focus takes the release and is cleared, or else the
     * active container's focused widget takes it.
     */
    public final void pointerReleased(int x, int y) {
        Container toRelease = null;
        Widget holder = null;
        if(leftSlot != null && leftSlot.pressed && leftSlot.contains(x, y)) {
            leftSlot.pressed = false;
            fireLeft(activeContainer());
            return;
        }
        if(centerSlot != null && centerSlot.pressed && centerSlot.contains(x, y)) {
            centerSlot.pressed = false;
            fireCenter(activeContainer());
            return;
        }
        if(rightSlot != null && rightSlot.pressed && rightSlot.contains(x, y)) {
            rightSlot.pressed = false;
            fireRight(activeContainer());
            return;
        }
        if(pendingFocus != null) {
            pendingFocus.pointerReleased(x, y);
            pendingFocus = null;
            return;
        }
        if((toRelease = activeContainer()) != null && (holder = toRelease.findFocused(true)) != null)
            holder.pointerReleased(x, y);
    }

    /**
     * Tries the focused widget's left command first. If no focused widget is found, it tries the
     * container's own left command. If neither runs, it falls back to the screen's leftCommand,
     * which is skipped while a sheet or menu is open. Each command receives an array of the
     * command and its source widget.
     */
    private void fireLeft(Container focused) {
        Widget focusedChild;
        Command2 cmd;
        if(focused != null && (focusedChild = focused.findFocused(true)) != null) {
            focusedChild.pressed = false;
            if((cmd = focusedChild.leftCommand()) != null) {
                cmd.invoke(new Object[] {
                        cmd, focusedChild
                });
                return;
            }
        } else if(focused != null) {
            if(focused.leftCommand != null) {
                focused.leftCommand.invoke(new Object[] {
                                                              focused.leftCommand, focused
                });
                return;
            }
        }
        if(activeSheet == null && menu == null && leftCommand != null) leftCommand.invoke(new Object[] {
                leftCommand, leftSlot
        });
    }

    /**
     * Same cascade as fireLeft, but an open menu is hidden before a widget or container command
     * runs. Only an active sheet blocks the screen's centerCommand; a menu does not.
     */
    private void fireCenter(Container focused) {
        Widget holder;
        Command2 cmd;
        if(focused != null && (holder = focused.findFocused(true)) != null) {
            holder.pressed = false;
            if((cmd = holder.centerCommand()) != null) {
                if (menu != null) { System.out.println( this.toString() + "Hide menu khi focus" ); hideMenu(); }
                cmd.invoke(new Object[] {
                            cmd, holder
                });
                return;
            }
        } else if(focused != null) {
            if(focused.command != null) {
                if(menu != null) hideMenu();
                focused.command.invoke(new Object[] {
                                                               focused.command, focused
                });
                return;
            }
        }
        if(activeSheet == null && centerCommand != null) centerCommand.invoke(new Object[] {
                centerCommand, centerSlot
        });
    }

    /**
     * Same cascade for right commands. The screen-level fallback is skipped only while a sheet is
     * active.
     */
    private void fireRight(Container focused) {
        Widget holder;
        Command2 cmd;
        if(focused != null && (holder = focused.findFocused(true)) != null) {
            holder.pressed = false;
            if((cmd = holder.rightCommand()) != null) {
                cmd.invoke(new Object[] {
                                            cmd, holder
                });
                return;
            }
        } else if(focused != null) {
            if(focused.rightCommand != null) {
                focused.rightCommand.invoke(new Object[] {
                        focused.rightCommand, focused
                });
                return;
            }
        }
        if(activeSheet == null && rightCommand != null) rightCommand.invoke(new Object[] {
                rightCommand, rightSlot
        });
    }

    /**
     * Null or empty items are ignored. The first call creates the menu, records root's focused
     * widget so hideMenu can return focus to it, adds the menu to root and focuses it. Later calls
     * only replace the items and flag them as changed. root must be non-null.
     */
    public final void showMenu(Vector items, int style) {
        if(items != null && !items.isEmpty()) {
            if(menu == null) {
                menu = new SelectableListScreen();
                menu.scroller = root.findFocused(true);
                menu.setItems(items, style);
                root.addChild(menu, false);
                menu.requestFocus();
            } else {
                menu.setItems(items, style);
                menu.itemsChanged = true;
            }
        }
    }

    /**
     * Focus returns to the recorded widget only if that widget is still shown and no sheet is
     * active. root must be non-null even when no menu is open.
     */
    public void hideMenu() {
        root.removeChild(menu);
        if(menu!=null && menu.scroller != null && menu.scroller.shown) {
            if(activeSheet == null) menu.scroller.requestFocus();
        }
        menu = null;
    }

    // each shown ancestor scrolls to show the widget below it on the path to the item
    private void scrollIntoView(Widget currentItem) {
            // currentItem is rebound to each ancestor in turn, so every level scrolls by the
            // bounds of its own child on the path. Hidden ancestors are skipped but still walked
            // through.
            for (Widget ancestor = currentItem.parent; ancestor != null; ) {
                if (ancestor.shown) {
                    if (ancestor instanceof Container)
                    {
                        ancestor.scrollIntoView(currentItem.x,currentItem.y,currentItem.width,currentItem.height);
                    }
                }
                currentItem = ancestor;
                ancestor = ancestor.parent;
            }

    }

    /**
     * Unfocuses whatever the active sheet, or else root, reports as focused, unless that is the
     * scope itself. It then focuses the new widget and records it as selected in every Container
     * ancestor. Finally it calls onHide on the old widget and onShow on the new one after
     * scrolling the new one into view.
     */
    public final void setFocus(Widget focusedItem) {
        if(focusedItem == null) return;
        Container scope;
        if((scope = activeSheet != null ? activeSheet : root) != null) {
            Widget lastFocused;
            if((lastFocused = scope.findFocused(true)) != scope) lastFocused.setFocused(false);
            if(focusedItem != null) {

                focusedItem.setFocused(true);
                for(Widget ancestor = focusedItem.parent; ancestor != null; ancestor = ancestor.parent) {
                    if(ancestor instanceof Container) {
                        ((Container)ancestor).selected = focusedItem;
                    }
                }

                if(lastFocused != null) lastFocused.onHide();
                if(focusedItem != null) {
                    scrollIntoView(focusedItem);
                    focusedItem.onShow();
                }
            }
        }
    }

    /**
     * Stores root's focused widget in returnFocus and unfocuses it. The sheet then becomes active
     * and focuses its selected child, else its first child, else itself. root must be non-null.
     */
    public final void pushSheet(AlertDialog sheet) {
        if (sheets == null) sheets = new Vector();
        sheet.returnFocus = root.findFocused(true);
        if (sheet.returnFocus != root) {
            sheet.returnFocus.setFocused(false);
        }
        sheets.addElement(sheet);
        activeSheet = sheet;
        if (sheet.selected != null) {
                sheet.selected.requestFocus();
        } else if (sheet.children.length > 0) {
                sheet.children[0].requestFocus();
        } else {
                sheet.requestFocus();
        }
    }

    public final void dismissSheet() {
        removeSheet(activeSheet);
    }

    /**
     * Does nothing for a null target or when there are no sheets. When the last sheet goes, focus
     * returns to root's deepest selected widget. Otherwise the newest remaining sheet becomes
     * active and its deepest selected widget takes focus.
     */
    public final void removeSheet(AlertDialog target) {
        if(target != null && sheets != null && !sheets.isEmpty()) {
            sheets.removeElement(target);
            if (sheets.isEmpty()) {
                activeSheet = null;
                if (root != null) {
                        root.getDeepestSelected().requestFocus();
                }
            } else {
                activeSheet = (AlertDialog)sheets.lastElement();
                activeSheet.getDeepestSelected().requestFocus();
            }
        }
    }

    /**
     * Drops every sheet at once and refocuses root. Without a root or any sheets, nothing changes.
     */
    public final void clearSheets() {
        if (root != null && sheets != null && !sheets.isEmpty()) {
            sheets.removeAllElements();
            activeSheet = null;
            root.getDeepestSelected().requestFocus();
        }
    }

    /**
     * Sends a key to a focused TextInput in the active sheet, or else in root. With no sheet and
     * no menu, a positive key code falls back to the screen's textInput. Returns false when
     * nothing takes the key.
     */
    public boolean dispatchKey(int keyCode) {
        if (activeSheet != null) {
            Widget focused = activeSheet.findFocused(true);
            if (focused instanceof TextInput) {
                return focused.handleKey(0, keyCode);
            }
        } else if (root != null) {
            Widget focused = root.findFocused(true);
            if (focused instanceof TextInput) {
                return focused.handleKey(0, keyCode);
            }
            if (textInput != null && activeSheet == null && menu == null && keyCode > 0) {
                return textInput.handleKey(0, keyCode);
            }
        }
        return false;
    }

    /**
     * focused is cleared before requestFocus, so the sheet is focused again from an unfocused
     * state.
     */
    public void refreshSheet() {
        if (activeSheet != null) {
                activeSheet.focused = false;
                activeSheet.requestFocus();
        }
    }

    public final void addToRoot(Widget widget)
    {
        if(this.root != null)
        root.addChild(widget,false);
    }

    public final void removeFromRoot(Widget widget)
    {
        if(root != null)
        root.removeChild(widget);
    }

    /**
     * Subclass hook; handleEvent calls it with the trimmed, non-empty text of textInput.
     */
    public void onSubmit(String query) {
    }

    /**
     * Ids 0, 1 and 2 come from the soft-key slots and replay keys -6, -5 and -7 with action 1. Ids
     * -2 and -3 come from the text input's commands. Ids -4 and -5 are the entries of the menu
     * that -3 opens.
     */
    public void handleEvent(Object args) {
        Object params[] = (Object[]) args;
        Command2 command = (Command2) params[0];

        switch (command.id) {
        case -5:
            new ListSheet(textInput).show(false);
            break;

        case 0:
            handleKey(1, -6);
            break;

        case 1:
            handleKey(1, -5);
            break;
        case 2:
            handleKey(1, -7);
            break;
        // With no break, -2 continues into -4, so after a submit the input is removed, emptied and
        // made unsubmittable, even when the text was blank.
        case -2:
            String query = textInput.getText().trim();
            if (query.length() > 0) {
                onSubmit(query);
            }

        case -4:
            removeFromRoot(textInput);
            textInput.setText("");
            textInput.canSubmit = false;
            break;

        // Opens a two-entry menu: -5 shows the smiley sheet and -4 closes the input.
        case -3:
            Vector options=new Vector(2);
            options.addElement(new Command2(-5, Captions.get(17), this));
            options.addElement(new Command2(-4,Captions.get(2),this));
            showMenu(options, 0);

            break;

        // An empty input that is on root is removed. A non-empty input that is not on root is
        // attached and focused, and a mask of "*" also opens the smiley sheet. Other states change
        // nothing.
        case -6:
            if(textInput.getText().length() == 0 && root.containsChild(textInput)) {
                textInput.canSubmit = false;
                removeFromRoot(textInput);
                return;
            }
            if(textInput.getText().length() > 0 && !root.containsChild(textInput)) {
                textInput.canSubmit = true;
                addToRoot(textInput);
                textInput.requestFocus();
                if("*".equals(textInput.mask)) {
                    new ListSheet(textInput).show(false);
                    textInput.refresh();
                }
            }
            break;
        default:
           break;

        }
    }

    /**
     * Input target in priority order: menu, then active sheet, then root. Null only when all three
     * are absent.
     */
    public final Container activeContainer() {
        Container active = null;
        if(menu != null)
            active = menu;
        else
        if(activeSheet != null)
            active = activeSheet;
        else
        if(root != null)
            active = root;
        return active;
    }

    /**
     * Returns root's focused widget; root must be non-null.
     */
    public final Widget rootFocus(boolean allowCollapsed) {
        return root.findFocused(true);
    }

    public final void resetRoot() {
        root.removeAllChildren();
    }

    /**
     * Replaces any existing toast. Theme mode 0 builds it with the ImageTextItem default, and
     * other modes use the app's default font. The banner is title-bar sized, starts one height
     * above the screen at y = -height, scrolls in mode 1, and starts a 1000 ms scroll timer.
     */
    public static void showToast(String text) {
        if(UiPainter.themeMode == 0) {
            toast = new ImageTextItem(text);
        } else {
            toast = new ImageTextItem(text, AppContext.defaultFont);
        }
        toast.padding = UiPainter.edgeMargin;
        toast.scrollMode = 1;
        toast.setBounds(0, 0, Display.width, UiPainter.titleBarHeight);
        toast.y = -toast.height;
        toast.startScrollTimer(1000L);
    }

    /**
     * Places the input full width, one row above the soft-key bar. Its center command submits with
     * id -2 and its left command opens the options menu with id -3. It starts unsubmittable and
     * off root until -6 or a smiley insert attaches it.
     */
    public final void createTextInput(boolean uppercase)
    {
        textInput = new TextInput(0, Display.height - 2 * UiPainter.rowSpacing, Display.width, UiPainter.rowSpacing);
        textInput.command = new Command2(-2, Captions.get(1), this);
        textInput.leftCommand = new Command2(-3, Captions.get(16), this);
        textInput.canSubmit = false;
        textInput.owner = this;
    }
}
