/*
 * Robolectric tests of the home screen, MainActivity. They cover the top-sales and recently-viewed
 * strips, clearing the history, the search box and barcode scan leading to Search, and the offline
 * dialog. They also cover the language setting that drives Search's currency, and the rate-the-app
 * reminder counted in the ouverture_1 preference. Clicks do not really launch anything: the tests
 * read the Intents that Robolectric records through getNextStartedActivity, which hands each one
 * out once. A later null from it therefore proves that nothing else was started.
 */
package com.solrarel.eanfind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.ListPreference;
import android.widget.GridView;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {

    /**
     * Returns the first child of the container with that id, which the tests treat as the row
     * holding the product items. The casts fail if either view is not a ViewGroup.
     */
    private static ViewGroup bandeau(MainActivity home, int id) {
        ViewGroup liste = (ViewGroup) home.findViewById(id);
        return (ViewGroup) liste.getChildAt(0);
    }

    private static MainActivity accueil() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both chargPage and chargdejavu must be hidden before any strip is read, so their
        // contents are in place.
        attendre(() -> !visible(home.findViewById(R.id.chargPage)) && !visible(home.findViewById(R.id.chargdejavu)));
        return home;
    }

    @Test
    public void j1_topSalesStripOpensTheTappedProduct() {
        MainActivity home = accueil();
        // The French price text checked below depends on fr_FR being the stored Language.
        assertEquals("fr_FR", prefs().getString("Language", ""));
        ViewGroup top = bandeau(home, R.id.topList);
        // The top-sales row is expected to hold four items.
        assertEquals(4, top.getChildCount());
        assertEquals("Écouteurs sans fil Pulse", ((TextView) top.getChildAt(1).findViewById(R.id.topTitle)).getText());
        assertEquals("79,00 €", ((TextView) top.getChildAt(1).findViewById(R.id.topPrice)).getText().toString().replace('\u00a0', ' '));

        // Tapping the whole third item opens Fiche for P7. Below, tapping only the image of the
        // second item opens P4, so both the item and its image carry a click.
        top.getChildAt(2).performClick();
        Intent fiche = shadowOf(home).getNextStartedActivity();
        assertEquals(Fiche.class.getName(), fiche.getComponent().getClassName());
        assertEquals("P7", fiche.getStringExtra("idProduct"));
        top.getChildAt(1).findViewById(R.id.topImg).performClick();
        assertEquals("P4", shadowOf(home).getNextStartedActivity().getStringExtra("idProduct"));
    }

    @Test
    public void j3_recentlyViewedShowsTheCurrentDomainsProducts() throws Exception {
        // A new process's image queue, free of the images that earlier tests left loading.
        ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor());
        // The history holds tab-separated id|image|domain entries. Of the three, only the fr ones
        // are expected in the strip, which is why the count below is 2 with P7's de entry left
        // out. P4's image points at the URL returned by ApiStub.start.
        prefs().edit().putString("Language", "fr_FR")
                .putString("histo", "P4|" + stub.ApiStub.start() + ".fr/img/prod/P4.png|fr\tP1|http://x/P1.png|fr\tP7|http://x/P7.png|de\t").commit();
        MainActivity home = accueil();
        ViewGroup recents = bandeau(home, R.id.dejavulist);
        assertEquals(2, recents.getChildCount());
        // The history's image, asked of the stand-in over https, fails without holding up the next ones.
        ViewGroup top = bandeau(accueil(), R.id.topList);
        // Item 3 of the new top strip getting a drawable shows that image loading went on past the
        // history image.
        attendre(() -> ((ImageView) top.getChildAt(3).findViewById(R.id.topImg)).getDrawable() != null);
        // Item 1 is P1. Its title and euro price are not in the history line, which stores only
        // id, image and domain, so they must come from product data.
        assertEquals("Smartphone Nova X 128 Go", ((TextView) recents.getChildAt(1).findViewById(R.id.topTitle)).getText());
        assertEquals("479,90 €", ((TextView) recents.getChildAt(1).findViewById(R.id.topPrice)).getText().toString().replace('\u00a0', ' '));
        recents.getChildAt(0).findViewById(R.id.topImg).performClick();
        assertEquals("P4", shadowOf(home).getNextStartedActivity().getStringExtra("idProduct"));
    }

    @Test
    public void j4_clearHistoryEmptiesTheStrip() {
        // A single fr history entry, so the strip starts non-empty.
        prefs().edit().putString("Language", "fr_FR").putString("histo", "P4|http://x/P4.png|fr\t").commit();
        MainActivity home = accueil();
        shadowOf(home).clickMenuItem(R.id.action_suppHisto);
        // Clearing stores an empty string under histo rather than removing the key, since the
        // default asked for here is null.
        assertEquals("", prefs().getString("histo", null));
        assertEquals(0, ((ViewGroup) home.findViewById(R.id.dejavulist)).getChildCount());
        assertEquals(home.getString(R.string.sup_histo_succes), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j5_searchBoxOpensSearchWithItsText() {
        MainActivity home = accueil();
        // With the box empty, the button must start nothing.
        home.findViewById(R.id.SearchBtn).performClick();
        assertNull("an empty box opens nothing", shadowOf(home).getNextStartedActivity());

        EditText texte = (EditText) home.findViewById(R.id.SearchText);
        texte.setText("nova");
        // The keyboard's search action must do what the button does and pass the typed text as
        // recherche.
        texte.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent search = shadowOf(home).getNextStartedActivity();
        assertEquals(Search.class.getName(), search.getComponent().getClassName());
        assertEquals("nova", search.getStringExtra("recherche"));
    }

    @Test
    public void j22_offlineHomeShowsTheNoConnectionDialog() {
        MainActivity home = accueil();
        // With no active network, the search button must show the connection dialog instead of
        // opening Search. The main looper is idled so the dialog is shown before it is read.
        shadowOf(home.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        ((EditText) home.findViewById(R.id.SearchText)).setText("nova");
        home.findViewById(R.id.SearchBtn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(home).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.titleInternet), shadowOf(dialog).getTitle());
    }

    @Test
    public void j9_scanOpensSearchForTheCode() {
        // Registers an activity answering the zxing SCAN action with the default category in
        // Robolectric's package manager, so the scan Intent has something to resolve to.
        ComponentName scanner = new ComponentName("com.google.zxing.client.android", "com.google.zxing.client.android.CaptureActivity");
        IntentFilter filtre = new IntentFilter("com.google.zxing.client.android.SCAN");
        filtre.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(scanner);
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(scanner, filtre);
        // Kept as a controller so the activity can be paused and resumed around the scan result.
        ActivityController<MainActivity> controleur = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = controleur.get();

        home.findViewById(R.id.scanneBtn).performClick();
        Intent scan = shadowOf(home).getNextStartedActivity();
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        // A cancelled result must start nothing.
        shadowOf(home).receiveResult(scan, Activity.RESULT_CANCELED, null);
        assertNull("a cancelled scan does nothing", shadowOf(home).getNextStartedActivity());

        shadowOf(home).clickMenuItem(R.id.codeBarre);
        scan = shadowOf(home).getNextStartedActivity();
        // The OK result is delivered while the activity is paused, as when coming back from the
        // scanner. The Search start is read only after resume.
        controleur.pause();
        shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "3760000000080"));
        controleur.resume();
        Intent search = shadowOf(home).getNextStartedActivity();
        assertEquals(Search.class.getName(), search.getComponent().getClassName());
        assertEquals("3760000000080", search.getStringExtra("recherche"));
        // A second start at this point would mean the home screen opened itself again on top of
        // the results.
        assertNull("the home page does not open again over the results", shadowOf(home).getNextStartedActivity());

        // Calling onActivityResult directly with OK and null data must take the no-data branch and
        // show its English toast.
        home.onActivityResult(1, Activity.RESULT_OK, null);
        assertEquals("No scan data received!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j19_languageSettingSetsDomainAndCurrency() {
        MainActivity home = accueil();
        shadowOf(home).clickMenuItem(R.id.action_settings);
        Intent reglages = shadowOf(home).getNextStartedActivity();
        assertEquals(UserSetting.class.getName(), reglages.getComponent().getClassName());
        // UserSetting is built from the very Intent the menu started. Setting en_GB on its
        // ListPreference persists the value, which the Search launched next is expected to use.
        UserSetting setting = Robolectric.buildActivity(UserSetting.class, reglages).setup().get();
        ((ListPreference) setting.findPreference("Language")).setValue("en_GB");

        GridView grille = (GridView) lancer(Search.class, "recherche", "nova").findViewById(R.id.listViewResult);
        attendre(() -> grille.getAdapter() != null);
        // With en_GB, the first nova result is priced in pounds with a period decimal separator,
        // where fr_FR gives euros and a comma.
        assertEquals("£429.00", ((TextView) grille.getAdapter().getView(0, null, grille).findViewById(R.id.prix)).getText());
    }

    /**
     * Sets MainActivity's private static ouvert back to false through reflection. The test calls
     * it before each accueil whose opening it expects to be counted.
     */
    private static void ouvertureRemiseAZero() throws Exception {
        Field ouvert = MainActivity.class.getDeclaredField("ouvert");
        ouvert.setAccessible(true);
        // The target is null because the field is static.
        ouvert.set(null, false);
    }

    @Test
    public void j20_rateTheAppAndItsReminderOnThe11thOpen() throws Exception {
        MainActivity home = accueil();
        shadowOf(home).clickMenuItem(R.id.action_evaluer);
        // The rate menu item opens the store's market URI for the app's own package.
        assertEquals("market://details?id=com.solrarel.eanfind", shadowOf(home).getNextStartedActivity().getDataString());

        // With ouverture_1 at 9, the next open must raise it to 10 without showing a new dialog,
        // so the latest dialog stays the same object.
        prefs().edit().putInt("ouverture_1", 9).commit();
        ouvertureRemiseAZero();
        AlertDialog avant = ShadowAlertDialog.getLatestAlertDialog();
        accueil();
        assertEquals(avant, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(10, prefs().getInt("ouverture_1", 0));

        ouvertureRemiseAZero();
        // The following open is expected to show the rate reminder, checked by its title.
        accueil();
        AlertDialog rappel = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.titlePopinEvaluer), shadowOf(rappel).getTitle());
        rappel.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // The looper is idled so the button's effect on the preference lands before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Plus tard: again 10 opens later", 0, prefs().getInt("ouverture_1", -1));

        // Put back to 10 so that this open shows the reminder again, this time for the negative
        // button.
        prefs().edit().putInt("ouverture_1", 10).commit();
        ouvertureRemiseAZero();
        accueil();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Non merci: never again for this version", 11, prefs().getInt("ouverture_1", -1));
    }
}
