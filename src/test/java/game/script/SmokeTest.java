package game.script;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.xs.eggguess.hw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void splashShowsVersion() {
        StartActivity a = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals("1.0.0", ((TextView) a.findViewById(R.id.VersionView)).getText().toString());
    }
}
