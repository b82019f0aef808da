package com.solrarel.eanfind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {

    private static ViewGroup bandeau(MainActivity home, int id) {
        ViewGroup liste = (ViewGroup) home.findViewById(id);
        return (ViewGroup) liste.getChildAt(0);
    }

    private static MainActivity accueil() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        attendre(() -> !visible(home.findViewById(R.id.chargPage)) && !visible(home.findViewById(R.id.chargdejavu)));
        return home;
    }

    @Test
    public void j1_topSalesStripOpensTheTappedProduct() {
        MainActivity home = accueil();
        assertEquals("fr_FR", prefs().getString("Language", ""));
        ViewGroup top = bandeau(home, R.id.topList);
        assertEquals(4, top.getChildCount());
        assertEquals("Écouteurs sans fil Pulse", ((TextView) top.getChildAt(1).findViewById(R.id.topTitle)).getText());
        assertEquals("79,00 €", ((TextView) top.getChildAt(1).findViewById(R.id.topPrice)).getText().toString().replace('\u00a0', ' '));

        top.getChildAt(2).performClick();
        Intent fiche = shadowOf(home).getNextStartedActivity();
        assertEquals(Fiche.class.getName(), fiche.getComponent().getClassName());
        assertEquals("P7", fiche.getStringExtra("idProduct"));
        top.getChildAt(1).findViewById(R.id.topImg).performClick();
        assertEquals("P4", shadowOf(home).getNextStartedActivity().getStringExtra("idProduct"));
    }

    @Test
    public void j3_recentlyViewedShowsTheCurrentDomainsProducts() {
        prefs().edit().putString("Language", "fr_FR")
                .putString("histo", "P4|http://x/P4.png|fr\tP1|http://x/P1.png|fr\tP7|http://x/P7.png|de\t").commit();
        MainActivity home = accueil();
        ViewGroup recents = bandeau(home, R.id.dejavulist);
        assertEquals(2, recents.getChildCount());
        assertEquals("Smartphone Nova X 128 Go", ((TextView) recents.getChildAt(1).findViewById(R.id.topTitle)).getText());
        assertEquals("479,90 €", ((TextView) recents.getChildAt(1).findViewById(R.id.topPrice)).getText().toString().replace('\u00a0', ' '));
        recents.getChildAt(0).findViewById(R.id.topImg).performClick();
        assertEquals("P4", shadowOf(home).getNextStartedActivity().getStringExtra("idProduct"));
    }

    @Test
    public void j4_clearHistoryEmptiesTheStrip() {
        prefs().edit().putString("Language", "fr_FR").putString("histo", "P4|http://x/P4.png|fr\t").commit();
        MainActivity home = accueil();
        shadowOf(home).clickMenuItem(R.id.action_suppHisto);
        assertEquals("", prefs().getString("histo", null));
        assertEquals(0, ((ViewGroup) home.findViewById(R.id.dejavulist)).getChildCount());
        assertEquals(home.getString(R.string.sup_histo_succes), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j5_searchBoxOpensSearchWithItsText() {
        MainActivity home = accueil();
        home.findViewById(R.id.SearchBtn).performClick();
        assertNull("an empty box opens nothing", shadowOf(home).getNextStartedActivity());

        EditText texte = (EditText) home.findViewById(R.id.SearchText);
        texte.setText("nova");
        texte.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent search = shadowOf(home).getNextStartedActivity();
        assertEquals(Search.class.getName(), search.getComponent().getClassName());
        assertEquals("nova", search.getStringExtra("recherche"));
    }

    @Test
    public void j22_offlineHomeShowsTheNoConnectionDialog() {
        MainActivity home = accueil();
        shadowOf(home.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        ((EditText) home.findViewById(R.id.SearchText)).setText("nova");
        home.findViewById(R.id.SearchBtn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(home).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.titleInternet), shadowOf(dialog).getTitle());
    }
}
