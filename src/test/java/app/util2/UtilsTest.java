/*
 * Runs the small helpers in app.util2 under Robolectric, each test on its own: where a day starts
 * and how days are labelled, falling back to the first listed device when the saved one is gone,
 * highlighting matches of a key in text, and the device id and Wi-Fi checks against shadowed
 * system services. Shared state is reached through the application context, AppSession and the
 * preference keys the app reads, such as "did".
 */
package app.util2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.style.StyleSpan;

import com.priberio.lxwparent.model.UserBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import app.user.AppSession;

/** The day arithmetic, device choice, highlighting and device facts the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void daysStartAtMidnightAndAreLabelledByCalendarDay() {
        Calendar c = Calendar.getInstance();
        // Every field below the day is set, so truncation has something to clear: 15:42:07.123
        // must come back as 00:00:00.000 of the same day in the default time zone.
        c.set(2024, Calendar.MAY, 20, 15, 42, 7);
        c.set(Calendar.MILLISECOND, 123);
        long t = c.getTimeInMillis();
        c.set(2024, Calendar.MAY, 20, 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        assertEquals(c.getTimeInMillis(), DateTimeUtils.startOfDayMillis(t));

        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        // A time one day back gets the relative label as a prefix, followed by a space and more
        // text.
        assertTrue(DateUtils.formatRelativeDay(day.getTimeInMillis()).startsWith("昨天 "));
        day = Calendar.getInstance();
        day.add(Calendar.MONTH, -1);  // the same day of the month, a month ago
        long old = day.getTimeInMillis();
        // A month back falls outside the relative labels, so the result is the full pattern, built
        // here the same way for comparison.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(old), DateUtils.formatRelativeDay(old));

        // A null date gives an empty string rather than throwing.
        assertEquals("", DateUtils.formatDate(null));
    }

    @Test
    public void aRemovedDeviceFallsBackToTheFirstOfTheList() {
        Context c = RuntimeEnvironment.getApplication();
        // The saved device is one the new list does not hold, so selectDid must fall back. It puts
        // that very first bean into the session and stores its did under the "did" key.
        UserBean.DidBean gone = new UserBean.DidBean();
        gone.setDid("gone");
        DidManager.saveDid(c, gone);
        UserBean.DidBean first = new UserBean.DidBean();
        first.setDid("first");
        DidManager.selectDid(c, Collections.singletonList(first));
        assertSame(first, AppSession.getInstance().getDeviceBean());
        assertEquals("first", PrefsUtils.getString(c, "did"));
    }

    @Test
    public void anEmptyKeyHighlightsNothing() {
        SpanBuilder text = new SpanBuilder("学校 安全区域");
        // Counts the spans made. A search that never moves past an empty key would ask for spans
        // forever, so more than three fails the test instead of hanging it.
        int[] made = {0};
        text.setSpanForMatches("", () -> {
            if (++made[0] > 3) throw new AssertionError("the search does not move on");
            return new StyleSpan(1);
        });
        assertEquals(0, text.getSpans(0, text.length(), Object.class).length);
        // The key occurs once in the text, so exactly one span is added.
        text.setSpanForMatches("安全", () -> new StyleSpan(1));
        assertEquals(1, text.getSpans(0, text.length(), Object.class).length);
    }

    @Test
    public void deviceIdAndWifiState() {
        Context c = RuntimeEnvironment.getApplication();
        // recent Android refuses the telephony id: the next source is used
        shadowOf((TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        // With the telephony permission refused, the id comes from ANDROID_ID, set here to a known
        // value.
        Settings.Secure.putString(c.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        assertEquals("a1b2c3d4", SystemUtils.getUniqueDeviceId(c));

        // on mobile data alone Wi-Fi is not connected
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        assertFalse(SystemUtils.isWifiConnected(c));
        // A connected Wi-Fi network, set both as the Wi-Fi entry and as the active network, turns
        // the check true.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        assertTrue(SystemUtils.isWifiConnected(c));
    }
}
