// Stand-in for androidx ColorUtils' obfuscated name: hands on to android.graphics.Color.
package androidx.core.graphics;

import android.graphics.Color;

public class a_2 {
    public static void a(int color, float[] hsv) {
        Color.colorToHSV(color, hsv);
    }
}
