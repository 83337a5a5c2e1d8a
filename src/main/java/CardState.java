/*
 * One plot of the crop farm (GameState's cards). Filled from 108/1/96 and 108/2/80 in wire order:
 * pauseTime (version), id (the plot id sent back in farm actions), cropId
 * (0 empty, < 0 unusable, 56/57 special), cropName (the yield text), active (weeds), stage (pests),
 * score (fertilized), count (times stolen from), cooldown (growth per minute), rank / bonus (weeds /
 * pests this visitor added), extra (times this visitor stole), elapsed and duration (growth),
 * mode / flag (status / sub-status; 0/1 stops the growth timer). tier is the growth stage 0..5.
 */
import javax.microedition.lcdui.Image;

public final class CardState {
   public Image icon;
   public byte tier;
   public byte hoursLeft;
   public byte minutesLeft;
   public byte percent;
   public int count;
   public byte score;
   public long id;
   public long startTime;
   public long pauseTime;
   public int elapsed;
   public int extra;
   public byte rank;
   public int secondsSince;
   public byte bonus;
   public byte stage;
   public byte active;
   public byte mode;
   public byte flag;
   private int remaining;
   public int duration;
   public int cooldown;
   public int cropId;
   public String cropName;

   public final void updateTimer() {
      if(this.cropId <= 0) {
         return;
      }
      int stageDuration = this.duration / 5;
      this.secondsSince = (int)((System.currentTimeMillis() - this.startTime) / 1000L);
      int totalElapsed = this.elapsed + this.secondsSince;
      if(this.duration > 0) {
         this.tier = (byte)(totalElapsed * 5 / this.duration);
         if(this.tier < 0) {
            this.tier = 0;
         } else if(this.tier > 5) {
            this.tier = 5;
         }
      }
      if(totalElapsed >= this.duration) {
         this.remaining = 0;
         this.hoursLeft = 0;
         this.minutesLeft = 0;
         return;
      }
      this.remaining = (this.tier + 1) * stageDuration - totalElapsed;
      byte[] timeParts = GameUtils.splitDuration(this.remaining);
      this.hoursLeft = timeParts[0];
      this.minutesLeft = timeParts[1];
      this.percent = (byte)(this.elapsed * 100 / this.duration);
   }

   public final void updateIcon() {
      if(this.cropId == 0) {
         this.icon = null;
         return;
      }
      if(this.cropId < 0) {
         this.icon = FarmScreen2.getInstance().plotImage;
         return;
      }
      switch(this.tier) {
      case 0:
         this.icon = FarmScreen2.getInstance().readyPlotImage;
         return;
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
         Image progressImage = AppContext.getStageImage(this.cropId, this.tier);
         if(progressImage != null && progressImage.getWidth() <= AppContext.minImageWidth) {
            progressImage = null;
         }
         this.icon = progressImage;
         return;
      default:
      }
   }

   public final void reset() {
      this.cropId = 0;
      this.active = 0;
      this.stage = 0;
      this.score = 0;
      this.count = 0;
      this.tier = 0;
      this.extra = 0;
      this.rank = 0;
      this.elapsed = 0;
      this.duration = 0;
      this.bonus = 0;
      this.mode = 0;
      this.flag = 0;
      this.cooldown = 60;
   }
}
