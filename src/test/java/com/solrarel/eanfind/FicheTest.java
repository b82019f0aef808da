/*
 * Robolectric tests of the Fiche product screen on the phone layout, where each section is a
 * ViewPager page built from a SectionFragment. Each test opens a product, waits for the pager
 * adapter, and reaches a page's view through the fragment whose section number argument matches.
 * The tests check the titles, the details, the histo preference, price comparison, accessories,
 * compatible products, images, videos, up navigation and the offline toast.
 */
package com.solrarel.eanfind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class FicheTest extends AppTest {

    @Before
    public void langue() {
        // The language preference is set before each launch, and j10 checks that the default
        // locale then becomes France.
        prefs().edit().putString("Language", "fr_FR").commit();
    }

    static Fiche fiche(String id, String gtin) {
        Fiche fiche = lancer(Fiche.class, "idProduct", id, "gtin", gtin);
        // Every test here waits for the pager adapter before it reads the screen.
        attendre(() -> ((ViewPager) fiche.findViewById(R.id.pager)).getAdapter() != null);
        return fiche;
    }

    private static View page(Fiche fiche, int section) {
        // Looks through the fragments for the one whose section number matches, 1 for details up
        // to 5 for videos, and waits until it has a view. Throws AssertionError when no fragment
        // has that number.
        for (Fragment f : fiche.getSupportFragmentManager().getFragments())
            if (f != null && f.getArguments().getInt(SectionFragment.ARG_SECTION_NUMBER) == section) {
                attendre(() -> f.getView() != null);
                return f.getView();
            }
        throw new AssertionError("no page " + section);
    }

    static String texte(View vue, int id) {
        // French number formats use no-break spaces, so they become plain spaces and the expected
        // strings can be written normally.
        return ((TextView) vue.findViewById(id)).getText().toString().replace('\u00a0', ' ');
    }

    private static List<String> titres(Fiche fiche) {
        PagerAdapter adapter = ((ViewPager) fiche.findViewById(R.id.pager)).getAdapter();
        List<String> titres = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            titres.add(String.valueOf(adapter.getPageTitle(i)));
        return titres;
    }

    /** The cells of an accessory page, row by row. */
    private static List<List<String>> lignes(View page) {
        // On the phone layout, both the accessories page and the compatible-products page place
        // their cells in accCompList.
        ViewGroup liste = (ViewGroup) page.findViewById(R.id.accCompList);
        attendre(() -> liste.getChildCount() > 0);
        List<List<String>> lignes = new ArrayList<>();
        ViewGroup tout = (ViewGroup) liste.getChildAt(0);
        for (int i = 0; i < tout.getChildCount(); i++) {
            List<String> ligne = new ArrayList<>();
            ViewGroup rangee = (ViewGroup) tout.getChildAt(i);
            for (int j = 0; j < rangee.getChildCount(); j++)
                ligne.add(texte(rangee.getChildAt(j), R.id.accId));
            lignes.add(ligne);
        }
        return lignes;
    }

    @Test
    public void j10_productPageShowsTheProductAndItsPages() {
        Fiche fiche = fiche("P1", "3760000000011");
        assertEquals("Smartphone Nova X 128 Go", texte(fiche.findViewById(android.R.id.content), R.id.nameProduct));
        assertEquals("P1", texte(fiche.findViewById(android.R.id.content), R.id.idProductFiche));
        assertEquals("Smartphone Nova X 128 Go", fiche.getSupportActionBar().getTitle());
        assertEquals(java.util.Locale.FRANCE, java.util.Locale.getDefault());
        // Prices use the French currency format, with a decimal comma and a euro sign after the
        // number.
        assertEquals("479,90 €", texte(fiche.findViewById(android.R.id.content), R.id.priceProductNew));
        assertEquals("389,00 €", texte(fiche.findViewById(android.R.id.content), R.id.priceProductUsed));
        assertEquals("[FICHE, COMPARER LES PRIX, ACCESSOIRES, IMAGES, VIDÉOS]", titres(fiche).toString());

        // P7 has no used price, so both the used price and its label are hidden.
        Fiche tablette = fiche("P7", "3760000000073");
        assertEquals(View.GONE, tablette.findViewById(R.id.priceProductUsed).getVisibility());
        assertEquals(View.GONE, tablette.findViewById(R.id.textOcc).getVisibility());
    }

    @Test
    public void j10_pagesAndTitlesFollowTheProductsData() {
        // The titles follow the data: P7 has no images tab, P2 has compatible products instead of
        // accessories, and P4 has both compatible products and images.
        assertEquals("[FICHE, COMPARER LES PRIX, ACCESSOIRES, VIDÉOS]", titres(fiche("P7", "3760000000073")).toString());
        assertEquals("[FICHE, COMPARER LES PRIX, COMPATIBLE AVEC]", titres(fiche("P2", "3760000000028")).toString());
        Fiche ecouteurs = fiche("P4", "3760000000042");
        assertEquals("[FICHE, COMPARER LES PRIX, COMPATIBLE AVEC, IMAGES]", titres(ecouteurs).toString());
        // On P4, page 3 is the compatible-products page with one row, and page 4 is the images
        // grid with two entries.
        assertEquals(1, lignes(page(ecouteurs, 3)).size());
        GridView images = (GridView) page(ecouteurs, 4).findViewById(R.id.imagesListe);
        attendre(() -> images.getAdapter() != null && images.getAdapter().getCount() == 2);
    }

    @Test
    public void j11_detailsPageShowsBrandAndTypeAndUpdatesHistory() {
        // histo stores entries in the form id|image|language, each ended by a tab. P1 is already
        // there with a different image.
        prefs().edit().putString("histo", "P4|i4|fr\tP1|http://old|fr\t").commit();
        Fiche fiche = fiche("P1", "3760000000011");
        View details = page(fiche, 1);
        assertEquals("Écran 6,1 pouces, 128 Go.", texte(details, R.id.descProduct));
        assertEquals("Smartphone", texte(details, R.id.type));
        // The new image URL is read back from the first entry. The expected value shows a new P1
        // entry added in front, while the older P1 entry with a different image stays in place.
        String image = prefs().getString("histo", "").split("\\|")[1];
        assertEquals("P1|" + image + "|fr\tP4|i4|fr\tP1|http://old|fr\t", prefs().getString("histo", ""));
        // Clicking the brand starts Search with the brand name in the recherche extra.
        details.findViewById(R.id.marque).performClick();
        Intent search = shadowOf(fiche).getNextStartedActivity();
        assertEquals(Search.class.getName(), search.getComponent().getClassName());
        assertEquals("Nova", search.getStringExtra("recherche"));
    }

    @Test
    public void j11_historyKeepsTheNewestFirstOnceAndAtMostTen() {
        // Twelve entries, H1 to H12, exist before P2 is opened. The result keeps ten: P2 first,
        // then H1 to H9, so H10 to H12 are dropped.
        StringBuilder histo = new StringBuilder();
        for (int i = 1; i <= 12; i++)
            histo.append("H").append(i).append("|img|fr\t");
        prefs().edit().putString("histo", histo.toString()).commit();
        Fiche fiche = fiche("P2", "3760000000028");
        page(fiche, 1);
        String[] entrees = prefs().getString("histo", "").split("\t");
        assertEquals(10, entrees.length);
        assertTrue(entrees[0].startsWith("P2|"));
        assertEquals("H9|img|fr", entrees[9]);

        String p2 = entrees[0];
        // An entry identical to the new one is moved to the front rather than added twice, so [H1,
        // P2] becomes [P2, H1].
        prefs().edit().putString("histo", "H1|img|fr\t" + p2 + "\t").commit();
        page(fiche("P2", "3760000000028"), 1);
        assertEquals(p2 + "\tH1|img|fr\t", prefs().getString("histo", ""));
    }

    @Test
    public void j12_priceComparisonListsEachCountrysOffers() {
        Fiche fiche = fiche("P1", "3760000000011");
        View comparaison = page(fiche, 2);
        // The spinner lists three countries with their lowest prices. France is selected first,
        // with the fr flag and the price prefixed by À partir de.
        Spinner pays = (Spinner) comparaison.findViewById(R.id.spinnerPrix);
        attendre(() -> pays.getAdapter() != null);
        assertEquals(3, pays.getAdapter().getCount());
        SpinnerModel france = (SpinnerModel) pays.getSelectedItem();
        assertEquals("FR", france.getLang());
        assertEquals("À partir de 479,90 €", france.getPrice().replace('\u00a0', ' '));
        assertEquals(R.drawable.fr, france.getImage());
        // Rows come from CustomSpinnerAdpter, and position 1 shows its own price in the prix view.
        View ligne = pays.getAdapter().getView(1, null, pays);
        assertEquals("À partir de 429,00 €", texte(ligne, R.id.prix));

        ViewGroup offres = (ViewGroup) comparaison.findViewById(R.id.listStore);
        // France has three offers. The first has no used marker, the second shows its noImgStore
        // text, and the third shows the used marker.
        attendre(() -> offres.getChildCount() > 0 && ((ViewGroup) offres.getChildAt(0)).getChildCount() == 3);
        ViewGroup tout = (ViewGroup) offres.getChildAt(0);
        assertEquals("499,00 €", texte(tout.getChildAt(0), R.id.priceStore));
        assertEquals(View.GONE, tout.getChildAt(0).findViewById(R.id.occText).getVisibility());
        assertEquals("MegaPrix", texte(tout.getChildAt(1), R.id.noImgStore));
        assertTrue(visible(tout.getChildAt(2).findViewById(R.id.occText)));
        // Clicking an offer opens the site's go link, built from the product id and the store name
        // in lower case.
        tout.getChildAt(1).performClick();
        assertTrue(shadowOf(fiche).getNextStartedActivity().getDataString().endsWith("/www.eanfind.fr/go/P1-megaprix"));

        // Selecting the third country reloads the list to a single offer.
        pays.setSelection(2);
        attendre(() -> ((ViewGroup) offres.getChildAt(0)).getChildCount() == 1);
        assertEquals("489,00 €", texte(offres, R.id.priceStore));
    }

    @Test
    public void j12_noOfferShowsTheNoStoreMessage() {
        Fiche fiche = fiche("P1", "3760000000011");
        View comparaison = page(fiche, 2);
        attendre(() -> ((Spinner) comparaison.findViewById(R.id.spinnerPrix)).getAdapter() != null);
        // Fragment index 1 in the manager is the comparison page. A country with no offers shows
        // nostore and hides listStore.
        SectionFragment fragment = (SectionFragment) fiche.getSupportFragmentManager().getFragments().get(1);
        fragment.changeListStore("ES");
        attendre(() -> visible(comparaison.findViewById(R.id.nostore)));
        assertEquals(View.GONE, comparaison.findViewById(R.id.listStore).getVisibility());
    }

    @Test
    public void j13_accessoriesTwoPerRowOpenTheirProduct() {
        Fiche fiche = fiche("P1", "3760000000011");
        View page = page(fiche, 3);
        // The phone layout puts two accessories per row, so five give three rows and the last row
        // holds one.
        assertEquals("[[P2, P3], [P4, P5], [P6]]", lignes(page).toString());
        ViewGroup tout = (ViewGroup) ((ViewGroup) page.findViewById(R.id.accCompList)).getChildAt(0);
        View support = ((ViewGroup) tout.getChildAt(2)).getChildAt(0);
        // An accessory without a price shows N/A.
        assertEquals("N/A", texte(support, R.id.accPrice));
        View chargeur = ((ViewGroup) tout.getChildAt(0)).getChildAt(1);
        assertEquals("24,50 €", texte(chargeur, R.id.accPrice));
        chargeur.performClick();
        assertEquals("P3", shadowOf(fiche).getNextStartedActivity().getStringExtra("idProduct"));
        // Clicking the image also opens the product and passes both its id and its gtin.
        support.findViewById(R.id.accImg).performClick();
        Intent suivante = shadowOf(fiche).getNextStartedActivity();
        assertEquals("P6", suivante.getStringExtra("idProduct"));
        assertEquals("3760000000066", suivante.getStringExtra("gtin"));
    }

    @Test
    public void j14_compatibleProductsOpenTheirProduct() {
        Fiche fiche = fiche("P3", "3760000000035");
        View page = page(fiche, 3);
        assertEquals("[[P1, P7]]", lignes(page).toString());
        View nova = ((ViewGroup) ((ViewGroup) ((ViewGroup) page.findViewById(R.id.accCompList)).getChildAt(0)).getChildAt(0)).getChildAt(0);
        assertEquals("479,90 €", texte(nova, R.id.accPrice));
        nova.performClick();
        assertEquals("P1", shadowOf(fiche).getNextStartedActivity().getStringExtra("idProduct"));
    }

    @Test
    public void j15_imagesGridOpensTheZoomScreen() {
        Fiche fiche = fiche("P1", "3760000000011");
        GridView grille = (GridView) page(fiche, 4).findViewById(R.id.imagesListe);
        attendre(() -> grille.getAdapter() != null && grille.getAdapter().getCount() == 4);
        // The image grid has three columns and four images. Tapping the second opens
        // ImageZoomActivity with that image's zoom URL and all four URLs joined by semicolons.
        assertEquals(3, grille.getNumColumns());
        grille.getAdapter().getView(1, null, grille).findViewById(R.id.imageZoom).performClick();
        Intent zoom = shadowOf(fiche).getNextStartedActivity();
        assertEquals(ImageZoomActivity.class.getName(), zoom.getComponent().getClassName());
        assertTrue(zoom.getStringExtra("url").endsWith("/img/zoom/P1-2.png"));
        assertEquals(4, zoom.getStringExtra("urls").split(";").length);
    }

    @Test
    public void j16_videoRowsOpenTheirUrl() {
        Fiche fiche = fiche("P1", "3760000000011");
        GridView grille = (GridView) page(fiche, 5).findViewById(R.id.imagesListe);
        attendre(() -> grille.getAdapter() != null && grille.getAdapter().getCount() == 2);
        // The test does not rely on the order of the two video rows: it finds the row with the
        // expected title, then checks its gb flag and the link it opens.
        View video = null;
        for (int i = 0; i < 2; i++)
            if (texte(grille.getAdapter().getView(i, null, grille), R.id.textVideo).equals("Nova X review"))
                video = grille.getAdapter().getView(i, null, grille);
        assertEquals(R.drawable.gb, shadowOf(((android.widget.ImageView) video.findViewById(R.id.imageLangueVideo)).getDrawable()).getCreatedFromResId());
        video.findViewById(R.id.layoutVideo).performClick();
        Intent lien = shadowOf(fiche).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, lien.getAction());
        assertTrue(lien.getDataString().endsWith("/video/P1-2"));
    }

    @Test
    public void j21_upGoesHomeWithClearTop() {
        Fiche fiche = fiche("P2", "3760000000028");
        // Up starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP, so an existing home screen is
        // reused and the screens above it are closed.
        shadowOf(fiche).clickMenuItem(android.R.id.home);
        Intent home = shadowOf(fiche).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void j22_offlinePageChangeShowsTheToastAndStays() {
        Fiche fiche = fiche("P1", "3760000000011");
        View page = page(fiche, 3);
        // The accessories load first, then the network is removed. Clicking an accessory must then
        // show the no-internet toast, start nothing and leave the screen open.
        lignes(page);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ((ViewGroup) ((ViewGroup) ((ViewGroup) page.findViewById(R.id.accCompList)).getChildAt(0)).getChildAt(0)).getChildAt(0).performClick();
        assertNull(shadowOf(fiche).getNextStartedActivity());
        assertFalse(fiche.isFinishing());
        assertEquals(fiche.getString(R.string.msgInternet), ShadowToast.getTextOfLatestToast());
    }
}
