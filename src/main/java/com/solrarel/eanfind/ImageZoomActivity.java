/*
 * Shows a full-screen, swipeable gallery of the images whose URLs arrive ';'-separated in the
 * "urls" extra. onCreate builds one TouchImageView per URL, asks ImageLoader to fill it, and
 * stores it in the static listeImages. Each ImageFragment carries only a page index and returns
 * the view at that index from the list. The pager is then advanced to the page whose URL equals
 * the "url" extra. finish clears the loader's cache and onDestroy empties the list.
 */
package com.solrarel.eanfind;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.solrarel.lazylist.ImageLoader;

import java.util.ArrayList;

public class ImageZoomActivity extends ActionBarActivity {


    /**
     * Static so the static ImageFragment can reach the views by index; entry i belongs to the i-th
     * URL of tabURL.
     */
    private static ArrayList<TouchImageView> listeImages = new ArrayList<TouchImageView>();
    ImageSlidePagerAdapter adapter = null;
    String listeURL;
    private ImageLoader loaderImage = null;

    @Override
    public void finish() {
        // Relies on onCreate having created the loader.
        loaderImage.clearCache();
        super.finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loaderImage = new ImageLoader(getApplicationContext());

        // on retire la status bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // on retire la action bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // This call must follow requestWindowFeature, which is refused once content has been set.
        setContentView(R.layout.image_zoom_fullscreen);

        // The spinner stays up until afficherPager swaps it for the pager.
        findViewById(R.id.ProgressBarZoom).setVisibility(ProgressBar.VISIBLE);

        Bundle objetBundle = getIntent().getExtras();
        listeURL = objetBundle.getString("urls");

        // For example, "a.jpg;b.jpg" yields two entries and therefore two pages.
        String[] tabURL = listeURL.split(";");
        for (String str : tabURL) {
            TouchImageView image = new TouchImageView(getBaseContext());
            loaderImage.DisplayImage(str, image, false, this);
            listeImages.add(image);
        }

        adapter = new ImageSlidePagerAdapter(this.getSupportFragmentManager());

        ViewPager pagerFiche = (ViewPager) findViewById(R.id.pagerImages);
        // A limit above the page count keeps every page's fragment alive, so pages are not torn
        // down and rebuilt while swiping.
        pagerFiche.setOffscreenPageLimit(listeImages.size() + 1);

        // on met l'adapter
        pagerFiche.setAdapter(adapter);

        // Steps forward from page 0 until the URL matches; if "url" equals the second entry, the
        // loop stops at index 1.
        while (!tabURL[pagerFiche.getCurrentItem()].equals(objetBundle.getString("url")))
            pagerFiche.setCurrentItem(pagerFiche.getCurrentItem()+1);

        while (listeImages.get(pagerFiche.getCurrentItem()) == null)
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
    }


    /**
     * Hides the progress spinner and reveals the pager in a single step.
     */
    public void afficherPager() {
        findViewById(R.id.ProgressBarZoom).setVisibility(View.GONE);
        findViewById(R.id.pagerImages).setVisibility(View.VISIBLE);
    }


    @Override
    protected void onDestroy() {
        // Empties the static list; otherwise the next launch would append after the old images and
        // shift every page index. A stopped screen keeps its pages for when the user comes back.
        listeImages.clear();
        super.onDestroy();
    }


    private class ImageSlidePagerAdapter extends FragmentStatePagerAdapter {

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        public ImageSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Only the index goes into the arguments, so a fragment recreated from its saved state
            // can still find its view in listeImages.
            ImageFragment fragment = new ImageFragment();
            Bundle args = new Bundle();
            args.putInt("position", position);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return listeImages.size();
        }
    }


    /**
     * Static so the framework can instantiate the fragment without an enclosing activity instance.
     */
    public static class ImageFragment extends Fragment {

        int position;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            position = getArguments().getInt("position");
        }


        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // Returns the shared image view instead of inflating a layout, so the page shows
            // whatever the loader has drawn into it.
            return listeImages.get(position);
        }


    }
}
