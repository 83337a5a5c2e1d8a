/*
 * Holds a command's numeric id, label, attached data and listener, and passes invoke calls on to
 * that listener. Two shared instances, ids -1 and -2, are built when the class loads.
 */
import javax.microedition.lcdui.Image;

public final class Command2 {

   public static final Command2 CANCEL;
   public static final Command2 OK;
   public int id;
   public String label;
   public Object data;
   public Image icon;
   public EventHandler listener;
   private static EventHandler defaultListener;


   /**
    * The id stays at -1 when none is given.
    */
   public Command2(String label, EventHandler listener) {
      this(-1, label, listener);
   }

   public Command2(int id, String label, EventHandler listener) {
      this(-1, label, (Image)null, listener);
      // The chained call passes -1, so the given id takes effect only through this assignment.
      this.id = id;
   }

   public Command2(int id, String label, Object data, EventHandler listener) {
      this(id, label, (Image)null, listener);
      this.data = data;
   }

   private Command2(int id, String label, Image icon, EventHandler listener) {
      this.id = id;
      this.label = label;
      this.icon = null;
      this.listener = listener;
   }

   /**
    * Does nothing when no listener is set, and eventData is passed on unchanged.
    */
   public final void invoke(Object eventData) {
      if(this.listener != null) {
         this.listener.handleEvent(eventData);
      }

   }

   static {
      // This is assigned first so that CANCEL and OK are built with a non-null listener, and both
      // share this one ErrorHandler.
      defaultListener = new ErrorHandler();
      CANCEL = new Command2(-1, Captions.get(0), defaultListener);
      OK = new Command2(-2, Captions.get(6), defaultListener);
   }
}
