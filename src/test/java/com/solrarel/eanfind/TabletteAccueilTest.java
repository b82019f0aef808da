/*
 * Robolectric tests of the home screen under the Config qualifiers for a French, 600dp-wide,
 * portrait screen, where the top sales fill the listViewTop grid. The first test checks row 3's
 * name and price and that tapping it opens product P9. The second stores a Language of just fr,
 * with no country part. It then checks that the home grid, the recently-viewed item, the Search
 * results and the Fiche product name are still filled.
 */
package com.solrarel.eanfind;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

@Config(qualifiers = "fr-rFR-sw600dp-port")
public class TabletteAccueilTest extends AppTest {

    @Test
    public void j2_tabletPortraitTopSalesGridOpensTheRowsProduct() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grille = (GridView) home.findViewById(R.id.listViewTop);
        // The grid's adapter is set only after the top sales load.
        attendre(() -> grille.getAdapter() != null);
        assertEquals(4, grille.getAdapter().getCount());
        // Position 3 is the fourth and last of the four rows.
        View ligne = grille.getAdapter().getView(3, null, grille);
        assertEquals("Enceinte portable Boom", ((TextView) ligne.findViewById(R.id.Nom)).getText());
        assertEquals("59,00 €", ((TextView) ligne.findViewById(R.id.prix)).getText().toString().replace('\u00a0', ' '));
        grille.performItemClick(ligne, 3, 3);
        assertEquals("P9", shadowOf(home).getNextStartedActivity().getStringExtra("idProduct"));
    }

    @Test
    public void j2_aStoredLanguageWithoutCountryStillFillsTheScreens() {
        // fr has no country part, unlike the fr_FR stored by the other tests, and the screens
        // below must cope with it.
        prefs().edit().putString("Language", "fr").putString("histo", "P1|http://x/P1.png|fr\t").commit();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grille = (GridView) home.findViewById(R.id.listViewTop);
        // Waits for both the top grid and the recently-viewed strip to finish loading.
        attendre(() -> grille.getAdapter() != null && !visible(home.findViewById(R.id.chargdejavu)));
        assertEquals("Enceinte portable Boom", ((TextView) grille.getAdapter().getView(3, null, grille).findViewById(R.id.Nom)).getText());
        // The recent item sits two levels down: the container, its row, then the item.
        View recent = ((ViewGroup) ((ViewGroup) home.findViewById(R.id.dejavulist)).getChildAt(0)).getChildAt(0);
        assertEquals("Smartphone Nova X 128 Go", ((TextView) recent.findViewById(R.id.topTitle)).getText());

        GridView resultats = (GridView) lancer(Search.class, "recherche", "nova").findViewById(R.id.listViewResult);
        attendre(() -> resultats.getAdapter() != null);
        assertEquals("Smartphone Nova X 128 Go", ((TextView) resultats.getAdapter().getView(0, null, resultats).findViewById(R.id.Nom)).getText());
        Fiche fiche = lancer(Fiche.class, "idProduct", "P1", "gtin", "3760000000011");
        // Fiche is taken as filled once its product name view holds any text.
        attendre(() -> ((TextView) fiche.findViewById(R.id.nameProduct)).length() > 0);
    }
}
