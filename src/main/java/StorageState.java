/*
 * The warehouse tab last chosen in ConnectRequest: true while the fashion tab's items are asked
 * for, false for the goods tab. The 108/8/3 item-list reply keeps the matching item types.
 */
public final class StorageState {
    public static boolean fashionTab;
}
