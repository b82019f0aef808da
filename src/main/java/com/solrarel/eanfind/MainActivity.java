/*
 * Home screen of the app. It applies the saved language, counts launches for a rating prompt, and
 * sends typed, submitted or scanned text to Search under the key "recherche". It fills two product
 * strips on worker threads, the top products from "/act=top" and the recent products listed in the
 * "histo" preference, and hands the views to the UI thread with runOnUiThread. Tapping a product
 * opens Fiche with "idProduct". A configuration change, or a resume that follows a pause, restarts
 * the activity, and onCreate then runs again in full.
 */
package com.solrarel.eanfind;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SearchView.OnQueryTextListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.solrarel.lazylist.LazyAdapterTop;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends ActionBarActivity implements OnClickListener {


	/**
	 * Static, so it lives as long as the process. The launch counter therefore advances at most
	 * once per process, even though restartActivity runs onCreate again and again.
	 */
	private static boolean ouvert = false;
	/**
	 * Kept as a field so the anonymous listeners and runnables below can pass this activity to
	 * Outils.changePage.
	 */
	private ActionBarActivity instance;
	/**
	 * Written by the remplirRecent worker thread for each fetched product and set back to null
	 * after each one; remplirTop uses a local of the same name instead.
	 */
	private JSONObject productInfo;

	
	/**
	 * Set by onPause and read by onResume, which tells a resume after a pause from the first
	 * resume after onCreate.
	 */
	private boolean isPause = false;
	/**
	 * Filled by the remplirTopPortrait worker thread and then read on the UI thread by the adapter
	 * and the click listener; it stays null if the fetch or the parsing throws.
	 */
	private List<ResultTop> results = null;

	@Override
	protected void onPause() {
		super.onPause();
		isPause = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isPause && !isFinishing()) {
			isPause = false;

			// The first onResume after onCreate sees isPause false and does nothing. Only a resume
			// that follows a pause restarts, unless the activity is already finishing because it
			// opened another page (a scan result opens Search).
			restartActivity();
		}
	}


	private Locale myLocale;
	 
		/**
		 * An empty string returns at once and leaves the current locale alone. Otherwise the code
		 * saves the value, makes its locale the JVM default and pushes it into the base context's
		 * resources, so later lookups such as setContentView use that language; "fr_FR", for
		 * example, goes through Outils.getLocale.
		 */
		public void changeLang(String lang)
		{
		if (lang.equalsIgnoreCase(""))
		return;
		myLocale = Outils.getLocale(lang);
		saveLocale(lang);
		Locale.setDefault(myLocale);
		Configuration config = new Configuration();
		config.locale = myLocale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		
		
		}
		/**
		 * commit writes at once, on this thread. The "Language" key is read again by loadLocale
		 * and by the three list fillers to choose the API domain.
		 */
		public void saveLocale(String lang)
		{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("Language", lang);
		editor.commit();
		}
		/**
		 * The default of "" makes changeLang a no-op when no language has been saved yet.
		 */
		public void loadLocale()
		{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String language = prefs.getString("Language", "");
		changeLang(language);
		}
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		instance = this;

		// Final because the rating dialog's "Plus tard" listener captures it.
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		 // On first launch this stores the device locale string, e.g. "fr_FR", so the domain code
		 // in the list fillers always finds the "ll_CC" form.
		 if (prefs.getString("Language", "").equals("")) {
             String currentLang = this.getResources().getConfiguration().locale.toString();
		        saveLocale(currentLang);

		}
		 

		// Must come before setContentView so the layout is inflated with the chosen locale's
		// resources.
		loadLocale();
		 
		
		setContentView(R.layout.activity_main);
		
		

		//preferences pour les avis
		if(getResources().getConfiguration().locale.toString().toLowerCase().equals("fr_fr"))
		{
			// Only reached when the locale string lowercases to "fr_fr".
			if (!ouvert)
			{
				// The counter key includes the versionCode, so each app version counts from 0. If
				// the package lookup throws, the count stays 0.
				int nbOuverture = 0;
				try {
					nbOuverture = prefs.getInt("ouverture_"+ Integer.toString( 
							getPackageManager().getPackageInfo(getPackageName(), 0).versionCode)
							, 0);
				} catch (NameNotFoundException e) {
					e.printStackTrace();
				}
				// show() below does not block, so the write further down stores 11 before the user
				// taps anything. Example: counted launches read 0 to 9 and show nothing; the next
				// one reads 10 and shows the dialog.
				if (nbOuverture == 10)
				{
					new AlertDialog.Builder(this)
		            .setTitle(getResources().getString(R.string.titlePopinEvaluer))
		            .setMessage(getResources().getString(R.string.msgPopinEvaluer))
		            .setPositiveButton("Je laisse mon avis", new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int whichButton) {
		                    Intent intent = new Intent("android.intent.action.VIEW");
		                   
									intent.setData(Uri.parse("market://details?id=com.solrarel.eanfind"));
				            		
		                    startActivity(intent);
		                }
		            }).setNegativeButton("Non merci", new DialogInterface.OnClickListener() {
		            	        // Dismisses only. The stored count stays at 11, so the prompt does
		            	        // not return for this version.
		            	        public void onClick(DialogInterface dialog, int whichButton) {

			                }
			            }).setNeutralButton("Plus tard", new DialogInterface.OnClickListener() {
	                        // Resets the count to 0 after the write of 11 has happened, so the
	                        // prompt comes back after ten more counted launches.
	                        public void onClick(DialogInterface dialog, int whichButton) {

	                        	try {
	                				SharedPreferences.Editor editor = prefs.edit();

										editor.putInt("ouverture_"+ Integer.toString( getPackageManager().getPackageInfo(getPackageName(), 0).versionCode), 0);

								editor.commit();
							} catch (NameNotFoundException e) {
								e.printStackTrace();
							}

	                        }
	                    })
		            .setCancelable(false)
		            .show();
				}
				try {
					SharedPreferences.Editor editor = prefs.edit();

					editor.putInt("ouverture_"+ Integer.toString( getPackageManager().getPackageInfo(getPackageName(), 0).versionCode), nbOuverture + 1);

					editor.commit();
				} catch (NameNotFoundException e) {
					e.printStackTrace();
				}

				// Marks the count as done for this process, so restarts do not count again.
				ouvert = true;
			}
		}
		
		// The search only starts after the connectivity check passes; testInternet shows its own
		// alert when it fails.
		Button bout = (Button)findViewById(R.id.SearchBtn);
		bout.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v) {
				if (testInternet())
				lancerRecherche();
				
			}
		});
		EditText textSearch = (EditText)findViewById(R.id.SearchText);
		textSearch.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning false leaves any action other than search to the editor's default
				// handling.
				boolean handled = false;
				if (testInternet())
				{
					if (actionId == EditorInfo.IME_ACTION_SEARCH)
					{
						lancerRecherche();
						handled = true;
				    }
				    
				}
			    
			    return handled;
			}
		});
		textSearch.setSelected(false);


		// Tablets in portrait get the adapter-backed GridView; every other case gets a horizontal
		// strip built by hand. A rotation restarts the activity, so this choice is made again.
		if ((this.getResources().getBoolean(R.bool.isTablet)
	            && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT))
		{
			remplirRecent(prefs);
			remplirTopPortrait(instance);
		}
		else
		{
			remplirRecent(prefs);
			remplirTop();
		}


	}

	/**
	 * Empty text opens nothing and returns false. Otherwise the text goes to Search under
	 * "recherche", the same key the scan and the SearchView use.
	 */
	private boolean lancerRecherche()
	{
		
		boolean recherche = false;
		if (!((TextView) findViewById(R.id.SearchText)).getText().toString().equals(""))
		{
			HashMap<String, String> donnees = new HashMap<String, String>();
			donnees.put("recherche",((TextView) findViewById(R.id.SearchText)).getText().toString() );
			Outils.changePage(instance, Search.class,donnees);
			recherche = true;
		}
		return recherche;
		
	}

	/**
	 * Reuses the launching intent. finish() comes first, so the old instance goes away and the new
	 * one runs onCreate again, reloading the locale and refetching both lists.
	 */
	private void restartActivity() {
		Intent intent = getIntent();
		finish();
		startActivity(intent);
	}
	
	/**
	 * Android calls this only for changes the manifest declares as handled. Restarting rebuilds
	 * the layout for the new configuration.
	 */
	@Override
	public void onConfigurationChanged(final Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        restartActivity();
        

    }
	/**
	 * Returns false and posts an alert when there is no connection. runOnUiThread lets this be
	 * called from any thread; from the UI listeners it runs at once.
	 */
	public boolean testInternet()
	{
		boolean res = true;

		if(!Outils.isNetworkConnected(getApplicationContext()))
		{
			res = false;
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					AlertDialog alertDialog;

					alertDialog = new AlertDialog.Builder(MainActivity.this).create();
					alertDialog.setTitle(getString(R.string.titleInternet));

					alertDialog.setMessage(getString(R.string.msgInternet));
					alertDialog.setCancelable(true);

					alertDialog.show();
				}

					
				
			});
			
			

		}
		return res;


	}

	
	/**
	 * The worker derives the domain: "en_GB" gives "co.uk", anything else gives the part before
	 * "_", e.g. "fr_FR" gives "fr". It fetches the top list, then the UI thread binds the
	 * GridView.
	 */
	public void remplirTopPortrait(final Activity act)
	{
		

		  new Thread(new Runnable() {
		    public void run() {

		    	final ObjectMapper sMapper = new ObjectMapper();
		    	String language = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("Language", "");
		   	   String dom;
		   		if (language.equals("en_GB")){
		   			//uk pour eanfind
		   			
		   			dom = "co.uk";
		   		}
		   		else
		   			dom = language.split("_")[0];
		   		StringBuffer sb = new StringBuffer(Outils.getUrlEanfindAPI(dom));
		   		sb.append("/act=top");

		   			String donnee = Outils.getDonnee(sb.toString(), getBaseContext());
		   			try {
						// getString returns the JSON text of the "source" array, which Jackson
						// then maps. The anonymous TypeReference keeps the element type ResultTop
						// at runtime.
						donnee = new JSONObject(donnee).getString("source");
						results = sMapper.readValue(donnee, new TypeReference<ArrayList<ResultTop>>()
								{});
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
		   			catch(Exception e)
		   			{
		   				e.printStackTrace();
		   			}
		   		
		   		
		   		

		      // Posted whether or not the fetch worked, so the chargPage loading view is hidden in
		      // both cases.
		      runOnUiThread(new Runnable() {
		        public void run() {
		        	LazyAdapterTop lAdapt = new LazyAdapterTop(MainActivity.this, results, act); 
		   			GridView list=(GridView)findViewById(R.id.listViewTop);
		   			list.setAdapter(lAdapt);
		   			 list.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

		   				 @Override
		    	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		   					 HashMap<String, String> donnees = new HashMap<String, String>();
				   				// The grid position indexes results directly, because the adapter
				   				// was built from the same list.
				   				donnees.put("idProduct",results.get(position).getId());
				   				Outils.changePage(instance, Fiche.class,donnees);
		   					 
		   				 }
				    });
		   			
		   			//ferme le dialog d'attente
		   			findViewById(R.id.chargPage).setVisibility(View.GONE);

		        }
		      });
		    }
		  }).start();
		}
	/**
	 * Uses the same domain rule as remplirTopPortrait, but reads the response with
	 * Outils.jsonToObject and builds one row of top_item cells for the topList
	 * HorizontalScrollView.
	 */
	public void remplirTop(){

		   		//lecture des infos en ligne
		   	     new Thread(new Runnable() {
	    		    public void run() {

		   	try {
		   	   String language = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("Language", "");
		   	   String dom;
		   		if (language.equals("en_GB")){
		   			//uk pour eanfind
		   			
		   			dom = "co.uk";
		   		}
		   		else
		   			dom = language.split("_")[0];
		   		StringBuffer sb = new StringBuffer(Outils.getUrlEanfindAPI(dom));
		   		sb.append("/act=top");

		   			String donnee = Outils.getDonnee(sb.toString(), getBaseContext());
		   			// A local that hides the field, so this thread never touches the productInfo
		   			// that remplirRecent writes.
		   			JSONObject productInfo = Outils.jsonToObject(donnee);
		   		
		   		
		   		

		   			runOnUiThread(new Runnable() {
		                   public void run() {
		                	   try {
		                	   // The default LinearLayout orientation is horizontal, so the cells
		                	   // sit side by side in the scroll view.
		                	   LinearLayout tout = new LinearLayout(getBaseContext());
		   					String nomproduit = "";
		                	   LayoutInflater inflater =(LayoutInflater)   getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		   					NumberFormat formatter;
			   				 String language = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("Language", "");
			   	   		// The stored language has the form "ll_CC", e.g. "fr_FR". A value
			   	   		// without "_" gives a locale with no country.
			   	   		Locale locale = Outils.getLocale(language);
							// Example: a price "12.5" with locale fr_FR formats as "12,50 €".
							formatter = NumberFormat.getCurrencyInstance(locale) ;

		                	    // One listener shared by every cell and its image. It finds the
		                	    // product through the hidden topId text instead of holding a
		                	    // product reference.
		                	    OnClickListener listener = new OnClickListener() {
		            	            public void onClick(View v) {
		            	             
		            	            	try {
			            	            	HashMap<String, String> donnees = new HashMap<String, String>();
				   							// The product id is read back from the hidden topId
				   							// text of the tapped cell: the cell itself, or the
				   							// image's parent.
				   							View cell = v.findViewById(R.id.topId) != null ? v : (View) v.getParent();
				   							donnees.put("idProduct",((TextView)cell.findViewById(R.id.topId)).getText().toString());
				   							Outils.changePage(instance, Fiche.class,donnees);
		            	            	}
		            	            	catch (Exception e)
		            	            	{
		            	            		e.printStackTrace();
		            	            	}
		            	            }
		            	        };
		            	        
								// A JSONException on any product, such as a missing field, jumps
								// to the outer catch before the views are swapped, so the strip
								// keeps its old content.
								for(int i=0;i<productInfo.getJSONArray("source").length();i++)
								{
									JSONObject product = (JSONObject) productInfo.getJSONArray("source").get(i);
									View cellView = inflater.inflate(R.layout.top_item, null);
									
									
									   // Loads the image from the "image" URL into topImg without
									   // blocking this loop.
									   new DownloadImageTask((ImageView) cellView.findViewById(R.id.topImg))
								        .execute(product.getString("image"));
									   cellView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
						                        LayoutParams.MATCH_PARENT));
									   
									   
									nomproduit = product.getString("title");
									((TextView) cellView.findViewById(R.id.topTitle)).setText(nomproduit);
									((TextView) cellView.findViewById(R.id.topPrice)).setText(formatter.format(Double.valueOf(product.getString("price"))));
									((TextView) cellView.findViewById(R.id.topId)).setText(product.getString("id"));
									((ImageView) cellView.findViewById(R.id.topImg)).setOnClickListener(listener);
									cellView.setOnClickListener(listener);

								
									
					                
									tout.addView(cellView);
									

								}
								 // A HorizontalScrollView holds only one direct child, so the old
								 // row is removed before the new one is added.
								 HorizontalScrollView list=(HorizontalScrollView)findViewById(R.id.topList);
								 
								 list.removeAllViews();
							        list.addView(tout);
		                	   }
		                	   catch (Exception e)
		                	   {
		                		   e.printStackTrace();
		                	   }
		                   }
		                });
		   	} catch (Exception e1) {
				e1.printStackTrace();
			}
		   			// Posted after the content runnable by the same thread, so it runs after it;
		   			// it also runs when the fetch threw.
		   			runOnUiThread(new Runnable() {
	                   public void run() {
	                	//ferme le dialog d'attente
	        		   			findViewById(R.id.chargPage).setVisibility(View.GONE);

	                	   

	                   }
	                });
		   			
		   			
					    		    }
		   	     }).start();

		   	     
	}
	
	public void remplirRecent(final SharedPreferences preferences)
	{

		   		//lecture des infos en ligne
		   	     new Thread(new Runnable() {
	    		    public void run() {
	    		    	try {
			   	  	String histo = preferences.getString("histo", null);
	
			   	   if (histo != null)
			   	   {
			   		   String[] products = histo.split("\t");
			   			  // Splitting "" gives [""], so this test is what skips an empty history.
			   			  if (products.length > 0 && !products[0].trim().equals(""))
			   			  {
			   				final List<JSONObject> listeObjet = new ArrayList<JSONObject>();
			   				final List<String> listeURL = new ArrayList<String>();

				   	   	  String[] infos;
				   	   	  final String language = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("Language", "");
					   		  String dom;

					   		if (language.equals("en_GB")){
					   			//uk pour eanfind
					   			
					   			dom = "co.uk";
					   		}
					   		else
					   			dom = language.split("_")[0];
				   	   	  for(String p:products){
				   	   		 infos = p.split("\\|");
				   	   		 try
				   	   		 {
				   	   			 // Ends the scan rather than skipping the entry; later entries are
				   	   			 // not read.
				   	   			 if (!infos[2].equals(dom)) break;
				   	   		 }
				   	   		 catch(ArrayIndexOutOfBoundsException e)
				   	   		 {
				   	   			 // Clears the stored history and stops; products fetched so far
				   	   			 // are still shown.
				   	   			 Outils.effacerHistorique(getApplicationContext());
				   	   			 break;
				   	   		 }
			   	   		StringBuffer sb = new StringBuffer(Outils.getUrlEanfindAPI(dom));
					   		sb.append("/act=prod&id=");

					   		    // Spaces in the id become %20 so the URL stays valid.
					   		    sb.append(infos[0].replace(" ", "%20"));
				   			String donnee = Outils.getDonnee ( sb.toString(), getBaseContext());
				   			productInfo = Outils.jsonToObject(donnee);
							
							// A failed fetch adds to neither list, so the two lists keep matching
							// indexes.
							if (productInfo != null)
							{
								listeObjet.add(productInfo);
								listeURL.add(infos[1]);
							}
							productInfo = null;
				   	   	  }
							productInfo = null;
				   	   	
		                   // Posted only when the history has entries; the runnable after the
		                   // catch hides chargdejavu in every case.
		                   runOnUiThread(new Runnable() {
		                       public void run() {
		    						
		                    	 HorizontalScrollView list=(HorizontalScrollView)findViewById(R.id.dejavulist);
		                    	 list.removeAllViews();
								list.addView(chargerProduitsRecents(language, listeObjet, listeURL));
								
								findViewById(R.id.chargdejavu).setVisibility(View.GONE);


		                       	

		                       }
		                   });

			  
				   				   	   
		   	   		}
			   		 
			   	  }
	    		    }
	    		    catch (Exception e)
	    		    {
	    		    	e.printStackTrace();
	    		    }
		   			runOnUiThread(new Runnable() {
	                   public void run() {
	                	//ferme le dialog d'attente
	        		   			findViewById(R.id.chargdejavu).setVisibility(View.GONE);
	                	   

	                   }
	                });
		   	     }
		   	   	}).start();

		   	     
	}
	
	/**
	 * Only the scanneBtn id starts a scan; clicks on any other view are ignored.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.scanneBtn)
		{
			IntentIntegrator scanIntegrator = new IntentIntegrator(this);
			scanIntegrator.initiateScan();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// With ZXing's IntentIntegrator this returns null for a request code that is not the
		// scanner's, which leads to the toast. A cancelled scan gives non-null with null contents
		// and does nothing.
		IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		if (scanningResult != null)
		{
			String scanContent = scanningResult.getContents();
			if (scanContent != null)
			{
				HashMap<String, String> donnees = new HashMap<String, String>();
				donnees.put("recherche",scanContent);
				Outils.changePage(instance, Search.class,donnees);
			}
		}
		else
		{
			Toast toast = Toast.makeText(getApplicationContext(), "No scan data received!", Toast.LENGTH_SHORT);
			toast.show();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// Get the SearchView
	    final MenuItem searchItem = menu.findItem(R.id.action_search_bar);



	
	        
	        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
	        
	        // Submitting opens Search. Returning false leaves the SearchView's own submit handling
	        // in place.
	        searchView.setOnQueryTextListener(new OnQueryTextListener() {
				
				@Override
				public boolean onQueryTextSubmit(String query) {
					HashMap<String, String> donnees = new HashMap<String, String>();
	   				donnees.put("recherche",query);
	   				Outils.changePage(instance, Search.class,donnees);
					return false;
				}
				
				@Override
				public boolean onQueryTextChange(String query) {
					return false;
				}
			});
		    
		    return super.onCreateOptionsMenu(menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		boolean res = true;
        // Scanning from the menu goes through the same IntentIntegrator flow as scanneBtn and
        // comes back in onActivityResult.
        switch (item.getItemId()) {
            case R.id.codeBarre:
    	    	IntentIntegrator scanIntegrator = new IntentIntegrator(this);
    	        scanIntegrator.initiateScan();
                break;
            case R.id.action_settings: // Show user settings
                showUserSettings();
                break;
            case R.id.action_suppHisto:
                // Clears the stored history and empties the strip at once, without refetching.
                Outils.effacerHistorique(getApplicationContext());
                HorizontalScrollView list=(HorizontalScrollView)findViewById(R.id.dejavulist);
           	 list.removeAllViews();
		        Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.sup_histo_succes), Toast.LENGTH_SHORT);
		        toast.show();
		        res = super.onOptionsItemSelected(item);
                break;
            case R.id.action_evaluer:
            	Intent intent = new Intent("android.intent.action.VIEW");
	            intent.setData(Uri.parse("market://details?id=com.solrarel.eanfind"));
	            startActivity(intent);
            	break;
            
            default:
                // If we did not handle it, let Android handle it.
                res = super.onOptionsItemSelected(item);
                break;
        }
        return res;
	}


	/**
	 * Opens UserSetting through changePage, with the same map-of-extras form as the other pages.
	 */
	private void showUserSettings() {
	    HashMap<String, String> donnees = new HashMap<String, String>();
		donnees.put("recherche","zef");
		Outils.changePage(this, UserSetting.class,donnees);
	    
    }
	
	/**
	 * Runs on the UI thread with the lists built by remplirRecent. Each product is paired with its
	 * image URL by position, and "http:" becomes "https:". A missing title or price leaves that
	 * text as inflated, and only the image opens Fiche.
	 */
	private View chargerProduitsRecents(String language, final List<JSONObject> listeProduct, final List<String> newURLs)
	{
		
        String nomproduit;
		LinearLayout tout = new LinearLayout(getBaseContext());
		LayoutInflater inflater =(LayoutInflater)  getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The same "ll_CC" language form as remplirTop.
		NumberFormat formatter = NumberFormat.getCurrencyInstance(Outils.getLocale(language)) ;

		
		for(final JSONObject product:listeProduct)
		{
			
       	    
			// Uses the same top_item layout as the top strip.
			View cellView = inflater.inflate(R.layout.top_item, null);
			  new DownloadImageTask((ImageView) cellView.findViewById(R.id.topImg))
		        .execute(newURLs.get(listeProduct.indexOf(product)).replace("http:", "https:"));
			  
			  // A product without "id" throws at tap time; the catch logs it and no page opens.
			  if (null != product)
			  {
				  try {
					  TextView titre = ((TextView) cellView.findViewById(R.id.topTitle));
					  if (product.has("title"))
					  {
						  nomproduit = product.getString("title");
						  titre.setText(nomproduit);
					  }
					  if (product.has("price"))
					  {
						((TextView) cellView.findViewById(R.id.topPrice)).setText(formatter.format(Double.valueOf(product.getString("price"))));
					}
					
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				
			  }
			  
			  	cellView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT));
			  
            	((ImageView) cellView.findViewById(R.id.topImg)).setOnClickListener(new OnClickListener() {
		            public void onClick(View v) {
		            	
		            	try {
		            	HashMap<String, String> donnees = new HashMap<String, String>();
							donnees.put("idProduct",product.getString("id"));
							Outils.changePage(instance, Fiche.class,donnees);
						} catch (Exception e) {
							e.printStackTrace();
						}
		            }
		        });

              
						tout.addView(cellView);
		}
	
		// A horizontal LinearLayout that the caller puts as the only child of dejavulist.
		return tout;
		
		
		
	}
	



		
		
		}
