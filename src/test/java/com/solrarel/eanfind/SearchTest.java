/*
 * Robolectric tests of the Search results screen, with fr_FR stored as the language before each
 * test. They check the grid rows and prices, hidden missing prices and recycled rows, a single
 * match opening Fiche directly and no match showing a message. They also check paging at rows 20
 * and 40, the action-bar search and the offline dialog. resultats launches Search with the
 * recherche extra and returns its grid once an adapter is set; texte reads a row's text with
 * no-break spaces flattened.
 */
package com.solrarel.eanfind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SearchTest extends AppTest {

    @Before
    public void langue() {
        prefs().edit().putString("Language", "fr_FR").commit();
    }

    private static GridView resultats(String texte) {
        Search search = lancer(Search.class, "recherche", texte);
        GridView grille = (GridView) search.findViewById(R.id.listViewResult);
        // The adapter is set only once results have arrived, so its presence marks the first page
        // as loaded.
        attendre(() -> grille.getAdapter() != null);
        return grille;
    }

    private static String texte(View ligne, int id) {
        return ((TextView) ligne.findViewById(id)).getText().toString().replace('\u00a0', ' ');
    }

    @Test
    public void j7_severalResultsFillTheGridAndATapOpensTheProduct() {
        GridView grille = resultats("nova");
        // Row 0 is expected to carry the product's gtin, its new price and its used price.
        assertEquals(3, grille.getAdapter().getCount());
        View ligne = grille.getAdapter().getView(0, null, grille);
        assertEquals("Smartphone Nova X 128 Go", texte(ligne, R.id.Nom));
        assertEquals("3760000000011", texte(ligne, R.id.gtin));
        assertEquals("479,90 €", texte(ligne, R.id.prix));
        assertEquals("389,00 €", texte(ligne, R.id.prixOcc));

        Activity search = (Activity) grille.getContext();
        // Launching Search is expected to apply the stored value as the default Locale, both
        // language and country.
        assertEquals("the stored fr_FR is applied as language and country", Locale.FRANCE, Locale.getDefault());
        // Position 2 is the third result, P5. Its Fiche Intent carries both the id and the gtin.
        grille.performItemClick(ligne, 2, 2);
        Intent fiche = shadowOf(search).getNextStartedActivity();
        assertEquals(Fiche.class.getName(), fiche.getComponent().getClassName());
        assertEquals("P5", fiche.getStringExtra("idProduct"));
        assertEquals("3760000000059", fiche.getStringExtra("gtin"));
    }

    @Test
    public void j7_aMissingOrZeroPriceIsHiddenWithItsLabel() {
        GridView grille = resultats("nova");
        // Row 1 has no used price, so both the value and its label go INVISIBLE, keeping their
        // space, while the new price stays.
        View coque = grille.getAdapter().getView(1, null, grille);
        assertEquals(View.INVISIBLE, coque.findViewById(R.id.prixOcc).getVisibility());
        assertEquals(View.INVISIBLE, coque.findViewById(R.id.textOcc).getVisibility());
        assertTrue(visible(coque.findViewById(R.id.prix)));
        // Row 0 built from row 1's view must show the used price again. This would fail if the
        // adapter only ever hid the fields and never restored them.
        View recyclee = grille.getAdapter().getView(0, coque, grille);
        assertTrue("a recycled row shows its prices again", visible(recyclee.findViewById(R.id.prixOcc)));
    }

    @Test
    public void j7_oneResultOpensItsProductAndNoneShowsTheMessage() {
        Search search = lancer(Search.class, "recherche", "lait demi");
        // A single match starts Fiche on its own, so the wait is for an Intent to be recorded.
        attendre(() -> shadowOf(search).peekNextStartedActivity() != null);
        assertEquals("P8", shadowOf(search).getNextStartedActivity().getStringExtra("idProduct"));

        Search rien = lancer(Search.class, "recherche", "introuvable");
        attendre(() -> visible(rien.findViewById(R.id.noSearch)));
        // No match hides the loading indicator and shows noSearch.
        assertEquals(View.GONE, rien.findViewById(R.id.chargSearch).getVisibility());
    }

    @Test
    public void j8_showingRow20Then40FetchesTheNextPage() throws InterruptedException {
        GridView grille = resultats("hdmi");
        // The first page holds 20 rows, which is ApiStub's page size.
        assertEquals(20, grille.getAdapter().getCount());
        // Rows 18 and 19 are drawn, the last one twice, to check that the 20th row asks for page 2
        // only once.
        grille.getAdapter().getView(18, null, grille);
        grille.getAdapter().getView(19, null, grille);
        grille.getAdapter().getView(19, null, grille);
        Thread.sleep(1000);
        // After a second the count is still 20, so the fetched page has not yet been applied to
        // the adapter.
        assertEquals("the next page joins the list on the UI thread", 20, grille.getAdapter().getCount());
        attendre(() -> grille.getAdapter().getCount() == 40);
        // Extra time and an idle let any duplicate fetch land. If one had gone out, the count
        // would pass 40.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("row 20 drawn twice fetches its page once", 40, grille.getAdapter().getCount());
        assertEquals("Câble HDMI 1 m modèle E", texte(grille.getAdapter().getView(20, null, grille), R.id.Nom));
        // Drawing the 40th row asks for page 3, which is expected to bring the total to 45.
        grille.getAdapter().getView(39, null, grille);
        attendre(() -> grille.getAdapter().getCount() == 45);
    }

    @Test
    public void j6_theActionBarSearchOpensSearchWithTheQuery() {
        Search search = lancer(Search.class, "recherche", "nova");
        shadowOf(Looper.getMainLooper()).idle();
        // The action-bar SearchView is found by searching the decor view, which holds the whole
        // window.
        SearchView champ = trouver(search.getWindow().getDecorView(), SearchView.class);
        // Passing true submits the query, which is expected to start a new Search carrying the
        // text as recherche.
        champ.setQuery("orbis", true);
        Intent suivante = shadowOf(search).getNextStartedActivity();
        assertEquals(Search.class.getName(), suivante.getComponent().getClassName());
        assertEquals("orbis", suivante.getStringExtra("recherche"));
    }

    @Test
    public void j22_offlineSearchShowsItsNoConnectionDialog() {
        ConnectivityManager cm = org.robolectric.RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The network is cut before launch, so Search meets the offline state from the start.
        shadowOf(cm).setActiveNetworkInfo(null);
        lancer(Search.class, "recherche", "nova");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Pas de connexion internet", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    /**
     * Depth-first search of a view tree. It returns the first view that is an instance of the
     * class, the root first, or null if there is none.
     */
    static <T extends View> T trouver(View vue, Class<T> classe) {
        if (classe.isInstance(vue))
            return classe.cast(vue);
        if (vue instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) vue).getChildCount(); i++) {
                T trouve = trouver(((ViewGroup) vue).getChildAt(i), classe);
                if (trouve != null)
                    return trouve;
            }
        return null;
    }
}
