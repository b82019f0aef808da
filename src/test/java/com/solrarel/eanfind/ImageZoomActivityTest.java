/*
 * Robolectric tests of ImageZoomActivity, which is launched with a semicolon-separated list of
 * image URLs and the URL of the tapped image. The first test checks that the pager opens on that
 * image. It then feeds hand-built two-finger touch events to a TouchImageView and reads its image
 * matrix to confirm that the pinch enlarged the picture. The second test drives the activity
 * through pause, stop, restart and resume and checks that the pager keeps its page count.
 */
package com.solrarel.eanfind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class ImageZoomActivityTest extends AppTest {

    /**
     * Builds a finger MotionEvent from flat x,y pairs, one pointer per pair, with ids 0 to n-1.
     * For example, (150,150,250,250) gives two pointers: id 0 at 150,150 and id 1 at 250,250. The
     * integer division drops an odd trailing value.
     */
    private static MotionEvent evenement(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] proprietes = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coordonnees = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            proprietes[i] = new MotionEvent.PointerProperties();
            proprietes[i].id = i;
            proprietes[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coordonnees[i] = new MotionEvent.PointerCoords();
            coordonnees[i].x = xy[2 * i];
            coordonnees[i].y = xy[2 * i + 1];
            coordonnees[i].pressure = 1;
            coordonnees[i].size = 1;
        }
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both now. The trailing arguments set metaState 0,
        // buttonState 0, x and y precision 1, deviceId 0, edgeFlags 0, source 0 and flags 0.
        return MotionEvent.obtain(t, t, action, n, proprietes, coordonnees, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void j17_zoomPagerOpensAtTheTappedImageAndPinchZooms() {
        // The base comes from the eanfind.url system property with the .fr domain appended, so the
        // three URLs below differ only in their final number.
        String site = System.getProperty("eanfind.url") + ".fr/img/zoom/P1-";
        // Three URLs, each closed by a semicolon, with the second named as tapped. The pager must
        // therefore report 3 pages with current item 1, the zero-based index of P1-2.
        ImageZoomActivity zoom = lancer(ImageZoomActivity.class,
                "urls", site + "1.png;" + site + "2.png;" + site + "3.png;", "url", site + "2.png");
        ViewPager pager = (ViewPager) zoom.findViewById(R.id.pagerImages);
        attendre(() -> visible(pager));
        assertEquals(View.GONE, zoom.findViewById(R.id.ProgressBarZoom).getVisibility());
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        // Keeps the last TouchImageView among the pager's attached children, since the loop
        // overwrites earlier ones. If none is attached, image stays null and the layout call
        // fails.
        TouchImageView image = null;
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i) instanceof TouchImageView)
                image = (TouchImageView) pager.getChildAt(i);
        // Laid out by hand at 400x400 so that every touch coordinate used below falls inside the
        // view.
        image.layout(0, 0, 400, 400);
        image.onTouchEvent(evenement(MotionEvent.ACTION_DOWN, 150, 150));
        // The pointer index is shifted into the action bits so the second finger goes down at
        // index 1. The two fingers then start 100 apart on each axis.
        image.onTouchEvent(evenement(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 150, 250, 250));
        // The two moves spread the fingers to 200, then 300 apart on each axis, a span three times
        // the starting one. That leaves room above the 1.5 scale threshold checked below.
        image.onTouchEvent(evenement(MotionEvent.ACTION_MOVE, 100, 100, 300, 300));
        image.onTouchEvent(evenement(MotionEvent.ACTION_MOVE, 50, 50, 350, 350));
        float[] valeurs = new float[9];
        image.getImageMatrix().getValues(valeurs);
        // An ImageView applies its own matrix only under the MATRIX scale type, so getImageMatrix
        // reflects the zoom only when this holds.
        assertEquals(ImageView.ScaleType.MATRIX, image.getScaleType());
        assertTrue("pinched open, the image is larger", valeurs[Matrix.MSCALE_X] > 1.5f);
    }

    @Test
    public void j17_theImagesStayWhenTheUserComesBack() {
        String site = System.getProperty("eanfind.url") + ".fr/img/zoom/P1-";
        // Built through an ActivityController instead of lancer, so the test can step the
        // lifecycle itself.
        ActivityController<ImageZoomActivity> controleur = Robolectric.buildActivity(ImageZoomActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImageZoomActivity.class)
                        .putExtra("urls", site + "1.png;" + site + "2.png;").putExtra("url", site + "1.png")).setup();
        ViewPager pager = (ViewPager) controleur.get().findViewById(R.id.pagerImages);
        int pages = pager.getAdapter().getCount();
        // The count read before this full stop-and-restart cycle must survive it unchanged.
        controleur.pause().stop().restart().start().resume();
        attendre(() -> visible(pager));
        assertEquals(pages, pager.getAdapter().getCount());
        // Destroys the activity so it does not outlive the test.
        controleur.pause().stop().destroy();
    }
}
