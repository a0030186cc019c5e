/*
 * Pins the exact outputs of the text utilities under Robolectric: the encrypt/decrypt pair and its
 * demo main, a URL splitter that returns a base URL and a parameter map, and StringUtils'
 * emptiness test, size and elapsed-time formats, and span builders.
 */
package game.script.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import game.script.DeAndAntiProtectUtil;
import game.script.dogAnother.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** DeAndAntiProtectUtil, LinkHelper and StringUtils. */
@RunWith(RobolectricTestRunner.class)
public class TextHelpersTest {

    @Test
    public void encryptDecryptAndMain() {
        // Mixes JSON punctuation with non-ASCII text; null passes through both ways.
        String plain = "{\"vi\":\"1.0.0\",\"clang\":\"中文\"}";
        String cipher = DeAndAntiProtectUtil.encrypt(plain);
        assertEquals(plain, DeAndAntiProtectUtil.decrypt(cipher));
        assertNull(DeAndAntiProtectUtil.encrypt(null));
        assertNull(DeAndAntiProtectUtil.decrypt(null));

        // Restoring System.out in finally keeps a failing main from leaving later output in the
        // buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            DeAndAntiProtectUtil.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // Trimming the cipher keeps trailing whitespace from defeating the containment check.
        assertTrue(printed.toString().contains(DeAndAntiProtectUtil.encrypt("我爱编码！").trim()));
    }

    @Test
    public void parseLinkWithAndWithoutQuery() {
        // Surrounding spaces are trimmed, and with x given twice the later value 3 wins.
        LinkHelper.UrlEntity e = LinkHelper.parseLink("  http://h/p?x=1&y=2&x=3  ");
        assertEquals("http://h/p", e.baseUrl);
        assertEquals("3", e.params.get("x"));
        assertEquals("2", e.params.get("y"));
        // An empty value maps to an empty string, and the empty pair between && is skipped.
        LinkHelper.UrlEntity empty = LinkHelper.parseLink("http://h/p?a=&&b=2");
        assertEquals("", empty.params.get("a"));
        assertEquals("2", empty.params.get("b"));
        LinkHelper.UrlEntity plain = LinkHelper.parseLink("http://h/p");
        assertEquals("http://h/p", plain.baseUrl);
        // No query leaves the map null; blank or null input still returns an entity, with a null
        // base URL.
        assertNull(plain.params);
        assertNull(LinkHelper.parseLink("   ").baseUrl);
        assertNull(LinkHelper.parseLink(null).baseUrl);
    }

    @Test
    public void emptyAndSizes() {
        assertTrue(StringUtils.isEmpty(null));
        assertTrue(StringUtils.isEmpty(""));
        // The word null matches in any case, while a lone space is not empty.
        assertTrue(StringUtils.isEmpty("NuLL"));
        assertFalse(StringUtils.isEmpty(" "));
        // Zero has no decimal, other sizes have one, and the top unit is written G.
        assertEquals("0 B", StringUtils.formatSiza(0));
        assertEquals("512.0 B", StringUtils.formatSiza(512));
        assertEquals("1.5 KB", StringUtils.formatSiza(1536));
        assertEquals("1.0 MB", StringUtils.formatSiza(1048576));
        assertEquals("1.0 G", StringUtils.formatSiza(1073741824L));
        // 1572864 is 1.5 MB and rounds up to 2; 524287 is just under 0.5 MB and gives 0.
        assertEquals(2, StringUtils.formatSizaForMB(1572864));
        assertEquals(0, StringUtils.formatSizaForMB(524287));
    }

    @Test
    public void timeAgoTakesSecondsOrMillis() {
        long now = System.currentTimeMillis();
        // One hour already counts as one, so under a day is not zero; 50 hours, 2.08 days, gives
        // two whether passed in seconds or milliseconds.
        assertEquals("1 天", StringUtils.getTimeAgo(now - 3600_000L));
        assertEquals("2 天", StringUtils.getTimeAgo((now - 50 * 3600_000L) / 1000));
        assertEquals("2 天", StringUtils.getTimeAgo(now - 50 * 3600_000L));
        // A future time and zero both give the fallback text.
        assertEquals("未知时间", StringUtils.getTimeAgo(now + 3600_000L));
        assertEquals("未知时间", StringUtils.getTimeAgo(0));
    }

    @Test
    public void lightTextAndGradient() {
        int[] clicks = {0};
        // With both flags on, each of the two win matches gets one span of every kind.
        SpannableStringBuilder b = StringUtils.lightText(RuntimeEnvironment.getApplication(), "a win, a win", "win",
                android.R.color.black, true, true, 30, v -> clicks[0]++);
        assertEquals(2, b.getSpans(0, b.length(), ForegroundColorSpan.class).length);
        assertEquals(2, b.getSpans(0, b.length(), StyleSpan.class).length);
        assertEquals(2, b.getSpans(0, b.length(), UnderlineSpan.class).length);
        assertEquals(2, b.getSpans(0, b.length(), AbsoluteSizeSpan.class).length);
        assertEquals(2, b.getSpans(0, b.length(), ClickableSpan.class).length);
        b.getSpans(0, b.length(), ClickableSpan.class)[0].onClick(null);
        assertEquals(1, clicks[0]);
        // The short overload adds only a colour span, starting at index 2 where win begins.
        SpannableStringBuilder plain = StringUtils.lightText(RuntimeEnvironment.getApplication(), "a win", "win", android.R.color.black);
        assertEquals(0, plain.getSpans(0, plain.length(), StyleSpan.class).length);
        assertEquals(2, plain.getSpanStart(plain.getSpans(0, plain.length(), ForegroundColorSpan.class)[0]));

        TextView tv = new TextView(RuntimeEnvironment.getApplication());
        tv.setText("gradient");
        // The gradient is applied as a shader on the view's paint.
        StringUtils.setGradientFont(tv, Color.RED, Color.BLUE);
        assertNotNull(tv.getPaint().getShader());
    }
}
