// Stand-in for the font callback that receives a loaded typeface.
package h;

import android.graphics.Typeface;

public interface s_2 {

    void b(Typeface typeface);

}
