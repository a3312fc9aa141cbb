import javax.microedition.lcdui.Graphics;

// ═══════════════════════════════════════════════════════════════════════════════
//  Font — the game's text font.
//
//  The bitmap font resource named by the game is not part of this repository, so
//  the text is drawn with the device's own small plain font instead.
// ═══════════════════════════════════════════════════════════════════════════════
public final class Font {
   javax.microedition.lcdui.Font face;

   public Font(String resource) {
      face = javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_SYSTEM,
            javax.microedition.lcdui.Font.STYLE_PLAIN, javax.microedition.lcdui.Font.SIZE_SMALL);
   }

   public final int getHeight() {
      return face.getHeight();
   }

   public final int textWidth(String text) {
      return face.stringWidth(text);
   }

   /** Draws text with its top at y; align 0 = x is the left edge, 1 = x is the centre. */
   public final void drawText(Graphics g, String text, int x, int y, int align, boolean alt) {
      g.setFont(face);
      g.setColor(0xFFFFF0);
      if (align == 1) {
         g.drawString(text, x, y, Graphics.TOP | Graphics.HCENTER);
      } else {
         g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
      }
   }
}
