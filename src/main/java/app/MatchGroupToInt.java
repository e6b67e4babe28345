package app;

import com.ajdnikov.anzilock.MainActivity;

import q1.l_2;
import r1.h_2;
import y1.c_2;

public final class MatchGroupToInt implements l_2 {
    @Override
    public final Object j(Object obj) {
        c_2 it = (c_2) obj;
        int requestCode = MainActivity.initGuard;
        h_2.e(it, "it");
        String group = it.a.group();
        h_2.d(group, "group(...)");
        // Throws NumberFormatException when the matched text is not a decimal number within int
        // range.
        return Integer.valueOf(Integer.parseInt(group));
    }
}
