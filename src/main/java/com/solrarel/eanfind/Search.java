package com.solrarel.eanfind;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.solrarel.lazylist.LazyAdapter;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 
 * Cette activité affiche les résultats d'une recherche
 *
 */
public class Search extends ActionBarActivity {
	/**
	 * Shared across instances so that the static loadNew can request further pages. Each onCreate
	 * overwrites it with the newest search.
	 */
	private static String searchstatic = null;
	private Locale myLocale;     

	public void changeLang(String lang)
	{
		// An empty tag leaves the locale unchanged and saves nothing.
		if (lang.equalsIgnoreCase("")) return ;
		// The tag is split into language and country, so "fr_FR" gives Locale("fr", "FR").
		myLocale = Outils.getLocale(lang);
		saveLocale(lang);
		Locale.setDefault(myLocale);
		android.content.res.Configuration config = new android.content.res.Configuration();
		config.locale = myLocale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
	}

    public void saveLocale(String lang)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("Language", lang);
        editor.commit();
    }

    //Function to load from preference and set
	public void loadLocale()
	{
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
	    String language = prefs.getString("Language", "");
	    changeLang(language);
	}	
	
	private List<ResultSearch> results = null;
	private String searchText = null;

	// Encode le texte recherché pour l'insérer dans l'URL
	private static String encoderRecherche(String texte) {
		try {
			// URLEncoder writes spaces as "+", and replacing them gives "%20", so "lait demi"
			// becomes "lait%20demi". A literal "+" is already encoded as "%2B", so only spaces are
			// changed.
			return URLEncoder.encode(texte, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported on Java, so this branch only escapes spaces if it is ever
			// reached.
			return texte.replace(" ", "%20");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);		
		final Activity search = this;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);		
		// On lit les préférences de l'application
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    	String localeVal = preferences.getString("Language", "");
    	// changeLang and loadLocale apply the same stored value. Both run before setContentView so
    	// the layout uses the chosen locale's strings.
    	changeLang(localeVal);
    	loadLocale();
		setContentView(R.layout.search);			

		// Only a warning dialog is shown here, and the search thread below still starts.
		if (!Outils.isNetworkConnected(this.getApplicationContext())) {
			runOnUiThread(new Runnable() {
				public void run() {
					AlertDialog alertDialog = new AlertDialog.Builder(Search.this).create();
					alertDialog.setTitle("Pas de connexion internet");
					alertDialog.setMessage("Cette application nécessite un connexion internet pour fonctionner.");
					alertDialog.show();	
				}
			});	
		}
		
		// On récupère le texte de la recherche et on le stocke dans le cache mémoire
		Bundle data = getIntent().getExtras();
		// A "recherche" extra is required. The static copy is the one loadNew uses.
		searchText = data.getString("recherche");
		searchstatic = searchText;
		
		// On prépare le titre de l'activité avec la recherche en cours
		String rech = this.getString(R.string.recherchePour);
		findViewById(R.id.chargSearch).setVisibility(View.VISIBLE);
		setTitle(rech+" "+searchText);	
		
		// On lance un thread pour interroger le web service
		new Thread(new Runnable() {
			@SuppressWarnings("unchecked")
			public void run() {	
				final ObjectMapper sMapper = new ObjectMapper();
				try {
					// Restaurant les préférences data
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					String localeVal = preferences.getString("Language", "");
					String dom = "";
					// en_GB maps to "co.uk". Any other tag uses its part before "_", so "fr_FR"
					// gives "fr". An empty stored value gives an empty domain.
					if (localeVal.equals("en_GB")) {
						dom = "co.uk";
					} else {
						dom = localeVal.split("_")[0];
					}
					
					// On récupère les données via le web service
					String donnee = Outils.getDonnee(Outils.getUrlEanfindAPI(dom)+"/act=search&q="+encoderRecherche(searchText),getBaseContext());
					// A null or empty body covers a failed request as well as an empty reply. "no
					// product" is matched with and without the newline that getDonnee appends, as
					// is an empty list.
					if (donnee == null || donnee.equals("no product\n") || donnee.equals("no product") || donnee.equals("") || donnee.trim().equals("[]")) {
						runOnUiThread(new Runnable() {
							public void run() {
								findViewById(R.id.chargSearch).setVisibility(View.GONE);
								findViewById(R.id.noSearch).setVisibility(View.VISIBLE);
							}
						});
					} else {
						results = sMapper.readValue(donnee, new TypeReference<ArrayList<ResultSearch>>(){});
        		
						// Si un seul résultat est trouvé on redirige automatiquement vers le résultat
						int nb = results.size();
						// A single result opens its product page directly and finishes this page.
						if (nb == 1) {                  		
							// On redirige vers la page de la fiche produit
							HashMap<String,String> donnees = new HashMap<String,String>();            			
							donnees.put("idProduct", results.get(0).getId());
							donnees.put("gtin",results.get(0).getGtin());            			
							Outils.changePage(search, Fiche.class, donnees);            			
						} else {
							// On crée une liste avec des photos en largeur moins importante et du nom du produit trouvé
							if (nb > 1) {
								runOnUiThread(new Runnable() {
									public void run() {
										// Views are touched only on the UI thread. The click
										// handler reads results, so it must not be replaced while
										// the grid is shown.
										LazyAdapter lAdapt = new LazyAdapter(Search.this,results,search);
										GridView list = (GridView)findViewById(R.id.listViewResult);
										list.setAdapter(lAdapt);
										list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
											public void onItemClick(AdapterView<?> parent, View view, int position, long id) {                                 
												// On redirige vers la page de la fiche produit
												HashMap<String,String> donnees = new HashMap<String,String>();            			
												donnees.put("idProduct", results.get(position).getId());
												donnees.put("gtin",results.get(position).getGtin());
												Outils.changePage(search, Fiche.class, donnees);  
											}
										});
										findViewById(R.id.chargSearch).setVisibility(View.GONE);
									}
								});
							}
						}
					}
				}catch(Exception e) {
		        	e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		final Activity search = this;
		
		MenuItem myActionMenuItem = menu.findItem( R.id.action_search_bar);
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(myActionMenuItem);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			public boolean onQueryTextSubmit(String s) {
				// On redirige vers la page de recherche
				HashMap<String,String> donnees = new HashMap<String,String>();
				donnees.put("recherche", s);
				Outils.changePage(search, Search.class, donnees);				
				// Returning false lets the search view also apply its default handling.
				return false;
			}

			public boolean onQueryTextChange(String s) {
				return false;
			}

		});	           

		return super.onCreateOptionsMenu(menu);
	}	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retour = true;
		switch (item.getItemId()) {
		case R.id.codeBarre :
			IntentIntegrator scanIntegrator = new IntentIntegrator(this);
			scanIntegrator.initiateScan();
			break;
		case R.id.action_settings :
			showUserSettings();
			break;
		case R.id.action_evaluer :
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=com.solrarel.eanfind"));
			startActivity(intent); 
			break;	
		default:
			retour = super.onOptionsItemSelected(item);
			break;
		}
		return retour;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Récupération du résultat du scan
		IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		// A null result means the activity result did not come from the scanner. Null contents
		// mean the scan returned no code.
		if (scanningResult != null) {  
			String scanContent = scanningResult.getContents();
			if (scanContent != null) {
				// On redirige vers la page de recherche
				HashMap<String,String> donnees = new HashMap<String,String>();
				donnees.put("recherche", scanContent);
				Outils.changePage(this, Search.class,donnees);
			}
		} else
		{
			Toast toast = Toast.makeText(getApplicationContext(), "No scan data received!", Toast.LENGTH_SHORT);
			toast.show();
		}
	}
	
	private void showUserSettings() {
		// On redirige vers la page de configuration
		HashMap<String,String> donnees = new HashMap<String,String>();
		donnees.put("recherche", "zef");
		Outils.changePage(this, UserSetting.class,donnees);
	}	

	// Charge la page de résultats demandée pour la dernière recherche
	public static List<ResultSearch> loadNew(int load, Context cont) {
		final ObjectMapper sMapper = new ObjectMapper();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(cont);
		String localeVal = preferences.getString("Language", "");
		String dom = "";
		if (localeVal.equals("en_GB")) {
			dom = "co.uk";
		} else {
			dom = localeVal.split("_")[0];
		}
		String donnee = Outils.getDonnee(Outils.getUrlEanfindAPI(dom)+"/act=search&q="+encoderRecherche(searchstatic)+"&page="+load,cont);
		try {
			return sMapper.readValue(donnee, new TypeReference<ArrayList<ResultSearch>>(){});
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}
}
