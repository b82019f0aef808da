/*
 * Robolectric tests of the Fiche product screen on a large landscape layout, where tabs take the
 * place of the pager. Most tests open a product by id and gtin, wait for the chargPage loading
 * view to hide, and then check the header, the strip of country price buttons, the offers for each
 * country, the media and accessory tabs, and the selected tab after recreation. Two tests use
 * reflection to swap the private static URL_EAN in Outils, placing a relay or a silent socket in
 * front of the API, and always restore it in a finally block.
 */
package com.solrarel.eanfind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import com.sun.net.httpserver.HttpServer;

/**
 * A smallest width of 600 dp in landscape selects the tablet layout for every test in the class.
 */
@Config(qualifiers = "fr-rFR-sw600dp-land")
public class FicheTabletteTest extends AppTest {

    @Before
    public void langue() {
        // French is set before every launch, so prices are formatted with a comma and a euro sign.
        prefs().edit().putString("Language", "fr_FR").commit();
    }

    /**
     * Opens a product with the gtin set to the id plus a g prefix. It then waits until loading is
     * over and the price comparison tab is selected, which is the state the tablet tests start
     * from.
     */
    private static Fiche tablette(String id) {
        Fiche fiche = lancer(Fiche.class, "idProduct", id, "gtin", "g" + id);
        attendre(() -> !visible(fiche.findViewById(R.id.chargPage)) && fiche.findViewById(R.id.compPriceBtn).isActivated());
        return fiche;
    }

    private static String texte(Fiche fiche, int id) {
        return FicheTest.texte(fiche.findViewById(android.R.id.content), id);
    }

    /**
     * paysList holds one wrapper per country, and the Button is that wrapper's first child.
     */
    private static Button pays(Fiche fiche, int i) {
        return (Button) ((ViewGroup) ((ViewGroup) fiche.findViewById(R.id.paysList)).getChildAt(i)).getChildAt(0);
    }

    /**
     * listStore holds a single container whose children are the offers, so the count is 0 before
     * the first load.
     */
    private static int offres(Fiche fiche) {
        ViewGroup liste = (ViewGroup) fiche.findViewById(R.id.listStore);
        return liste.getChildCount() == 0 ? 0 : ((ViewGroup) liste.getChildAt(0)).getChildCount();
    }

    /** The cells of an accessory block, row by row, once filled. */
    private static List<List<String>> lignes(Fiche fiche, int liste) {
        // Waits for the block's first child, then reads the accId text of every cell, row by row.
        // For example, five accessories at four per row give [[P2, P3, P4, P5], [P6]].
        ViewGroup vue = (ViewGroup) fiche.findViewById(liste);
        attendre(() -> vue.getChildCount() > 0);
        List<List<String>> lignes = new ArrayList<>();
        ViewGroup tout = (ViewGroup) vue.getChildAt(0);
        for (int i = 0; i < tout.getChildCount(); i++) {
            List<String> ligne = new ArrayList<>();
            for (int j = 0; j < ((ViewGroup) tout.getChildAt(i)).getChildCount(); j++)
                ligne.add(FicheTest.texte(((ViewGroup) tout.getChildAt(i)).getChildAt(j), R.id.accId));
            lignes.add(ligne);
        }
        return lignes;
    }

    /**
     * Runs on a screen large enough for the tabs to have a height. The countries reply is held
     * back until the page is laid out, then the test checks the header, the countries, the offers,
     * the video tab and the images tab.
     */
    @Test
    @Config(qualifiers = "+w960dp-h600dp")
    public void j18_tabletPageShowsHeaderCountriesAndTabs() throws Exception {
        // A tablet screen on which the tabs have a height. The countries reply is held until the
        // page is laid out: the tabs get their listeners after it.
        Field url = Outils.class.getDeclaredField("URL_EAN");
        // URL_EAN is private and static, so reflection both reads the real API base and replaces
        // it for the duration of the launch.
        url.setAccessible(true);
        String api = (String) url.get(null);
        // The latch is released only after the page is laid out, so until then the countries
        // request blocks inside the relay.
        CountDownLatch pays = new CountDownLatch(1);
        // Port 0 makes the system pick a free loopback port, and a backlog of 0 uses the default.
        HttpServer relais = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        relais.createContext("/", echange -> {
            try {
                if (echange.getRequestURI().getRawPath().endsWith("act=countries"))
                    pays.await();
            } catch (InterruptedException e) {
            }
            byte[] corps = new URL(api.replace("/www.eanfind", echange.getRequestURI().getRawPath())).openStream().readAllBytes();
            echange.sendResponseHeaders(200, corps.length);
            echange.getResponseBody().write(corps);
            echange.close();
        });
        relais.start();
        // From here on, every request Fiche makes goes through the relay.
        url.set(null, "http://127.0.0.1:" + relais.getAddress().getPort() + "/www.eanfind");
        Fiche fiche;
        try {
            fiche = lancer(Fiche.class, "idProduct", "P1", "gtin", "gP1");
            attendre(() -> !visible(fiche.findViewById(R.id.chargPage)) && fiche.findViewById(R.id.accBtnDiv).getHeight() > 0);
        } finally {
            url.set(null, api);
            pays.countDown();
        }
        // With the countries reply now released, the wait ends when the price tab is selected and
        // the video tab has a click listener.
        attendre(() -> fiche.findViewById(R.id.compPriceBtn).isActivated() && fiche.findViewById(R.id.videoBtnDiv).hasOnClickListeners());
        assertEquals("Smartphone Nova X 128 Go", texte(fiche, R.id.nameProduct));
        assertEquals("Nova", texte(fiche, R.id.marque));
        assertEquals("389,00 €", texte(fiche, R.id.priceProductUsed));
        // Opening the product put an entry for it first in the histo preference.
        assertTrue(prefs().getString("histo", "").startsWith("P1|"));
        // The compatible-products tab stays hidden for P1.
        assertEquals(View.GONE, fiche.findViewById(R.id.accCompBtnDiv).getVisibility());

        // The strip holds three countries. The first is selected, and its button shows its price
        // with the fr flag as its left drawable.
        assertEquals(3, ((ViewGroup) fiche.findViewById(R.id.paysList)).getChildCount());
        assertEquals("479,90 €", pays(fiche, 0).getText().toString().replace('\u00a0', ' '));
        assertEquals(R.drawable.fr, shadowOf(pays(fiche, 0).getCompoundDrawables()[0]).getCreatedFromResId());
        assertTrue(pays(fiche, 0).isActivated());
        // The background resource of the price tab marks it as the active tab.
        assertEquals(R.drawable.btn_arrondi_menu_activ, shadowOf(fiche.findViewById(R.id.compPriceBtnDiv).getBackground()).getCreatedFromResId());
        // The relay is stopped once the first country shows its three offers. URL_EAN already
        // points at the API again, so later requests do not need the relay.
        attendre(() -> offres(fiche) == 3);
        relais.stop(0);
        // Choosing the second country reloads the list to its single offer and moves the activated
        // state to its button.
        pays(fiche, 1).performClick();
        attendre(() -> offres(fiche) == 1);
        assertTrue(pays(fiche, 1).isActivated());
        assertFalse(pays(fiche, 0).isActivated());

        // The video tab shows its block, hides the price comparison, turns its label white and
        // fills its grid with two videos.
        fiche.findViewById(R.id.videoBtnDiv).performClick();
        assertTrue(visible(fiche.findViewById(R.id.videoBloc)));
        assertEquals(View.GONE, fiche.findViewById(R.id.compDiv).getVisibility());
        assertEquals(ContextCompat.getColor(fiche, R.color.blanc), ((TextView) fiche.findViewById(R.id.videoBtn)).getCurrentTextColor());
        GridView videos = (GridView) fiche.findViewById(R.id.videoBloc).findViewById(R.id.imagesListe);
        attendre(() -> videos.getAdapter() != null && videos.getAdapter().getCount() == 2);

        GridView images = (GridView) fiche.findViewById(R.id.imageBloc).findViewById(R.id.imagesListe);
        fiche.findViewById(R.id.imagesBtnDiv).performClick();
        // The tab switches at once and loads its images afterwards, so right after the click the
        // grid has no adapter yet.
        assertNull("the tab answers before its images arrive", images.getAdapter());
        attendre(() -> images.getAdapter() != null && images.getAdapter().getCount() == 4);
        // Once the images tab is selected, the video label is black again.
        assertEquals(ContextCompat.getColor(fiche, R.color.noir), ((TextView) fiche.findViewById(R.id.videoBtn)).getCurrentTextColor());

        // A second click on the images tab installs a new adapter that still has four images. The
        // zoom intent then lists each URL once, so reloading does not add duplicate entries.
        ListAdapter premiere = images.getAdapter();
        fiche.findViewById(R.id.imagesBtnDiv).performClick();
        attendre(() -> images.getAdapter() != premiere && images.getAdapter().getCount() == 4);
        images.getAdapter().getView(1, null, images).findViewById(R.id.imageZoom).performClick();
        assertEquals("opened again, each image once", 4, shadowOf(fiche).getNextStartedActivity().getStringExtra("urls").split(";").length);
    }

    /**
     * The API is pointed at a loopback socket that is never accepted, so connections complete but
     * no reply ever comes. A daemon timer closes the socket after 5 s so a blocked request cannot
     * hang past that.
     */
    @Test
    public void j18_theScreenOpensWhileTheProductLoads() throws Exception {
        Field url = Outils.class.getDeclaredField("URL_EAN");
        url.setAccessible(true);
        Object api = url.get(null);
        ServerSocket muet = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        new Timer(true).schedule(new TimerTask() {
            public void run() {
                try {
                    muet.close();
                } catch (IOException e) {
                }
            }
        }, 5000);
        url.set(null, "http://127.0.0.1:" + muet.getLocalPort() + "/www.eanfind");
        // onCreate has to return within 3 s even though the API stays silent, so loading must not
        // run on the main thread.
        long debut = System.currentTimeMillis();
        Fiche fiche;
        try {
            fiche = lancer(Fiche.class, "idProduct", "P1", "gtin", "g");
        } finally {
            url.set(null, api);
        }
        assertTrue("onCreate does not wait for an API that does not answer", System.currentTimeMillis() - debut < 3000);
        // Closing the socket makes the pending request fail, and the loading view must still hide
        // after that.
        muet.close();
        attendre(() -> !visible(fiche.findViewById(R.id.chargPage)));
    }

    @Test
    public void j18_selectedTabIsRestoredAfterRecreation() {
        // An ActivityController is used so the same activity can be recreated, as on a
        // configuration change.
        ActivityController<Fiche> controleur = Robolectric.buildActivity(Fiche.class,
                new android.content.Intent().putExtra("idProduct", "P1").putExtra("gtin", "g")).setup();
        attendre(() -> !visible(controleur.get().findViewById(R.id.chargPage)));
        // After the accessories tab is selected and the activity recreated, that tab must come
        // back as the only activated one, with its block visible.
        controleur.get().findViewById(R.id.accBtnDiv).performClick();
        controleur.recreate();
        Fiche fiche = controleur.get();
        attendre(() -> !visible(fiche.findViewById(R.id.chargPage)) && fiche.findViewById(R.id.accBtn).isActivated());
        assertTrue(visible(fiche.findViewById(R.id.accDiv)));
        assertTrue(fiche.findViewById(R.id.accBtn).isActivated());
        assertFalse("the restored tab alone is selected", fiche.findViewById(R.id.compPriceBtn).isActivated());
    }

    @Test
    public void j18_arrowsFollowTheEndsOfTheCountryStrip() {
        // The strip is forced to 100 px wide and scrolled to its far right and then back to 0. At
        // each end the arrow for that end becomes INVISIBLE and the opposite arrow becomes
        // visible.
        Fiche fiche = tablette("P1");
        ExtendedHorizontalScrollView bandeau = (ExtendedHorizontalScrollView) fiche.findViewById(R.id.horizontalScrollLangue);
        View gauche = fiche.findViewById(R.id.imgArrowGauche), droite = fiche.findViewById(R.id.imgArrowDroite);
        // Waits until the country buttons are wider than the forced 100 px, so the strip can
        // really scroll.
        attendre(() -> bandeau.getChildAt(0).getWidth() > 100);
        bandeau.layout(0, 0, 100, 40);
        // The right-end offset is the child's width minus the 100 px view width, the same max as
        // in ExtendedHorizontalScrollView.
        int fin = bandeau.getChildAt(0).getWidth() - 100;
        bandeau.scrollTo(fin, 0);
        assertTrue(visible(gauche));
        assertEquals(View.INVISIBLE, droite.getVisibility());
        bandeau.scrollTo(0, 0);
        assertEquals(View.INVISIBLE, gauche.getVisibility());
        assertTrue(visible(droite));
    }

    @Test
    public void j13_tabletAccessoriesFourPerRowOrNoneMessage() {
        // P1 has five accessories, shown four per row. Clicking a cell or just its image opens
        // that product.
        Fiche fiche = tablette("P1");
        fiche.findViewById(R.id.accBtnDiv).performClick();
        assertEquals("[[P2, P3, P4, P5], [P6]]", lignes(fiche, R.id.accList).toString());
        // premiere is the first row, and its third and fourth cells are P4 and P5.
        ViewGroup premiere = (ViewGroup) ((ViewGroup) ((ViewGroup) fiche.findViewById(R.id.accList)).getChildAt(0)).getChildAt(0);
        premiere.getChildAt(2).performClick();
        assertEquals("P4", shadowOf(fiche).getNextStartedActivity().getStringExtra("idProduct"));
        premiere.getChildAt(3).findViewById(R.id.accImg).performClick();
        assertEquals("P5", shadowOf(fiche).getNextStartedActivity().getStringExtra("idProduct"));

        // P2 has no images and no videos, so both media tabs are gone, and its accessories tab
        // ends on the no-accessory message.
        Fiche coque = tablette("P2");
        assertEquals("no media, no media tabs", View.GONE, coque.findViewById(R.id.imagesBtnDiv).getVisibility());
        assertEquals(View.GONE, coque.findViewById(R.id.videoBtnDiv).getVisibility());
        coque.findViewById(R.id.accBtnDiv).performClick();
        attendre(() -> visible(coque.findViewById(R.id.textViewAucunAccessoire)));
    }

    @Test
    public void j14_tabletCompatibleProductsOrNoneMessage() {
        // P3 shows the compatible-products tab with P1 and P7 on one row, and the second cell
        // opens P7.
        Fiche fiche = tablette("P3");
        assertTrue(visible(fiche.findViewById(R.id.accCompBtnDiv)));
        fiche.findViewById(R.id.accCompBtnDiv).performClick();
        assertTrue(visible(fiche.findViewById(R.id.accCompa)));
        assertEquals("[[P1, P7]]", lignes(fiche, R.id.accCompList).toString());
        ((ViewGroup) ((ViewGroup) ((ViewGroup) fiche.findViewById(R.id.accCompList)).getChildAt(0)).getChildAt(0)).getChildAt(1).performClick();
        assertEquals("P7", shadowOf(fiche).getNextStartedActivity().getStringExtra("idProduct"));

        // Clicking the compatible tab of P1, which has no compatible products, ends on the empty
        // message.
        Fiche nova = tablette("P1");
        nova.findViewById(R.id.accCompBtnDiv).performClick();
        attendre(() -> visible(nova.findViewById(R.id.textViewAucunCompatible)));
    }
}
