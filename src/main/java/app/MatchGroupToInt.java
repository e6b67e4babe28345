package app;

import com.ajdnikov.anzilock.MainActivity;

import q1.l_2;
import r1.h_2;
import kotlin.text.MatchResult;

public final class MatchGroupToInt implements l_2 {
    @Override
    public final Object j(Object obj) {
        MatchResult it = (MatchResult) obj;
        int requestCode = MainActivity.initGuard;
        h_2.e(it, "it");
        String group = it.getValue();
        h_2.d(group, "group(...)");
        // Throws NumberFormatException when the matched text is not a decimal number within int
        // range.
        return Integer.valueOf(Integer.parseInt(group));
    }
}
