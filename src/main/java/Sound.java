import javax.microedition.media.Manager;

// ═══════════════════════════════════════════════════════════════════════════════
//  Sound — plays the effects of a Resources track as tones while sound is on.
//  Sound is optional on a phone: nothing here ever throws.
// ═══════════════════════════════════════════════════════════════════════════════
public final class Sound {
   Resources track;
   int[] tones;
   boolean enabled = false;

   public final void load() {
      if (track != null) {
         tones = track.tones;
      }
   }

   public final void setEnabled(boolean on) {
      enabled = on;
   }

   public final void play(int effect) {
      if (!enabled || tones == null || effect * 2 + 1 >= tones.length) {
         return;
      }
      try {
         Manager.playTone(tones[effect * 2], tones[effect * 2 + 1], 80);
      } catch (Exception e) {
      }
   }

   /** A tone lasts a few milliseconds and ends by itself: nothing is left playing to stop. */
   public final void stop() {
   }
}
