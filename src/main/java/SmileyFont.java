/*
 * Draws and measures text with a bitmap font, where glyph i of glyphChars is a glyphWidths[i] by
 * glyphHeight strip at row i of the glyph sheet. When smileys are on and the shared smiley sheet
 * is loaded, each smiley code in the text becomes a square frame from that sheet. measureWidth
 * applies the same substitution, so anchored drawing and wrapText match what drawText paints.
 * Characters missing from glyphChars use glyph 0.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SmileyFont {
  /**
   * An entry's position is its frame's column in smileySheet: code s is drawn from x = s *
   * smileySize.
   */
  public static String[] smileyCodes = new String[] { ":D", ":P", ":)", ":@",
      "(c)", "/--", "(w)", "(b)", ":(", "(d)", "(s)", "8|", "(y)", "(n)", ":*",
      "U-", "(l)", ":S", "(?)", ":zZ", "(B)", "(h)", "(u)", "@^", "@-" };
  public static int smileySize;
  private static String[] smileyAltText = null;
  private static Image[] smileyFrames = null;
  public static boolean smileysEnabled = true;
  public static Image smileySheet;
  private Image glyphSheet;
  private String glyphChars;
  private byte[] glyphWidths;
  private int glyphHeight;
  private int spacing;
  private boolean sequentialGlyphs = true;

  /**
   * Tinted copy: shares the characters and widths, but draws from a recoloured sheet.
   */
  public SmileyFont(SmileyFont src, int tint) {
    this.glyphChars = src.glyphChars;
    this.glyphWidths = src.glyphWidths;
    this.glyphHeight = src.glyphHeight;
    this.spacing = src.spacing;
    this.glyphSheet = GradientRenderer.tintOpaquePixels(src.glyphSheet, tint);
  }

  public SmileyFont(String chars, byte[] widths, int height, Image sheet,
      int spacing) {
    this.glyphChars = chars;
    this.glyphWidths = widths;
    this.glyphHeight = height;
    this.spacing = spacing;
    this.glyphSheet = sheet;
  }

  public final void drawText(Graphics g, String str, int x, int y, int anchor) {
    int currentX = x;
    int length = str.length();
    // Right and centre anchors shift the start left by the full or half measured width.
    if ((anchor & Graphics.RIGHT) > 0) {
      currentX = x - measureWidth(str);
    } else if ((anchor & Graphics.HCENTER) > 0) {
      currentX = x - (measureWidth(str) >> 1);
    }
    if (smileysEnabled && smileySheet != null) {
      // Codes are tried in array order, not by their place in the text, so ':D' is found before
      // ':)' even when it comes later. The text before a match is drawn recursively, the frame is
      // centred on half the glyph height, and the scan restarts on the text after it.
      for (int s = 0; s < smileyCodes.length; s++) {
        String smiley = smileyCodes[s];
        if (str.indexOf(smiley) >= 0) {
          int idx = str.indexOf(smiley);
          String before = str.substring(0, idx);
          String after = str.substring(idx + smiley.length(), str.length());
          drawText(g, before, currentX, y, Graphics.LEFT | Graphics.TOP);
          int beforeWidth = measureWidth(before);
          g.drawRegion(smileySheet, s * smileySize, 0, smileySize, smileySize, 0,
              currentX + beforeWidth, y + (this.glyphHeight >> 1), Graphics.LEFT | Graphics.VCENTER);
          currentX = smileySize + currentX + beforeWidth;
          anchor = Graphics.LEFT | Graphics.TOP;
          str = after;
          length = str.length();
          // restart the smiley scan on the remaining text
          s = -1;
        }
      }
    }
    for (int i = 0; i < length; i++) {
      int glyphIdx = this.glyphChars.indexOf(str.charAt(i));
      if (glyphIdx == -1) {
        glyphIdx = 0;
      }
      if (glyphIdx >= 0) {
        if (this.sequentialGlyphs) {
          g.drawRegion(this.glyphSheet, 0, glyphIdx * this.glyphHeight,
              this.glyphWidths[glyphIdx], this.glyphHeight, 0, currentX, y, Graphics.LEFT | Graphics.TOP);
        } else {
          g.drawRegion(this.glyphSheet, ((int[]) null)[glyphIdx], 0,
              this.glyphWidths[glyphIdx], this.glyphHeight, 0, currentX, y, Graphics.LEFT | Graphics.TOP);
        }
      }
      // Spacing goes between glyphs only, none after the last, matching measureWidth.
      currentX += this.glyphWidths[glyphIdx]
          + (i < length - 1 ? this.spacing : 0);
    }
  }

  public final void drawTextSimple(Graphics g, String str, int x, int y,
      int color, int anchor) {
    drawText(g, str, x, y, 0);
  }

  /**
   * Splits at the first code found in array order and adds both sides' widths to one smiley width,
   * with no spacing around the smiley.
   */
  public final int measureWidth(String str) {
    if (smileysEnabled && smileySheet != null && smileyCodes != null) {
      for (int i = 0; i < smileyCodes.length; i++) {
        String smiley = smileyCodes[i];
        if (str.indexOf(smiley) >= 0) {
          int idx = str.indexOf(smiley);
          String before = str.substring(0, idx);
          String after = str.substring(idx + smiley.length(), str.length());
          int totalWidth = 0;
          totalWidth += measureWidth(before);
          totalWidth += smileySize;
          totalWidth += measureWidth(after);
          return totalWidth;
        }
      }
    }
    int totalWidth = 0;
    int strLength = str.length();
    for (int i = 0; i < strLength; i++) {
      int glyphIdx = this.glyphChars.indexOf(str.charAt(i));
      if (glyphIdx == -1) {
        glyphIdx = 0;
      }
      totalWidth += this.glyphWidths[glyphIdx]
          + (i < strLength - 1 ? this.spacing : 0);
    }
    return totalWidth;
  }

  /**
   * Greedy wrap: a line grows while it fits maxWidth, then breaks at the last space seen; a
   * newline forces a break and is dropped. A run with no space breaks at the first character that
   * overflows, and lines are trimmed, so a break at a space leaves no leading blank.
   */
  public final String[] wrapText(String text, int maxWidth) {
    Vector lines = new Vector();
    int textLength = text.length();
    int lineStart = 0;
    for (int pos = 0; pos < textLength;) {
      int end = pos;
      int lastSpace = -1;
      while (end < textLength) {
        if (measureWidth(text.substring(pos, end + 1)) <= maxWidth) {
          if (text.charAt(end) == ' ') {
            lastSpace = end;
          } else if (text.charAt(end) == '\n') {
            lastSpace = end;
            break;
          }
          end++;
          continue;
        }
        if (lastSpace == -1) {
          lastSpace = end;
        }
        break;
      }
      // Breaks at the space only if text remains and the space lies after the line start;
      // otherwise the line ends where measuring stopped.
      if ((end != textLength) && (lastSpace > pos))
      {
        pos = lastSpace;
      } else {
        pos = end;
      }
      lines.addElement(text.substring(lineStart, pos).trim());
      if ((pos >= 0) && (pos < textLength) && (text.charAt(pos) == '\n')) {
        pos++;
      }
      lineStart = pos;
    }
    int lineCount = lines.size();
    String[] result = new String[lineCount];
    lines.copyInto(result);
    return result;
  }

  public final int getGlyphHeight() {
    return this.glyphHeight;
  }
}
