// A scroll value that eases toward its target: each update moves current half the remaining way.
public final class ScrollState {
    public int current;
    public int target;

    public final void update() {
        current = Widget.ease(current, target);
    }
}
