/*
 * Keeps a static table of timed events keyed by id, stored as a record and surfaced as toast
 * reminders. loadEvents rebuilds the table from the stored record, and addEvent inserts or
 * replaces an event by id in memory only. notifyDueEvents collects the events due for a reminder,
 * shows one chosen at random, and drops expired events, rewriting the record when any were
 * dropped. The static initializer creates the table, the lock and the due list before any of these
 * methods run.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class ScheduledEvent {
  private static Hashtable events;
  private int id;
  private long startTime;
  private int durationMillis;
  /**
   * This is 0 until the first reminder and is not stored, so a reloaded event can be reminded on
   * the first check.
   */
  private long lastNotifiedTime;
  private String message;
  private static Object lock;
  public static boolean running;
  /**
   * The due list is reused and emptied at the start of each notifyDueEvents call.
   */
  private static Vector dueEvents;

  public ScheduledEvent(int id, long startTime, int durationMillis, String message) {
    this.id = id;
    this.startTime = startTime;
    this.durationMillis = durationMillis;
    this.message = message;
  }

  public static void startWorker() {
    running = true;
    new Thread(new KeepAliveTask()).start();
  }

  public static void notifyDueEvents() {
    boolean removed = false;
    long now = System.currentTimeMillis();
    dueEvents.removeAllElements();
    Enumeration elements = events.elements();
    while (elements.hasMoreElements()) {
      ScheduledEvent event = (ScheduledEvent)elements.nextElement();
      if (now < event.startTime) {
        // upcoming within 10 minutes: remind at most every 2 minutes
        if (now > event.startTime - 600000L && now - event.lastNotifiedTime > 120000L) {
          dueEvents.addElement(event);
        }
      } else if (now < event.startTime + (long)event.durationMillis) {
        // running: remind at most every 5 minutes
        if (now - event.lastNotifiedTime > 300000L) {
          dueEvents.addElement(event);
        }
      } else {
        // expired
        synchronized (lock) {
          events.remove(new Integer(event.id));
          removed = true;
        }
      }
    }

    if (!dueEvents.isEmpty()) {
      // Only the picked event gets a new lastNotifiedTime, so the other due events stay eligible
      // on the next call.
      ScheduledEvent picked = (ScheduledEvent)dueEvents.elementAt(GameUtils.nextRandom(dueEvents.size()));
      UiScreen.showToast(picked.message);
      picked.lastNotifiedTime = now;
    }

    if (removed) {
      saveEvents();
    }
  }

  public static void addEvent(ScheduledEvent event) {
    synchronized(lock) {
      events.put(new Integer(event.id), event);
    }
  }

  public static void loadEvents() {
    synchronized(lock) {
      events.clear();
      // The record holds an int count followed, for each event, by an int id, a long start time,
      // an int duration and a UTF message, which is the order saveEvents writes.
      byte[] data = SpeechBubble2.readRecord("event_list", 1);
      if (data != null) {
        try {
          DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));
          int count = input.readInt();

          for(int i = 0; i < count; ++i) {
            ScheduledEvent event = new ScheduledEvent(input.readInt(), input.readLong(), input.readInt(), input.readUTF());
            events.put(new Integer(event.id), event);
          }

          input.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  public static void saveEvents() {
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream output = new DataOutputStream(bytes);
      output.writeInt(events.size());
      Enumeration elements = events.elements();

      while (elements.hasMoreElements()) {
        ScheduledEvent event = (ScheduledEvent)elements.nextElement();
        output.writeInt(event.id);
        output.writeLong(event.startTime);
        output.writeInt(event.durationMillis);
        output.writeUTF(event.message);
      }

      output.close();
      // The store is deleted before writing so the record holds only the current list.
      SpeechBubble2.deleteStore("event_list");
      SpeechBubble2.writeRecord("event_list", bytes.toByteArray());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Two events are equal when their ids match, since hashCode returns the id.
   */
  public final boolean equals(Object other) {
    if (this.hashCode() == other.hashCode()) {
      return true;
    } else {
      return false;
    }
  }

  public final int hashCode() {
    return this.id;
  }

  static {
    events = new Hashtable();
    lock = new Object();
    running = false;
    dueEvents = new Vector();
  }
}
