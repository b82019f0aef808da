/*
 * Shows one part of a product page inside a support-library Fragment: the technical sheet, a price
 * comparison by country with its store list, accessories, compatible products, images or videos.
 * onCreate reads the product id, GTIN and product JSON from the arguments, maps the page number to
 * a part through partie(), and builds that part's view into one of the view fields. Most builders
 * return at once and start background threads that fetch JSON through Outils and fill the view on
 * the UI thread. onCreateView maps the page number again and hands back the stored view, at most
 * once per part. The static lastPos and lastPos2 are shared by every instance, and the ImageLoader
 * cache is cleared on stop and on destroy.
 */
package com.solrarel.eanfind;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.solrarel.lazylist.ImageLoader;
import com.solrarel.lazylist.LazyAdapterImages;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SectionFragment extends  Fragment{

	/**
	 * Argument key holding the page number. onCreate and onCreateView both pass it through
	 * partie() to choose the part.
	 */
	public static final String ARG_SECTION_NUMBER = "section_number";
	/**
	 * Static, so it is shared by all instances: the last part that any onCreate built. Cases 5 and
	 * 6 of onCreate skip building when it already equals their own number.
	 */
	private static int lastPos=0;
	/**
	 * Static counterpart of lastPos for onCreateView. It is checked by cases 5 and 6 there.
	 */
	private static int lastPos2=0;
	/**
	 * Views built by onCreate, one field per part. Only the field for this fragment's part is set;
	 * the rest stay null.
	 */
	View tech,comp,acc,accPar,video,images;
	JSONObject productInfo;
	private JSONArray accList;
	private String dom;
	/**
	 * Each flag is set the first time onCreateView hands out its view, so that view is returned at
	 * most once per instance.
	 */
	Boolean hasTech = false,hasComp = false,hasAcc = false,hasAccPar = false,hasVideo =false,hasImages = false;
	/**
	 * Video documents from medias.videos.document, filled by remplirVideos and read by its worker
	 * threads.
	 */
	JSONArray listeDocVideos = null;
	/**
	 * Image documents from medias.zooms.document, filled by remplirImages and read by its builder
	 * thread.
	 */
	JSONArray listeDocImages = null;
	/**
	 * Full-size image URLs, each followed by ';' (for example "a.jpg;b.jpg;"). The zoom activity
	 * receives it as "urls".
	 */
	StringBuffer listeURL = new StringBuffer();

	/**
	 * Both are read from the arguments in onCreate and placed into every API request URL.
	 */
	String idProduct,gtin;

	@Override
	public void onDestroy() {
		// imgLoad is created only when productInfo parses in onCreate, so it can be null here.
		if(this.imgLoad!=null){
			this.imgLoad.clearCache();
		}
		super.onDestroy();
	}

	@Override
	public void onStop(){
		// The cache is also cleared when the fragment stops, not only when it is destroyed.
		if(this.imgLoad!=null){
			this.imgLoad.clearCache();
		}
		super.onStop();
	}
	/**
	 * The framework recreates fragments through this no-argument constructor, so all input has to
	 * arrive through getArguments() in onCreate.
	 */
	@SuppressLint("ValidFragment")
	public SectionFragment(){
		this.hasTech=false;
		this.hasComp=false;
		this.hasAcc=false;
		this.hasAccPar=false;
		this.hasVideo=false;
	}

	/**
	 * Created in onCreate. rempliAccParent uses it to load the thumbnail of each compatible
	 * product.
	 */
	public ImageLoader imgLoad;

	/**
	 * Builds the technical sheet on the calling thread and records the product in the "histo"
	 * browsing history. The result goes into tech even when a JSON error stops the filling
	 * part-way.
	 */
	public void rempliTech(){

		final Context cont = getActivity();
		final Activity act = getActivity();

		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View rootView = inflater.inflate(R.layout.fiche_tec, null, false);

		try{
			// A JSON null read with getString comes back as the text "null", so that value hides
			// the description just as a missing key does.
			if(productInfo.has("description") && !productInfo.getString("description").equals("null"))
				((TextView)rootView.findViewById(R.id.descProduct)).setText(productInfo.getString("description"));
			else
				rootView.findViewById(R.id.descProduct).setVisibility(View.GONE);

			// The history is one string of entries separated by tabs, each entry shaped
			// "id|image|dom".
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cont);

			if(settings.getString("histo", null)==null || settings.getString("histo", null).isEmpty()  ){

				// No history yet, so the current product becomes the only entry.
				String histo = idProduct+"|"+productInfo.getString("image")+"|"+dom+"\t";

				SharedPreferences.Editor editor = settings.edit();
				editor.putString("histo", histo);
				editor.commit(); 

			}else{
				String histo = settings.getString("histo", null);

				// Rebuilds the history with the current product first, then keeps the older
				// entries in order.
				String[] products = histo.split("\t");

				histo = "";
				// i counts stored entries examined, duplicates included, so at most 9 are looked
				// at. With 12 stored entries and the current product among them, the 8 others are
				// kept after the new one, giving 9; without a duplicate the total is 10.
				int i =1;

				histo+=idProduct+"|"+productInfo.getString("image")+"|"+dom+"\t";

				for(String product : products){
					if(i < 10 ){
						// Drops the older copy of the current entry so it appears only once, at
						// the front.
						if(!product.equals(idProduct+"|"+productInfo.getString("image")+"|"+dom)  ){

							histo+=product+"\t";
						}
						i++;
					}else{
						break;
					}
				}

				SharedPreferences.Editor editor = settings.edit();
				editor.putString("histo", histo);
				editor.commit(); 
			}

			if(productInfo.has("title")){
				((TextView)rootView.findViewById(R.id.tvNomProduit)).setText(productInfo.getString("title"));
			}

			// A missing brand_name throws JSONException, which jumps to the outer catch and leaves
			// the type row unfilled.
			if(!productInfo.getString("brand_name").equals("")){


				((TextView)rootView.findViewById(R.id.tvNomProduit)).setText(productInfo.getString("title"));

				((TextView)rootView.findViewById(R.id.marque)).setText(productInfo.getString("brand_name"));

				((TextView)rootView.findViewById(R.id.marque)).setOnClickListener(new View.OnClickListener() {

					// Tapping the brand opens Search with the brand name as the "recherche" query.
					@Override
					public void onClick(View v) {

						HashMap<String,String> donnees = new HashMap<String, String>();

						try {
							donnees.put("recherche", productInfo.getString("brand_name"));
							Outils.changePage(act, Search.class, donnees);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});	

			}else{

				// Without a brand, both the brand row and its separator are hidden.
				rootView.findViewById(R.id.divMarque).setVisibility(View.GONE);
				rootView.findViewById(R.id.marqueSep).setVisibility(View.GONE);
			}

			// The type row is hidden for "null" or an empty string; otherwise it opens a search on
			// the type, like the brand does.
			if(productInfo.getString("type").equals("null") || productInfo.getString("type").equals("")){

				rootView.findViewById(R.id.divType).setVisibility(View.GONE);

			}else{

				((TextView)rootView.findViewById(R.id.type)).setText(productInfo.getString("type"));

				((TextView)rootView.findViewById(R.id.type)).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						HashMap<String,String> donnees = new HashMap<String, String>();

						try {
							donnees.put("recherche", productInfo.getString("type"));
							Outils.changePage(act, Search.class, donnees);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});	

			}

		}catch(JSONException e){
			e.printStackTrace();
		} 
		catch(NullPointerException e){
			// The NullPointerException is logged, and the partly filled view is still stored in
			// tech below.
			Log.e("devlog", "Nullpointer exception");
		}
		tech = rootView;
	}

	/**
	 * Lists products compatible with this one (act=compatible). The empty acc_list layout is
	 * stored in accPar at once, and a worker thread fills it later.
	 */
	public void rempliAccParent(){
		
		// Local copy captured by the worker thread.
		final String idProduct = this.idProduct;


		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View accView = inflater.inflate(R.layout.acc_list, null, false);
		
		Thread t= new Thread(new Runnable() {
			
			
			public void run() {
				
				try{

				getActivity().runOnUiThread(new Runnable(){
					public void run(){
						// Shows the loading indicator until the grid is attached. If the fetch
						// fails, the indicator is left showing.
						accView.findViewById(R.id.chargPageAcc).setVisibility(View.VISIBLE);
					
					}
				});

				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
				final String dom;

				// The API domain comes from the Language preference: "en_GB" gives "co.uk", and
				// any other value gives the part before '_'; for example, "fr_FR" gives "fr". The
				// other builders use the same rule.
				if(settings.getString("Language","").equals("en_GB")){
					dom="co.uk";
				}else{
					dom=settings.getString("Language","").split("_")[0];
				}

				// Spaces in the id are sent as %20. The GTIN is appended unchanged.
				String donnee = Outils.getDonnee(Outils.getUrlEanfindAPI(dom)+"/act=compatible&id="+idProduct.replace(" ", "%20")+"&gtin="+gtin,getActivity().getBaseContext());

				// On a null, empty or "error" response, the thread ends without adding cells.
				if(donnee == null || donnee.length() == 0 || donnee.equals("error"))
					return;

				// Stored in the accList field, which rempliAcc also writes.
				accList = new JSONArray(donnee);

				try {
					final ArrayList<View> listView;

					listView = new ArrayList<View>();

					for(int i = 0 ; i < accList.length() ; i++){

						final JSONObject product = (JSONObject) accList.get(i);

						LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

						View cellView;

						cellView = inflater.inflate(R.layout.acc_item, null);

						cellView.setLayoutParams(new LinearLayout.LayoutParams(
								android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 0.25f));

						// The thumbnail is loaded through the shared ImageLoader, not through
						// DownloadImageTask.
						imgLoad.DisplayImage(product.getString("image"), (ImageView)cellView.findViewById(R.id.accImg), true, null);
						
						((TextView)cellView.findViewById(R.id.accTitle)).setText(product.getString("title"));

						// Prices are formatted in the currency of the locale that Outils derives
						// from the Language preference.
						NumberFormat formatter = NumberFormat.getCurrencyInstance(Outils.getLocale(settings.getString("Language","")));

						// A "null" price shows the not-available string. Any other value is parsed
						// by Double.valueOf; text that is not a number throws, and the inner catch
						// then drops the whole list.
						if(product.getString("price").equals("null"))
							((TextView)cellView.findViewById(R.id.accPrice)).setText(getActivity().getBaseContext().getString(R.string.na));
						else
							((TextView)cellView.findViewById(R.id.accPrice)).setText(formatter.format(Double.valueOf( product.getString("price") )));

						((TextView)cellView.findViewById(R.id.accId)).setText(product.getString("id"));
						((TextView)cellView.findViewById(R.id.accGtin)).setText(product.getString("gtin"));

						((ImageView)cellView.findViewById(R.id.accImg)).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								try{
									HashMap<String, String> donnees = new HashMap<String, String>();

									// A tap on the image reaches the cell through the image's
									// parent, so accId and accGtin must be children of that
									// parent.
									donnees.put("idProduct", ((TextView) ((View)view.getParent()).findViewById(R.id.accId)).getText().toString());
									donnees.put("gtin", ((TextView) ((View)view.getParent()).findViewById(R.id.accGtin)).getText().toString());

									Outils.changePage(getActivity(), Fiche.class, donnees);
								}catch(Exception e){
									e.printStackTrace();
								}

							}
						});

						// A tap elsewhere on the cell opens the same product page in Fiche.
						cellView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								try{
									HashMap<String, String> donnees = new HashMap<String, String>();

									donnees.put("idProduct", ((TextView) view.findViewById(R.id.accId)).getText().toString());
									donnees.put("gtin", ((TextView) view.findViewById(R.id.accGtin)).getText().toString());

									Outils.changePage(getActivity(), Fiche.class, donnees);
								}catch(Exception e){
									e.printStackTrace();
								}
							}
						});

						listView.add(cellView);

					}

					// The cells are built off the UI thread but attached to the view only here, on
					// the UI thread.
					getActivity().runOnUiThread(new Runnable(){
						public void run(){                      			



							LinearLayout ligne =  new LinearLayout(getActivity().getBaseContext());
							ligne.setOrientation(LinearLayout.VERTICAL);
							ligne.setLayoutParams(new LinearLayout.LayoutParams(
									android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

							// Two cells per row
							for(int i =0; listView.size()>i; i++){

								LinearLayout ll = new LinearLayout(getActivity().getBaseContext());
								ll.setOrientation(LinearLayout.HORIZONTAL);
								ll.setLayoutParams(new LinearLayout.LayoutParams(
										android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

								// With 5 cells, the rows come out as [0,1], [2,3] and [4]. At i=0
								// the while adds cell 0 and stops at 1, and the if adds cell 1.
								// The for step moves i to 2, and the same pattern repeats; at 4
								// the while adds the last cell and the if finds nothing more.
								while(listView.size() > i && (i%2 != 1 || i == 0)  ){

									ll.addView(listView.get(i++));

								}
								if(listView.size() > i)
									ll.addView(listView.get(i));

								ligne.addView(ll);

							}

							((ScrollView)accView.findViewById(R.id.accCompList)).addView(ligne);
							// Hides the loading indicator only once the grid is in place.
							accView.findViewById(R.id.chargPageAcc).setVisibility(View.GONE);				
						}
					});

				}catch(Exception e){
					e.printStackTrace();
				}

				}catch(Exception e){
					e.printStackTrace();
			}
			}
		});


		t.start();

		// Assigned before the thread finishes, so onCreateView can return the view while it is
		// still loading.
		accPar =  accView;

	}

	/**
	 * Replaces the store list with the stores selling this product in country pays (act=store).
	 * Called from the price spinner's selection listener.
	 */
	public void changeListStore(final String pays ){


		// Both views are looked up in the activity's window, so they must already be attached
		// there, or these lookups return null.
		final ScrollView listStore = (ScrollView) getActivity().findViewById(R.id.listStore);

		final TextView noStore = (TextView) getActivity().findViewById(R.id.nostore);

		final Context cont = getActivity();
		final Activity act = getActivity();

		Thread t = new Thread(new Runnable() {

			public void run() {

				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
				final String dom;

				if(settings.getString("Language","").equals("en_GB"))
				{
					dom="co.uk";
				}
				else
				{
					dom=settings.getString("Language","").split("_")[0];
				}

				String donnee = Outils.getDonnee(Outils.getUrlEanfindAPI(dom)+"/act=store&id="+idProduct.replace(" ", "%20")+"&gtin="+gtin+"&pays="+pays, getActivity().getBaseContext());

				// This local productInfo hides the field. It holds the store response, not the
				// product.
				JSONObject productInfo = Outils.jsonToObject(donnee);

				// The container is filled off the UI thread. It is attached only in the runnable
				// at the end.
				final LinearLayout tout =  new LinearLayout(cont);
				tout.setOrientation(LinearLayout.VERTICAL);	

				try {
					if(productInfo != null && productInfo.has("store")){
						for (int i = 0; i < productInfo.getJSONArray("store").length(); i++) {
							JSONObject storeProduct =(JSONObject) productInfo.getJSONArray("store").get(i);
							LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							View cellView;

							cellView = inflater.inflate(R.layout.store_item, null);

							// A store with no logo shows its name as text. Otherwise the logo path
							// is appended to the site's base URL and downloaded.
							if(storeProduct.getString("storeLogo").equals(""))
							{
								((TextView)cellView.findViewById(R.id.noImgStore)).setText(storeProduct.getString("storeName"));
								cellView.findViewById(R.id.noImgStore).setVisibility(View.VISIBLE);
							}
							else
								new DownloadImageTask((ImageView) cellView.findViewById(R.id.imgStore))
							.execute(Outils.getUrlEanfind(dom)+storeProduct.getString("storeLogo"));


							NumberFormat formatter = NumberFormat.getCurrencyInstance(Outils.getLocale(settings.getString("Language","")));

							((TextView)cellView.findViewById(R.id.livraisons)).setText(storeProduct.getString("delivery"));

							((TextView)cellView.findViewById(R.id.priceStore)).setText(formatter.format(Double.valueOf(storeProduct.getString("price"))));

							// The occText label is hidden for new items, so it shows only for
							// other conditions.
							if(storeProduct.getString("cond").equals("new")){
								cellView.findViewById(R.id.occText).setVisibility(View.GONE);
							}
							// Captured for the click handler, which opens the store page with
							// ACTION_VIEW.
							final String url = storeProduct.getString("url");

							cellView.setOnClickListener(
									new View.OnClickListener() {
										@Override
										public void onClick(View view) {



											Intent i = new Intent(Intent.ACTION_VIEW);
											i.setData(Uri.parse(url));
											startActivity(i);
										}
									});
							tout.addView(cellView);

						}

					}
					else
					{
						// No "store" key, or an unreadable response: show the empty-state text and
						// hide the list.
						act.runOnUiThread(new Runnable(){
							public void run(){
								noStore.setVisibility(View.VISIBLE);
								listStore.setVisibility(View.GONE);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}	

				// Always runs, even after an exception part-way through the loop, so stores built
				// before the failure are still shown.
				act.runOnUiThread(new Runnable(){
					public void run(){
						tout.setVisibility(View.VISIBLE);
						listStore.removeAllViews();
						listStore.addView(tout);
					}
				});
			}	

		});
		t.start();
	}

	/**
	 * Builds the price-by-country spinner from the prices returned by act=prod. The comp_list view
	 * is stored at once, and a worker thread fills the spinner.
	 */
	public void rempliComp(){

		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View compView = inflater.inflate(R.layout.comp_list, null, false);

		Thread t= new Thread(new Runnable() {

			public void run() {

				try{

					SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
					final String dom;

					if(settings.getString("Language","").equals("en_GB"))
						dom="co.uk";
					else
						dom=settings.getString("Language","").split("_")[0];

					// Country code of the preference's locale, used to preselect that country in
					// the spinner.
					final String lang = Outils.getLocale(settings.getString("Language","")).getCountry();

					try {

						// The candidate countries are the abbreviations from Outils.getPays for
						// this domain, taken in that list's order.
						List<Pays> listePays = Outils.getPays(dom);

						ArrayList<String> payslist = new ArrayList<String>();

						for(Pays p :listePays){

							payslist.add(p.getAbr());

						}

						String donnee = Outils.getDonnee(Outils.getUrlEanfindAPI(dom)+"/act=prod&id="+idProduct.replace(" ", "%20"), getActivity().getBaseContext());

						JSONObject donneProductInfo = Outils.jsonToObject(donnee);

						final ArrayList<SpinnerModel> listModelSpinner = new ArrayList <SpinnerModel>();

						final Spinner s = (Spinner) compView.findViewById(R.id.spinnerPrix);

						for(String pays : payslist){

							try{

								// A country gets an entry only when its price is present and is
								// neither "null" nor "0".
								if( donneProductInfo.getJSONObject("prices").has(pays) && !donneProductInfo.getJSONObject("prices").getString(pays).equals("null") && !donneProductInfo.getJSONObject("prices").getString(pays).equals("0")){

									LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

									View cellView;

									cellView = inflater.inflate(R.layout.pays_item, null);

									Button button = ((Button)cellView.findViewById(R.id.paysBtn));

									// The flag drawable is looked up by the lower-cased country
									// code. When no such resource exists the lookup gives 0, and
									// "_unknown" is used instead.
									int idImg = getResources().getIdentifier(pays.toLowerCase(), "drawable",getActivity().getPackageName());

									if(idImg == 0)
										idImg = getResources().getIdentifier("_unknown", "drawable",getActivity().getPackageName());

									NumberFormat formatter = NumberFormat.getCurrencyInstance(Outils.getLocale(settings.getString("Language","")));

									// Label is the "from" string plus the price formatted in the
									// preference's currency; a price of "12.5" is parsed to 12.5
									// before formatting.
									listModelSpinner.add(new SpinnerModel(idImg, getActivity().getString(R.string.from)+" "+formatter.format(Double.valueOf( donneProductInfo.getJSONObject("prices").getString(pays))), pays));

									if(pays.equals(lang) || pays.equals(Outils.getLocale(settings.getString("Language","")).getCountry()))
									{

										((Button)cellView.findViewById(R.id.paysBtn)).setBackgroundResource(R.drawable.btn_activ);

										((Button)cellView.findViewById(R.id.paysBtn)).setTextColor(getResources().getColor(R.color.orange));

									}



									LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
											android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);


									cellView.setLayoutParams(param);


								}
							}catch (Exception e) {
								e.printStackTrace();
							}
						}

						getActivity().runOnUiThread(new Runnable(){

							public void run(){
								try{	
									CustomSpinnerAdpter adapter = new CustomSpinnerAdpter( getActivity(), R.layout.item , listModelSpinner , getActivity().getResources());

									s.setAdapter(adapter);	

									// The loop selects the last entry whose country equals lang.
									// If none matches, the spinner keeps its default first item.
									for(int i = 0 ; i < adapter.getCount() ; i++)
										if(listModelSpinner.get(i).getLang().equals(lang))
											s.setSelection(i);

									// Each selection starts a new changeListStore thread for that
									// country. A Spinner normally also reports its initial
									// selection, which loads the first store list.
									s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
										@Override
										public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
											// On selecting a spinner item

											changeListStore( listModelSpinner.get(position).getLang() );

										}

										@Override
										public void onNothingSelected(AdapterView<?> arg0) {

										}
									});
								}catch(Exception e){
									e.printStackTrace();
								}
							}
						});

					} catch (Exception e) {
						e.printStackTrace();
					}

				}catch(Exception e){
					e.printStackTrace();
				}

			}
		});


		t.start();


		// Stored immediately; the spinner is filled once the thread posts its adapter.
		comp = compView;

	}

	/**
	 * Lists accessories for this product (act=accessoire). It mirrors rempliAccParent, but loads
	 * thumbnails with DownloadImageTask and does not show the loading indicator first.
	 */
	public void rempliAcc(){


		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View accView = inflater.inflate(R.layout.acc_list, null, false);


		Thread t= new Thread(new Runnable() {

			public void run() {
				try{
					SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
					final String dom;

					if(settings.getString("Language","").equals("en_GB"))
						dom="co.uk";
					else
						dom=settings.getString("Language","").split("_")[0];

					String donnee = Outils.getDonnee(Outils.getUrlEanfindAPI(dom)+"/act=accessoire&id="+idProduct.replace(" ", "%20")+"&gtin="+gtin,getActivity().getBaseContext());

					// Same guard as rempliAccParent: a null, empty or "error" response ends the
					// thread and leaves the list empty.
					if(donnee == null || donnee.isEmpty() || donnee.equals("error"))
						return;

					accList = new JSONArray(donnee);

					try {
						final ArrayList<View> listView;

						listView = new ArrayList<View>();

						for(int i = 0 ; i < accList.length() ; i++){

							final JSONObject product = (JSONObject) accList.get(i);

							LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

							View cellView;

							cellView = inflater.inflate(R.layout.acc_item, null);

							cellView.setLayoutParams(new LinearLayout.LayoutParams(
									android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 0.25f));


							if(product.getString("image") != null)
								
							{
								String url = product.getString("image").replaceAll("http:", "https:");
									new DownloadImageTask((ImageView)cellView.findViewById(R.id.accImg)).execute(url);
							}
							
							((TextView)cellView.findViewById(R.id.accTitle)).setText(product.getString("title"));

							NumberFormat formatter = NumberFormat.getCurrencyInstance(Outils.getLocale(settings.getString("Language","")));

							if(product.getString("price").equals("null"))
								((TextView)cellView.findViewById(R.id.accPrice)).setText(getActivity().getBaseContext().getString(R.string.na));
							else
								((TextView)cellView.findViewById(R.id.accPrice)).setText(formatter.format(Double.valueOf( product.getString("price") )));

							((TextView)cellView.findViewById(R.id.accId)).setText(product.getString("id"));
							((TextView)cellView.findViewById(R.id.accGtin)).setText(product.getString("gtin"));

							((ImageView)cellView.findViewById(R.id.accImg)).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									try{
										HashMap<String, String> donnees = new HashMap<String, String>();
										
										// As in rempliAccParent, the image's parent must contain
										// the id and GTIN views.
										donnees.put("idProduct", ((TextView) ((View)view.getParent()).findViewById(R.id.accId)).getText().toString());
										donnees.put("gtin", ((TextView) ((View)view.getParent()).findViewById(R.id.accGtin)).getText().toString());
										
										Outils.changePage(getActivity(), Fiche.class, donnees);
									}catch(Exception e){
										e.printStackTrace();
									}

								}
							});

							cellView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									try{
										HashMap<String, String> donnees = new HashMap<String, String>();
										
										donnees.put("idProduct", ((TextView) view.findViewById(R.id.accId)).getText().toString());
										donnees.put("gtin", ((TextView) view.findViewById(R.id.accGtin)).getText().toString());
										
										Outils.changePage(getActivity(), Fiche.class, donnees);
									}catch(Exception e){
										e.printStackTrace();
									}
								}
							});

							listView.add(cellView);

						}

						getActivity().runOnUiThread(new Runnable(){
							public void run(){

								LinearLayout ligne =  new LinearLayout(getActivity());
								ligne.setOrientation(LinearLayout.VERTICAL);
								ligne.setLayoutParams(new LinearLayout.LayoutParams(
										android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

								// Two cells per row
								for(int i =0; listView.size()>i; i++){

									LinearLayout ll = new LinearLayout(getActivity().getBaseContext());
									ll.setOrientation(LinearLayout.HORIZONTAL);
									ll.setLayoutParams(new LinearLayout.LayoutParams(
											android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

									while(listView.size() > i && (i%2 != 1 || i == 0)  ){

										ll.addView(listView.get(i++));

									}
									if(listView.size() > i)
										ll.addView(listView.get(i));

									ligne.addView(ll);

								}

								((ScrollView)accView.findViewById(R.id.accCompList)).addView(ligne);
								// Hidden only after the rows are attached.
								accView.findViewById(R.id.chargPageAcc).setVisibility(View.GONE);				
							}
						});

					}catch(Exception e){
						e.printStackTrace();
					}

				}catch(Exception e){
					e.printStackTrace();
			}
			}
		});

		t.start();

		acc =  accView;

	}

	/**
	 * The arguments must contain "idProduct", "gtin" and "productInfo" as a JSON string. If
	 * productInfo does not parse, nothing is built and onCreateView returns null.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle objetBundle = this.getArguments();
		//Récupération de la chaine
		idProduct = objetBundle.getString("idProduct");
		gtin = objetBundle.getString("gtin");
		productInfo = Outils.jsonToObject(objetBundle.getString("productInfo"));
		if(productInfo != null)
		{

			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());


			// Stored in the dom field. rempliTech uses it for history entries, and remplirImages
			// uses it for thumbnail URLs.
			if(settings.getString("Language","").equals("en_GB"))
				dom="co.uk";
			else
				dom=settings.getString("Language","").split("_")[0];


			// Created before any builder runs, because rempliAccParent loads its thumbnails
			// through it.
			imgLoad = new ImageLoader(getActivity());

			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Sections without content are skipped, so each page builds the product's part of its rank
			switch (partie(productInfo, getArguments().getInt(ARG_SECTION_NUMBER))) {
			// The technical sheet is built synchronously, before the page's view is requested.
			case 1 : 
			{
				// Records the part for the guards in cases 5 and 6, across all instances.
				lastPos=1;
				rempliTech();
				break;
			}
			case 2 : 
			{
				lastPos=2;
				// Starts the price-comparison thread. comp is set on return.
				rempliComp();
				break;
			}
			// Sections 3 to 6 are optional. partie() has already skipped those the product has no
			// data for; the fall-through below remains as a fallback. Cases 1 and 2 always build
			// their own view and stop.
			case 3 : 
			{
				try {
					// Re-checks the key that partie() already tested. A "null" value falls through
					// to case 4.
					if(!productInfo.getString("nbAcc").equals("null")){
						lastPos=3;
						rempliAcc();
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			case 4 : 
			{
				try {
					// Compatible products are built only when nbParentAcc is not "null". Otherwise
					// control falls through to the media cases.
					if(!productInfo.getString("nbParentAcc").equals("null")){
						lastPos=4;
						rempliAccParent();
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			case 5 :{

				try{
					// Skipped when the last part built by any instance was already the images, or
					// when medias or zooms is missing or "null". Control then falls through to
					// case 6.
					if(lastPos != 5 && productInfo != null &&  productInfo.has("medias") && !productInfo.getString("medias").equals("null") &&
							productInfo.getJSONObject("medias").has("zooms") && !productInfo.getJSONObject("medias").getString("zooms").equals("null") ){
						lastPos=5;
						remplirImages();
						return;
					}
				}catch(Exception e){
					e.printStackTrace();
				}

			}
			case 6: {
				try{
					// Same guard for videos. No return is needed, since this is the last case.
					if(lastPos != 6 && productInfo != null &&  productInfo.has("medias") && !productInfo.getString("medias").equals("null") &&
							productInfo.getJSONObject("medias").has("videos") && !productInfo.getJSONObject("medias").getString("videos").equals("null") ){
						lastPos=6;
						remplirVideos();
					}
				}catch(Exception e){
					e.printStackTrace();
				}

			}
			}

		}

	}

	/**
	 * The part that page number section shows: 1 and 2 always, then those of accessories (3),
	 * compatible products (4), images (5) and videos (6) that the product has, in that order.
	 */
	static int partie(JSONObject productInfo, int section) {
		// Sections 1 and 2 map to themselves. For each later section the part moves forward past
		// parts the product lacks, and it stops at 6 without testing 6. For example, with no
		// accessories but with compatible products, section 3 gives 4. With only accessories,
		// section 5 gives 7, which no case handles, so nothing is built.
		int partie = Math.min(section, 2);
		for (int page = 3; page <= section; page++)
			do
				partie++;
			while (partie < 6 && !aLaPartie(productInfo, partie));
		return partie;
	}

	private static boolean aLaPartie(JSONObject productInfo, int partie) {
		// Key for parts 3 to 6, indexed by part minus 3. Parts 3 and 4 read the product itself;
		// parts 5 and 6 read its "medias" object.
		String[] cles = { "nbAcc", "nbParentAcc", "zooms", "videos" };
		try {
			return !(partie < 5 ? productInfo : productInfo.getJSONObject("medias")).getString(cles[partie - 3]).equals("null");
		} catch (Exception e) {
			// A missing key, a missing medias object or a value that is not a string reads as "not
			// present".
			return false;
		}
	}

	/**
	 * Builds a one-column grid with one cell per video, each cell made by its own thread. video is
	 * set only when video documents exist.
	 */
	private void remplirVideos() {
		final Activity act = getActivity();
		final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final RelativeLayout imagesView = (RelativeLayout) inflater.inflate(R.layout.images_list, null, false);
		// This background colour is set for the video grid only; remplirImages leaves the layout's
		// own colour.
		imagesView.setBackgroundColor(this.getResources().getColor(R.color.grisTresClair));
		final GridView grid = (GridView)imagesView.findViewById(R.id.imagesListe);	
		grid.setNumColumns(1);

		final List<ViewGroup> listeImageView = new ArrayList<ViewGroup>();

		try {
			// Stays null when any level of medias.videos.document is missing, which leads to the
			// else branch below.
			if(productInfo.has("medias") && productInfo.getJSONObject("medias").has("videos") &&
					productInfo.getJSONObject("medias").getJSONObject("videos").has("document"))
				listeDocVideos = productInfo.getJSONObject("medias").getJSONObject("videos").getJSONArray("document");
		} catch (JSONException e) {

			e.printStackTrace();
		}

		if(listeDocVideos != null){

			for(int i = 0 ; i < listeDocVideos.length() ; i++){

				final int index = i; 
				// One thread per video, so cells join the list in the order the threads finish,
				// which can differ from the document order.
				Thread t = new Thread(new Runnable()
				{


					public void run()
					{
						try {
							final JSONObject jsonImage = (JSONObject) listeDocVideos.get(index);

							final LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.video_zoom, null);
							ImageView image = (ImageView) layout.findViewById(R.id.imageVideo);
							// The thumbnail URL is used as given, without the site base that
							// remplirImages prepends.
							new DownloadImageTask(image).execute(jsonImage.getString("thumbHQDefault"));
							
							if( jsonImage.has("title") && !jsonImage.getString("title").equals("null"))
								((TextView) layout.findViewById(R.id.textVideo)).setText(jsonImage.getString("title"));

							if( jsonImage.has("lang") && !jsonImage.getString("lang").equals("null"))
							{
								
								String langue = "";
								// A video language of "en" shows the "gb" flag. When no drawable
								// matches the code, the image is left as it is.
								if(jsonImage.getString("lang").equals("en"))
									langue = "gb";
								else
									langue = jsonImage.getString("lang");
								
								int idImg = getResources().getIdentifier(langue.toLowerCase(), "drawable",getActivity().getPackageName());

								if(idImg != 0){
									((ImageView) layout.findViewById(R.id.imageLangueVideo)).setImageDrawable(getResources().getDrawable(idImg));
								}
							}

							layout.findViewById(R.id.layoutVideo).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {

									try {
										// Opens the video's URL with ACTION_VIEW.
										startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(jsonImage.getString("url")) ));
									} catch (JSONException e) {
										e.printStackTrace();
									}

								}
							});
							// The cell joins the list on the UI thread, which the grid reads it from.
							act.runOnUiThread(new Runnable(){
								public void run(){
									listeImageView.add(layout);
									((LazyAdapterImages) grid.getAdapter()).notifyDataSetChanged();
								}
							});
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				t.start();
			}

			// onCreate runs on the UI thread, so runOnUiThread executes this at once. The adapter
			// therefore exists before any worker's runnable reads grid.getAdapter().
			getActivity().runOnUiThread(new Runnable(){
				public void run(){
					LazyAdapterImages lAdapt = new LazyAdapterImages(listeImageView, 1);
					grid.setAdapter(lAdapt);
					imagesView.findViewById(R.id.chargPageImages).setVisibility(View.GONE);
				}
			});

			// When no video documents exist, video stays null, and onCreateView returns that null
			// for this part.
			video = imagesView;
		}else{

			getActivity().runOnUiThread(new Runnable(){
				public void run(){
					imagesView.findViewById(R.id.chargPageImages).setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * Builds a three-column grid of image thumbnails, using one builder thread that keeps the
	 * document order. Tapping a thumbnail opens ImageZoomActivity with that image and the full URL
	 * list.
	 */
	private void remplirImages() {

		final Activity act = getActivity();
		final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final RelativeLayout imagesView = (RelativeLayout) inflater.inflate(R.layout.images_list, null, false);
		final GridView grid = (GridView)imagesView.findViewById(R.id.imagesListe);	

		final List<ViewGroup> listeImageView = new ArrayList<ViewGroup>();

		try {
			if(productInfo.has("medias") && productInfo.getJSONObject("medias").has("zooms") &&
					productInfo.getJSONObject("medias").getJSONObject("zooms").has("document"))
				listeDocImages = productInfo.getJSONObject("medias").getJSONObject("zooms").getJSONArray("document");
		} catch (JSONException e) {

			e.printStackTrace();
		}

		if(listeDocImages != null){


			// The URL list is complete before any cell exists, so every click passes all images.
			for(int cptI = 0 ; cptI < listeDocImages.length(); cptI++){

				try {
					final JSONObject jsonImage = (JSONObject) listeDocImages.get(cptI);

					listeURL.append(jsonImage.getString("url")+";");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			final Thread t = new Thread(new Runnable()
			{

				public void run()
				{
					for(int i = 0 ; i < listeDocImages.length() ; i++){

						try {
								final JSONObject jsonImage = (JSONObject) listeDocImages.get(i);

							final RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.image_zoom, null);
							ImageView image = (ImageView) layout.findViewById(R.id.imageZoom);

							// The thumbnail path is relative, so the site base URL for dom is put
							// in front of it.
							new DownloadImageTask(image).execute(Outils.getUrlEanfind(dom)+jsonImage.getString("thumbDefault"));

							image.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									HashMap<String,String> donnees = new HashMap<String, String>();
									
									try{
										donnees.put("url", jsonImage.getString("url"));
										// listeURL is read at click time. Each call to
										// remplirImages appends to it again.
										donnees.put("urls", listeURL.toString());										
										Outils.changePage(getActivity(), ImageZoomActivity.class, donnees);
									}catch(JSONException e){
										e.printStackTrace();
									}
								}
							});

							// The cell joins the list on the UI thread, which the grid reads it from.
							act.runOnUiThread(new Runnable(){
								public void run(){
									listeImageView.add(layout);
									((LazyAdapterImages) grid.getAdapter()).notifyDataSetChanged();
								}
							});
						} catch (JSONException e2) {
							e2.printStackTrace();
						}
					}
				}


			});

			t.start();

			images = imagesView;

			// The adapter is set right away; the builder thread's cells join its list on the UI thread.
			getActivity().runOnUiThread(new Runnable(){
				public void run(){
					LazyAdapterImages lAdapt = new LazyAdapterImages(listeImageView, 3);
					grid.setAdapter(lAdapt);
				}
			});

			// This waits for the builder thread to finish, then hides the progress bar on the UI
			// thread, the only one that may touch the attached view.
			new Thread(new Runnable(){
				public void run(){

					try {
						t.join();
						imagesView.post(new Runnable(){
							public void run(){
								imagesView.findViewById(R.id.progressBarImagesList).setVisibility(View.GONE);
							}
						});
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			}).start();


		}else{

			getActivity().runOnUiThread(new Runnable(){
				public void run(){
					imagesView.findViewById(R.id.chargPageImages).setVisibility(View.GONE);
				}
			});
		}

	}
	/**
	 * Returns the view that onCreate built for this page's part. The has* flags let each view be
	 * returned at most once; a later call reaches super.onCreateView, which returns null in the
	 * support Fragment.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Matches onCreate, which built nothing when productInfo did not parse.
		if(productInfo == null){ return null;}

		else {


			// The same part that onCreate built for this section
			switch (partie(productInfo, getArguments().getInt(ARG_SECTION_NUMBER))) {
			case 1 : {
				if(!hasTech)
				{
					lastPos2=1;
					hasTech=true;
					return tech;}
			}
			break;
			case 2 : {
				if(!hasComp)
				{
					lastPos2=2;
					hasComp=true;
					return comp;}
			}
			break;
			// Like onCreate, an accessories part with nbAcc "null" falls through to the later
			// parts.
			case 3 : {
				try {
					if(!hasAcc){
						if(!productInfo.getString("nbAcc").equals("null")){
							lastPos2=3;
							hasAcc=true;
							return acc;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			case 4 : {
				try {
					if(!hasAccPar){
						if(!productInfo.getString("nbParentAcc").equals("null")){
							lastPos2=4;
							hasAccPar=true;
							return accPar;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			case 5 : {

				// Guarded by the static lastPos2 as well, so when the previous onCreateView in any
				// instance returned images, this falls through to videos.
				if(!hasImages && lastPos2!=5)
				{
					lastPos2=5;
					hasImages=true;
					return images;
				}

			}
			case 6 : {

				if(!hasVideo && lastPos2!=6)
				{
					lastPos2=6;
					hasVideo=true;
					return video;
				}

			}

			break;


			}

			// Reached after a break or when every guard fails. The fragment then shows no view of
			// its own.
			return super.onCreateView(inflater, container, savedInstanceState);
		}

	}

}
