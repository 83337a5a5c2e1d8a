/*
 * Provides a list item for a provider entry. Its description depends on type, is built once, and
 * is then reused.
 */
import javax.microedition.lcdui.Image;

public final class ProviderEntry implements Item {
    public String title;
    public String providerId;
    public String providerName;
    
    public byte type;
    public byte priority = -1;


    public ProviderEntry(byte kind) {
    	this.type = kind;
    }
    
    
    public final Image getImage() {
        // Screens 128 pixels wide or narrower get no image.
        if (Display.width <= 128) {
            return null;
        }
        return AppContext.largeIcon;
    }

    public final Image getOverlay() {
        return null;
    }

    public final String getName() {
        return this.title;
    }
    
    //dùng cho quá trình cache dữ liệu
    private String cachedLabel;
    
    public final String getDescription() {
    	// caching label
    	if (cachedLabel == null) {
	        switch (type) {
	            case 0x00:
	                // Type 0 joins label 187, providerId, the app property ProviderId, label 188
	                // and providerName.
	                cachedLabel = new StringBuffer(LocalizedStrings.getLabel(187)).append(providerId).append(Display.app.midlet.getAppProperty("ProviderId")).append(LocalizedStrings.getLabel(188)).append(providerName).toString();
	                break;
	            case 0x01:
	                cachedLabel = LocalizedStrings.getLabel(252);
	                break;
	            case 0x02:
	                cachedLabel = LocalizedStrings.getLabel(253);
	                break;
	            default:
	                break;
	        }
    	}
        return cachedLabel;
    }

    public final String getSubtitle() {
        return null;
    }

    public final String getTooltip() {
        return null;
    }
}
