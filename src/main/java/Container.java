/**
 * Holds an ordered array of child components, lays them out, routes key and pointer input to them,
 * and draws them. Each add replaces the array with a copy one element longer and sets the child's
 * parent to this container. The first selectable child added becomes the selected one. Layout runs
 * from setBounds, setLayoutMode and removeChild: mode 1 stacks the children in one column, mode 2
 * places them on a grid of equal cells, and any other mode leaves their bounds alone. The focused
 * child gets each key first, and the container moves focus among its own children only if that
 * child declines the key.
 */
public class Container extends Widget {
	/**
	 * Column count for the mode 2 grid. A value of zero or less makes mode 2 work it out from the
	 * width and the cell size. Mode 1 resets it to 1, and the key actions -2 and -1 move focus by
	 * this many children.
	 */
	public int columns = 1;

	public Widget[] children;

	/**
	 * When true, moving focus past either end of the children jumps to the other end. When false,
	 * the index stays where it is and the move fails.
	 */
	public boolean wrapAround = false;
	/**
	 * Pixels between stacked children in mode 1 and between grid rows in mode 2.
	 */
	public int gap = 1;
	/**
	 * Set to the first selectable child added and cleared when that child is removed.
	 * getDeepestSelected follows this chain of links down.
	 */
	public Widget selected;

	/**
	 * When true, layout resizes this container to fit its children instead of fitting the children
	 * to its width.
	 */
	public boolean autoSize = false;

	public Container(int x, int y, int width, int height) {
		this(x, y, width, height, 0);
	}


	/**
	 * Set to 0 at construction, so no layout happens until setLayoutMode picks 1 or 2.
	 */
	private int layoutMode;
	
	private Container(int x, int y, int width, int height, int reserved) {
		super(x, y, width, height);
				
		layoutMode = 0;
		// Starts as an empty array, so the length checks in the other methods work before any
		// child is added.
		children = new Widget[0];
	}
	
	public Container() {
		this(0, 0, 1, 1, 0);
	}

	/**
	 * Adding does not run layout, so the new child's bounds change only on a later setBounds,
	 * setLayoutMode or removeChild.
	 */
	public final void addChild(Widget item, boolean layout) {
		// No duplicate check is made, so the same item can be added twice. Each add copies all
		// current children.
		Widget[] arr = new Widget[children.length + 1];
		System.arraycopy(children, 0, arr, 0, children.length);
		arr[arr.length - 1] = item;
		children = arr;
		item.parent = this;

		if(selected == null && item.selectable) {
			selected = item;
		}
	}

	/**
	 * Builds an array one shorter that holds every child except the first match of item, then lays
	 * out again.
	 */
	public final void removeChild(Widget item) {
		if(item != null && children.length != 0) {
			if(item == selected) {
				selected = null;
			}

			Widget[] arr = new Widget[children.length - 1];
			boolean copied = false;
			
			// Once the item is seen, copied is true and each later slot reads from one position
			// further on, which shifts the tail left. Example: removing B from A,B,C gives
			// arr[0]=A, then at i=1 copied becomes true and arr[1]=C.
			for(int i = 0; i < arr.length; ++i) {
				if(children[i] == item) {
					copied = true;
				}

				arr[i] = children[copied ? i + 1 : i];
			}

			// The loop never reaches the last child, so that case is checked on its own. If the
			// item is not a child at all, the children stay unchanged.
			if(copied || item == children[children.length - 1]) {
				children = arr;
			}

			layoutChildren();
		}
	}

	/**
	 * Does not run layout and does not touch the removed children's parent links.
	 */
	public final void removeAllChildren() {
		selected = null;
		children = new Widget[0];
	}


	/**
	 * Acts only while this container is shown. If the item is focused and has siblings, focus
	 * moves forward one step from the last focused child, with wrap-around forced on for that one
	 * move and then restored. Otherwise the item just loses focus. In both cases the item is then
	 * marked as not shown.
	 */
	public final void hideChild(Widget item) {
		if(!shown) {
			return;
		}
		
		if(item.focused && children.length > 1) {
			int index = getFocusedIndex();
			if(!wrapAround) {
				wrapAround = true;
				moveFocus(true, index, 1);
				wrapAround = false;
			}
			else {
				moveFocus(true, index, 1);
			}
		}
		else {
			item.setFocused(false);
		}

		item.shown = false;
	}

	/**
	 * Returns null for any index out of range instead of throwing.
	 */
	public final Widget getChild(int index) {
		if(children.length == 0 || index < 0 || index >= children.length) {
			return null;
		}
		else {
			return children[index];
		}
	}

	/**
	 * Changing the mode always runs layout at once.
	 */
	public final void setLayoutMode(int mode) {
		layoutMode = mode;
		layoutChildren();
	}

	// Lays the children out again in the current mode: mode 1 stacks them vertically, mode 2
	// arranges them in a grid.
	public final void layoutChildren() {
		switch(layoutMode) {
			case 1: {
				contentSize.y = 0;
				if(children.length != 0) {
					columns = 1;
					int count = children.length;
					int innerWidth = 0;
					// With autoSize, the container's width becomes the widest child plus padding
					// and border on both sides. Example: widest child 50, padding 2, border 1
					// gives 50+6=56.
					if(autoSize) {
						for(int i = 0; i < count; ++i) {
							if(innerWidth < children[i].width) {
								innerWidth = children[i].width;
							}
						}

						width = innerWidth + ((padding + border) << 1);
						contentSize.x = width;
					}
					else if(width > 0) {
						// Without autoSize, every child is stretched to the inner width, which is
						// the width minus padding and border on both sides.
						innerWidth = width - ((padding + border) << 1);
					}

					int offsetY = 0;
					// Each child is placed gap pixels below the bottom of the one before it. A
					// nested container is laid out again right after its bounds are set.
					for(int i = 0; i < count; ++i) {
						Widget child = getChild(i);
						child.setBounds(0, offsetY, innerWidth, child.height);
						if(child instanceof Container) {
							((Container)child).layoutChildren();
						}

						offsetY = child.y + child.height + gap;
					}

					// Removes the trailing gap. Example: three children 10 tall with gap 1 sit at
					// 0, 11 and 22, the running offset ends at 33, and the content height is 32.
					contentSize.y = offsetY - gap;
					if(!autoSize) {
						// A fixed-size container takes its content height only while its height is
						// still zero.
						if(height == 0) {
							height = contentSize.y + ((padding + border) << 1);
						}
					}
					else {
						// For an autoSize parent, the old height is subtracted first and the new
						// one added back afterwards. The parent's height therefore changes by the
						// difference, without a full layout of the parent.
						if(parent != null && (parent instanceof Container) && parent.autoSize) {
							parent.height -= height;
						}

						height = contentSize.y + ((padding + border) << 1);
						if(parent == null || !(parent instanceof Container) || !parent.autoSize) {
							break;
						}

						parent.height += height;
					}
				}

				break;
			}
			case 2: {

				if(children.length != 0) {
					// spacing stays 0 unless the column count is worked out, so with a fixed
					// column count the cells touch side by side.
					int spacing = 0;
					int cellWidth = 0;
					int cellHeight = 0;
					int count;
					int i = count = children.length;
					// Every cell takes the largest width and the largest height found among all
					// the children.
					while(--i >= 0) {
						Widget child = getChild(i);
						cellWidth = Math.max(cellWidth, child.width);
						cellHeight = Math.max(cellHeight, child.height);
					}

					
					if(columns > 0) {
						if(autoSize) {
							if(width > 0) {
								// With autoSize and a known width, the cell width becomes the
								// inner width split evenly over the columns, replacing the widest
								// child's width.
								cellWidth = (width - ((padding + border) << 1)) / columns;
								contentSize.x = (columns + 1) * gap + columns * cellWidth;
								width = contentSize.x + 2 * padding;
							}
						}

						contentSize.x = (columns + 1) * gap + columns * cellWidth;
					}
					else {
						// Fits as many cells as the padded width allows, with at least one, and
						// shares the leftover space equally among the columns+1 gaps. Example:
						// width 100, padding 5 and cell 20 give available 90, 4 columns, and
						// spacing (90-80)/5=2.
						// Cells with no width give one column.
						int available = width - (padding << 1);
						columns = cellWidth > 0 ? Math.max(available / cellWidth, 1) : 1;
						spacing = (available - columns * cellWidth) / (columns + 1);
					}

					// Rows round up, so 7 children in 3 columns need 3 rows.
					int rows = count / columns;
					if(count % columns != 0) {
						rows += 1;
					}

					contentSize.y = rows * cellHeight + (rows - 1) * gap;

					for(int index = 0; index < count; ++index) {
						// Children fill each row left to right. Example: index 4 in 3 columns
						// lands at column 1, row 1.
						int column = index % columns;
						int row = index / columns;
						Widget child = getChild(index);
						child.setBounds(column * cellWidth + (column + 1) * spacing, row * cellHeight + row * gap, cellWidth, cellHeight);
					}

					// autoSize grows the container to the content size plus padding on each side.
					if(autoSize) {
						width = contentSize.x + (padding << 1);
						height = contentSize.y + (padding << 1);
					}
				}

				break;
			}
		}
	}

	public final int getChildCount() {
		return children == null ? 0 : children.length;
	}

	/**
	 * Scans the children from last to first and takes the first focused one. With deepSearch, a
	 * focused container is searched the same way in turn. If a level has no focused child, that
	 * level's container is returned when it is selectable, and null otherwise.
	 */
	public final Widget findFocused(boolean deepSearch) {
		Container current = this;
		search:
		while(current.children != null) {
			for(int i = current.children.length - 1; i >= 0; --i) {
				Widget child = current.children[i];
				if(child.focused) {
					if(deepSearch && child instanceof Container) {
						current = (Container)child;
						deepSearch = true;
						continue search;
					}
					else {
						return child;
					}
				}
			}

			if(current.selectable) {
				return current;
			}
			else {
				return null;
			}
		}

		return current;
	}

	/**
	 * Returns the highest index whose child is focused, or -1 when no child is focused or there
	 * are no children. Focus moves start from this index.
	 */
	public final int getFocusedIndex() {
		if(children == null) {
			return -1;
		}

		for(int i = children.length - 1; i >= 0; --i) {
			Widget child = children[i];
			if(!(child.focused)) {
				continue;
			}

			return i;
		}

		return -1;
	}

	/**
	 * Passes onShow on, last to first, only to children already marked as shown.
	 */
	public void onShow() {
		super.onShow();
		if(children == null) {
			return;
		}
		
		for(int i = children.length - 1; i >= 0; --i) {
			if(!(children[i].shown)) {
				continue;
			}

			children[i].onShow();
		}
	}

	/**
	 * The graphics origin is shifted by the scroll offset for drawing and shifted back at the end.
	 * The focused child is skipped in the first pass and drawn last so it sits on top. Overlay
	 * children are never drawn here.
	 */
	public void paintContent() {
		Display.graphics.translate(-scrollX, -scrollY);
		
		if(children != null) {
			Widget focusedChild = findFocused(false);
			int i;
			for(i = 0; i < children.length; ++i) {
				if(children[i].shown && focusedChild != children[i] && !(children[i] instanceof SelectableListScreen)) {
					children[i].draw();
				}
			}

			if(focusedChild != this && focusedChild != null && !(focusedChild instanceof SelectableListScreen)) {
				focusedChild.draw();
			}
		}

		Display.graphics.translate(scrollX, scrollY);
	}

	public void onHide() {
		super.onHide();
	}

	/**
	 * Steps from index by amount, forwards or backwards, until it reaches a child that is shown
	 * and selectable, then gives that child focus. A container child passes focus down to its
	 * deepest selected component. Returns false if no child is selectable or if the step cannot
	 * leave index. Without wrap-around, a step past either end stays at index, which ends the
	 * search.
	 * The search takes at most one step per child, so with wrap-around and no shown selectable
	 * child on its path it also ends, returning false.
	 */
	private boolean moveFocus(boolean forward, int index, int amount) {
		for(int step = 0; children != null && step < children.length; ++step) {
			int found = 0;
			int i = 0;
			while(i < children.length) {
				if(children[i].selectable) {
					found = 1;
					break;
				}

				++i;
			}

			if(found == 0) {
				return false;
			}

			// With nothing focused, index is -1, so a forward step of 1 first tries child 0.
			int target = index + (forward ? amount : -amount);
			if(target < 0) {
				if(wrapAround) {
					target = children.length - 1;
				}
				else {
					target = index;
				}
			}
			else if(target >= children.length) {
				if(wrapAround) {
					target = 0;
				}
				else {
					target = index;
				}
			}

			if(index == target || index > 0 && children[index] == children[target]) {
				return false;
			}

			Widget candidate = children[target];
			if(candidate.shown && candidate.selectable) {
				if(candidate instanceof Container) {
					((Container)candidate).getDeepestSelected().requestFocus();
				}
				else {
					candidate.requestFocus();
				}

				return true;
			}

			// A target that cannot take focus becomes the new start, so the next pass steps again
			// in the same direction.
			index = target;
		}

		return false;
	}

	/**
	 * Follows the selected links while each one is shown and selectable. Returns the first
	 * non-container reached, or the last container if the chain ends there.
	 */
	public final Widget getDeepestSelected() {
		Container candidate;
		for(candidate = this; candidate.selected != null && candidate.selected.shown && candidate.selected.selectable; candidate = (Container)candidate.selected) {
			if(!(candidate.selected instanceof Container)) {
				return candidate.selected;
			}
		}

		return candidate;
	}


	/**
	 * The focused child gets the key first, and the container moves focus only when that child
	 * returns false.
	 */
	public boolean handleKey(int type, int key) {
		Widget focusedChild = findFocused(false);
		
		if(focusedChild != this && focusedChild != null) {
			if(focusedChild.handleKey(type, key)) {
				return true;
			}
		}

		// With type 0 (a press), keys -3 and -4 move focus back and forward by one child, except
		// in mode 1. Keys -2 and -1 move forward and back by a whole row of columns.
		if(type == 0 && key == -3 && layoutMode != 1) {
			return moveFocus(false, getFocusedIndex(), 1);
		}
		else if(type == 0 && key == -4 && layoutMode != 1) {
			return moveFocus(true, getFocusedIndex(), 1);
		}
		else if(type == 0 && key == -2) {
			return moveFocus(true, getFocusedIndex(), columns);
		}
		else if(type == 0 && key == -1) {
			return moveFocus(false, getFocusedIndex(), columns);
		}

		return false;
	}

	/**
	 * Hands the point to the deepest selectable component under it. If that component is this
	 * container, the base handler runs instead.
	 */
	public boolean handlePointer(int x, int y) {
		Widget target = findChildAt(x, y);
		if(target == this) {
			return super.handlePointer(x, y);
		}
		
		if(target != null) {
			return target.handlePointer(x, y);
		}

		return false;
	}

	/**
	 * Searches children last to first, so later children win where they overlap. The search enters
	 * the first shown container that holds the point and never climbs back out. Inside it, the
	 * first shown selectable non-container hit is returned; if there is none, the current
	 * container is returned when it is selectable and holds the point.
	 */
	private Widget findChildAt(int x, int y) {
		Container current = this;

		search:
		while(true) {
			for(int i = current.children.length - 1; i >= 0; --i) {
				Widget child = current.getChild(i);
				if(child.shown && child.contains(x, y)) {
					if(child instanceof Container) {
						current = (Container)child;
						continue search;
					}

					if(child.selectable) {
						return child;
					}
				}
			}

			if(current.selectable && current.contains(x, y)) {
				return current;
			}

			return null;
		}
	}

	public final boolean isVisible() {
		return shown;
	}

	public final boolean isFocusable() {
		return selectable;
	}

	/**
	 * Every bounds change also lays out the children again, which is how nested containers get
	 * laid out from mode 1.
	 */
	public final void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		layoutChildren();
	}

	/**
	 * Compares by identity, not with equals.
	 */
	public final boolean containsChild(Widget child) {
		for(int i = children.length - 1; i >=  0; --i) {
			if(children[i] == child) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Moves this container toward its target, then every child.
	 */
	public void update() {
		super.update();
		for(int i = children.length - 1; i >= 0; --i) {
			children[i].update();
		}
	}

	public final void setContentSize(int width, int height) { contentSize.x = width; contentSize.y = height; }
	public final void setSize(int width, int height) { setBounds(x, y, width, height); }
}
