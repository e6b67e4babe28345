/*
 * Converts a regex match to an Integer by parsing its whole matched text. For example, "42" gives
 * 42, and non-digit text throws NumberFormatException.
 */
package app;

import com.ajdnikov.anzilock.MainActivity;

import kotlin.jvm.functions.Function1;
import kotlin.text.MatchResult;

import r1.h_2;

public final class MatchGroupToInt implements Function1<MatchResult, Integer> {
    @Override
    public final Integer invoke(MatchResult it) {
        int requestCode = MainActivity.initGuard;
        h_2.e(it, "it");
        String group = it.getValue();
        h_2.d(group, "group(...)");
        return Integer.valueOf(Integer.parseInt(group));
    }
}
