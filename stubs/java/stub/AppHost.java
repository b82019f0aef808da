// Stand-in for the phone: runs the app in Robolectric for the README start command.
package stub;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrarel.eanfind.MainActivity;
import com.solrarel.eanfind.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Stand-in for the phone: starts the API stand-in, launches the app's launcher activity,
 * MainActivity, in Robolectric with a French phone's settings, and prints the home screen's
 * top-sales strip. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "fr-rFR")
public class AppHost {
    @Test
    public void start() throws Exception {
        System.out.println("API stand-in: " + ApiStub.start());
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup top = (ViewGroup) home.findViewById(R.id.topList);
        for (long end = System.currentTimeMillis() + 30000; top.getChildCount() == 0 && System.currentTimeMillis() < end; ) {
            // Unlike a real phone, whose main looper runs queued tasks by itself, Robolectric's
            // paused looper runs them only when idle() is called here.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        ViewGroup strip = (ViewGroup) top.getChildAt(0);
        System.out.println("Top ventes (" + strip.getChildCount() + "):");
        for (int i = 0; i < strip.getChildCount(); i++)
            System.out.println("  " + ((TextView) strip.getChildAt(i).findViewById(R.id.topTitle)).getText() + " - "
                    + ((TextView) strip.getChildAt(i).findViewById(R.id.topPrice)).getText());
    }
}
