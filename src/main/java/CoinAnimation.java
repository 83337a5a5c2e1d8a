/**
 * The money animation after a sale: the amount rises from the middle of the screen next to the
 * gold icon, as the gold change of packet 108 {1,88} does.
 */
final class CoinAnimation {

    static void play(int amount) {
        ChatMessage2 text = new ChatMessage2(Display.centerX, Display.centerY,
                amount > 0 ? LocalizedStrings.getLabel(80) + amount : Integer.toString(amount),
                AppContext.goldIcon, null);
        text.start();
        UiScreen.tickers.addElement(text);
    }
}
