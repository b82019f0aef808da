package com.solrarel.eanfind;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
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
        attendre(() -> grille.getAdapter() != null);
        assertEquals(4, grille.getAdapter().getCount());
        View ligne = grille.getAdapter().getView(3, null, grille);
        assertEquals("Enceinte portable Boom", ((TextView) ligne.findViewById(R.id.Nom)).getText());
        assertEquals("59,00 €", ((TextView) ligne.findViewById(R.id.prix)).getText().toString().replace('\u00a0', ' '));
        grille.performItemClick(ligne, 3, 3);
        assertEquals("P9", shadowOf(home).getNextStartedActivity().getStringExtra("idProduct"));
    }
}
