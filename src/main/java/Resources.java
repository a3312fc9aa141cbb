// ═══════════════════════════════════════════════════════════════════════════════
//  Resources — tone data of the sound effects (the game ships no sound files).
// ═══════════════════════════════════════════════════════════════════════════════
public final class Resources {
   // Per effect id: MIDI note, length in ms. Effect 1: cue strike, contact, pocket, menu confirm
   int[] tones = {0, 0, 84, 30};
}
