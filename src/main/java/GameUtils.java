/*
 * Static helpers: a seed-stepping random number, a mirrored copy of an image, clamp, abs and max,
 * thousands grouping with dots or commas, and a split of seconds into hours, minutes, seconds and
 * days.
 */
import java.util.Random;

import javax.microedition.lcdui.Image;

public final class GameUtils {
  public static long seed;
  private static Random generator = new Random();

  /**
   * Reseeds with the incremented seed on each call, so setting seed to an earlier value replays
   * the same results; a zero maxValue throws ArithmeticException.
   */
  public static int nextRandom(int maxValue) {
    seed++;
    generator.setSeed(seed);
    return Math.abs(generator.nextInt()) % maxValue;
  }

  /**
   * Swaps each pixel with its mirror at width-1-col in the same row; for odd widths the middle
   * column stays put.
   */
  public static Image flipHorizontal(Image src) {
    int width = src.getWidth();
    int height = src.getHeight();
    int halfWidth = width >> 1;
    int[] pixels = new int[width * height];
    src.getRGB(pixels, 0, width, 0, 0, width, height);
    for (int row = 0; row < height; row++) {
      int startIdx = row * width;
      int endIdx = (row + 1) * width - 1;
      for (int col = 0; col < halfWidth; col++) {
        int temp = pixels[startIdx + col];
        pixels[startIdx + col] = pixels[endIdx - col];
        pixels[endIdx - col] = temp;
      }
    }
    return Image.createRGBImage(pixels, width, height, true);
  }

  public static int clamp(int value, int min, int max) {
    if (value < min) {
      return min;
    } else if (value > max) {
      return max;
    } else {
      return value;
    }
  }

  /**
   * Peels three digits at a time from the right: 1234567 gives '567', then '234.567', with '1'
   * left in front, so '1.234.567'; values under 1000 come back unchanged.
   */
  public static String formatWithDots(long value) {
    String result = "";
    String raw = new StringBuffer().append("").append(value).toString();
    while (raw.length() > 3) {
      if (result.length() == 0) {
        result = raw.substring(raw.length() - 3, raw.length());
      } else {
        result = new StringBuffer().append(raw.substring(raw.length() - 3, raw.length()))
            .append(".").append(result).toString();
      }
      raw = raw.substring(0, raw.length() - 3);
    }
    if (result.length() == 0) {
      return raw;
    } else {
      result = new StringBuffer().append(raw).append(".").append(result).toString();
      return result;
    }
  }

  /**
   * Same grouping with commas: 1234567 gives '1,234,567'.
   */
  public static String formatWithCommas(long value) {
    String result = "";
    String raw = new StringBuffer().append("").append(value).toString();
    while (raw.length() > 3) {
      if (result.length() == 0) {
        result = raw.substring(raw.length() - 3, raw.length());
      } else {
        result = new StringBuffer().append(raw.substring(raw.length() - 3, raw.length()))
            .append(",").append(result).toString();
      }
      raw = raw.substring(0, raw.length() - 3);
    }
    if (result.length() == 0) {
      return raw;
    } else {
      result = new StringBuffer().append(raw).append(",").append(result).toString();
      return result;
    }
  }

  public static int abs(int value) {
    if (value > 0) {
      return value;
    } else {
      return -value;
    }
  }

  /**
   * Returns {hours of day, minutes, seconds, days}, with minutes taken after rounding the total up
   * to a whole minute: 3725 s is 62 min 5 s, rounded to 63 min, so {1, 3, 5, 0}.
   */
  public static byte[] splitDuration(long seconds) {
    int totalMinutes = (int) (seconds / 60L);
    if ((seconds % 60L) != 0L) {
      totalMinutes++;
    }
    int hours = totalMinutes / 60;
    byte minutes = (byte) (totalMinutes % 60);
    byte secondsPart = (byte) (seconds % 60L);
    byte days = (byte) (hours / 24);
    byte hoursRemainder = (byte) (hours % 24);
    byte[] result = new byte[4];
    result[0] = hoursRemainder;
    result[1] = minutes;
    result[2] = secondsPart;
    result[3] = days;
    return result;
  }

  public static int max(int a, int b) {
    if (a > b) {
      return a;
    } else {
      return b;
    }
  }
}
