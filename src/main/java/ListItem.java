/**
 * Элемент списка, работающий как кнопка, флажок или радиокнопка
 * 
 */
public class ListItem extends ImageTextItem implements EventHandler {

    /** Режим элемента - кнопка */
    public static final int BUTTON = 0;
    /** Режим элемента - чекбокс */
    public static final int CHECK = 1;
    /** Режим элемента - радиокнопка */
    public static final int RADIO = 2;
    
    /** Режим работы текущего объекта */
    public int mode = BUTTON;
    /** Признак выбранности для чекбоксов и радиокнопок */
    public boolean toggled = false;

    /**
     * All three state colours default to white.
     */
    public int normalColor = 0xFFFFFF;
    public int focusColor = 0xFFFFFF;
    public int borderColor = 0xFFFFFF;

    /** Кадр изображения в фокусе */
    private int pendingIndex = -1;
    /** Кадр изображения вне фокуса */
    private int savedIndex = -1;

    /**
     * Конструктор класса в режиме кнопки
     */
    public ListItem() {
        this(BUTTON);
    }

    /**
     * Конструктор класса для указанного режима
     * 
     * @param mode режим кнопки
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
     * Конструктор с указанием текста и стиля
     * 
     * @param s текст кнопки
     * @param para стиль
     */
    public ListItem(String s, SmileyFont para) {
        super(s, para);
        // Items are focusable whatever their text or style.
        selectable = true;
    }

    /**
     * Конструктор по умолчанию с указанием текста кнопки
     * 
     * @param s текст кнопки
     */
    public ListItem(String s) {
        super(s);
        selectable = true;
    }

    /**
     * Отрисовка фона элемента списка
     */
    public void paintBackground() {
        UiPainter.drawButtonBackground(this);
    }

    /**
     * Отрисовка содержимого элемента списка
     */
    public void paintContent() {
        super.paintContent();
        UiPainter.drawCheckMark(this);
    }

    /**
     * Отрисовка рамки элемента списка
     */
    protected final void paintBorder() {
        UiPainter.drawButtonBorder(this);
    }

    /**
     * Установка кадра изображения вне фокуса
     * 
     * @param empty не используется
     * @param selected номер кадра
     */
    public final void setUnfocusedFrame(int empty, int selected) {
        // The focused frame is reset to -1, so afterwards onShow leaves imageFrame unchanged for
        // modes 1 and 4 and only the unfocused frame is applied on hide.
        pendingIndex = -1;
        savedIndex = selected;
    }

    /**
     * Обработчик получения фокуса
     */
    public final void onShow() {
        super.onShow();
        // Mode 1 switches to the focused frame; mode 4 does the same and starts animation. A
        // negative index means no frame was set.
        if (imageMode == 1 && pendingIndex >= 0) {
            imageFrame = pendingIndex;
        }
        if (imageMode == 4 && pendingIndex >= 0) {
            imageFrame = pendingIndex;
            animated = true;
        }
        // Check and radio items with an image show frame 1 while focused and frame 0 on hide;
        // applied after the mode 1 and 4 frames, so it wins when both apply.
        if ((mode == CHECK || mode == RADIO) && image != null) {
            imageFrame = 1;
        }
        // Modes 2 and 3 animate only while focused; onHide stops them and resets to the saved
        // frame, or 0 when savedIndex is -1.
        if (imageMode == 2 || imageMode == 3) {
            animated = true;
        }
    }

    /**
     * Обработчик потери фокуса
     */
    public final void onHide() {
        super.onHide();
        if ((mode == CHECK || mode == RADIO) && image != null) {
            imageFrame = 0;
        }
        // Applied after the check/radio reset, so for modes 1 and 4 the saved frame overrides
        // frame 0.
        if (imageMode == 1 && savedIndex >= 0) {
            imageFrame = savedIndex;
        }
        if (imageMode == 4 && savedIndex >= 0) {
            imageFrame = savedIndex;
            animated = false;
        }
        if (imageMode == 2 || imageMode == 3) {
            animated = false;
            imageFrame = (savedIndex == -1) ? 0 : savedIndex;
        }
    }

    /**
     * Обработчик событий для элемента списка
     */
    public final void handleEvent(Object para) {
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
                // Поиск индекса радиокнопки в группе
                while (--i >= 0) {
                    if (radio != radioGroup.children[i]) {
                        continue;
                    }
                    // Если радиокнопка еще не выбрана, она отмечается как выбранная
                    if (radioGroup.selectedIndex != i) {
                        // Очистка текущей выделенной кнопки
                        radioGroup.clearSelection();
                        ((ListItem) radioGroup.getChild(i)).toggled = true;
                        // Запоминание индекса и ссылки на неё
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
