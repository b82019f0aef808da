/*
 * Shows one product's details screen. It takes the product id and GTIN from the launching intent
 * and fetches the product JSON from the API host chosen by the stored locale string. On phones it
 * fills a header and a swipeable pager whose page count and titles depend on which parts the
 * product has. On tablets it fills one layout with a strip of per-country price buttons and five
 * tabs (price comparison, compatible, accessories, images, videos) that changerMenuPort switches.
 * Each product, list and store fetch runs on its own new thread and posts its view changes back
 * with runOnUiThread, and the fetched product sits in the shared productInfo field that later
 * fetches overwrite.
 */
package com.solrarel.eanfind;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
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

/**
 * Silences the NewApi and ValidFragment lint checks for the whole class, so calls such as
 * setActivated and setBackgroundDrawable raise no API-level warnings anywhere below.
 */
@SuppressLint({ "NewApi", "ValidFragment" })
public class Fiche extends ActionBarActivity {

	// Created only once the phone product fetch has returned, so its page count and page titles
	// are computed from a productInfo that the fetch has already set.
	SectionsPagerAdapter mSectionsPagerAdapter;
	ViewPager mViewPager;
	// Shared image loader used by the accessory and compatible list fills from their worker
	// threads; it is created in onCreate before either fill can start.
	public ImageLoader imgLoad;
	// Starts as the GTIN from the intent extras; both product fills replace it with the product's
	// own gtin value, and the accessory, compatible and store requests send whatever this field
	// holds when they run.
	public String gtin = null;
	// Holds the country part of the stored locale, not a language code; changerMenuPort passes it
	// to remplirStore when the price-comparison tab is chosen.
	private String lang;
	private Resources res = null;
	// The activity itself, kept so that anonymous listeners and runnables can pass it as the
	// starting context to Outils.changePage.
	private Activity instance;
	private int currentOnglet = -1;
	// Domain suffix used to build the API and site hosts: co.uk for en_GB, otherwise the text
	// before the first underscore of the stored value.
	private String dom;
	// Preference key under which the locale string is both read in onCreate and written by
	// saveLocale.
	private static final String LANG = "Language";
	private Locale myLocale;
	// Raw locale string from the default shared preferences, empty when nothing was stored;
	// currency formatting throughout the screen is based on it.
	public String language;
	// Video documents taken from medias.videos.document; set by the fetch thread of remplirVideos
	// and read by its waiter thread once that fetch thread has ended.
	JSONArray listeDocVideos = null;
	// Zoom image documents from medias.zooms.document, set and read only inside the worker thread
	// of remplirImages.
	private JSONArray listeDocImages = null;
	// Every zoom image URL, each followed by a semicolon; the whole string goes to the zoom screen
	// together with the tapped image's URL.
	private StringBuffer listeURL = new StringBuffer();
	// Product identifier from the intent extras; every request built in this class sends it, with
	// spaces turned into %20.
	public String idProduct;

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Only the selected tablet tab is kept across recreation; the product itself is fetched
		// again when onCreate runs.
		savedInstanceState.putInt("onglet", currentOnglet);
		super.onSaveInstanceState(savedInstanceState);
	}

	// Applies the stored locale, reads the product identifiers and then takes one of two paths by
	// the isTablet boolean resource: the tablet fill plus the country strip controls, or the phone
	// pager fill. The launching intent must carry extras with at least idProduct, since the fills
	// call replace on it.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cached because listeners and changerMenuPort look up colors and drawables through it
		// long after onCreate has returned.
		this.res = this.getResources();
		this.instance = this;
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// The stored value looks like "fr_FR". Without an underscore, its country is empty.
		this.language = preferences.getString(LANG, "");

		// changeLang applies and saves the stored value; loadLocale then reads that same value
		// back and applies it once more. An empty value makes both return without change.
		changeLang(this.language);
		loadLocale();
		// Example: en_GB gives co.uk and de_DE gives de; an empty preference gives an empty dom,
		// since splitting an empty string yields one empty element.
		if (language.equals("en_GB"))
			dom = "co.uk";
		else
			dom = language.split("_")[0];

		lang = Outils.getLocale(language).getCountry();

		// Hides the status bar so the product screen uses the full display.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		this.setContentView(R.layout.fichev3);
		Bundle objetBundle = this.getIntent().getExtras();
		this.idProduct = objetBundle.getString("idProduct");
		this.gtin = objetBundle.getString("gtin");

		// Built before either path starts, so the list fills that run later on worker threads find
		// it ready.
		imgLoad = new ImageLoader(Fiche.this);

		if (getResources().getBoolean(R.bool.isTablet)) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Outils.isNetworkConnected(getBaseContext());

				}
			});
			// The fill posts its tab selection to the UI thread, and a posted runnable cannot run
			// before onCreate returns, so the restore below is in place by the time currentOnglet
			// is read.
			remplirInfosTablette(1, idProduct, dom, this);
			// currentOnglet holds the view id of the selected tab div, or -1 when none was chosen.
			// The fill above selects that tab again once the product is loaded.
			if (savedInstanceState != null)
				this.currentOnglet = savedInstanceState.getInt("onglet");
			// The country price buttons sit in this horizontal strip; the arrow images on its two
			// sides show whether more buttons lie beyond either edge.
			final ExtendedHorizontalScrollView scroll = (ExtendedHorizontalScrollView) this
					.findViewById(R.id.horizontalScrollLangue);
			final LinearLayout layout1 = (LinearLayout) this
					.findViewById(R.id.paysList);
			((ExtendedHorizontalScrollView) this
					.findViewById(R.id.horizontalScrollLangue))
					.setScrollStateListener(new ExtendedHorizontalScrollView.IScrollStateListener() {

						// Each arrow is hidden when the strip reaches its end and shown again once
						// the strip moves away from it, driven by the callbacks of
						// ExtendedHorizontalScrollView.
						@Override
						public void onScrollMostRight() {
							findViewById(R.id.imgArrowDroite)
									.setVisibility(View.INVISIBLE);
						}

						@Override
						public void onScrollMostLeft() {
							findViewById(R.id.imgArrowGauche)
									.setVisibility(View.INVISIBLE);

						}

						@Override
						public void onScrollFromMostLeft() {
							findViewById(R.id.imgArrowGauche)
									.setVisibility(View.VISIBLE);
						}

						@Override
						public void onScrollFromMostRight() {
							findViewById(R.id.imgArrowDroite)
									.setVisibility(View.VISIBLE);
						}
					});

			((ImageView) findViewById(R.id.imgArrowGauche))
					.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(final View v) {
							// While the arrow stays pressed, this thread posts a 10 pixel scroll
							// to the left every 50 ms, about 200 pixels a second, and ends at the
							// first check after release. Returning true consumes the long press,
							// so no click follows it.
							new Thread(new Runnable() {
								public void run() {
									while (v.isPressed()) {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												scroll.smoothScrollBy(-10, 0);
											}
										});

										try {
											Thread.sleep(50);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}

									}
								}
							}).start();
							return true;
						}

					});

			((ImageView) findViewById(R.id.imgArrowDroite))
					.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(final View v) {
							// Mirror of the left arrow: the same 50 ms loop with a positive step
							// of 10 pixels, scrolling the strip to the right.
							new Thread(new Runnable() {
								public void run() {
									while (v.isPressed()) {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												scroll.smoothScrollBy(10, 0);
											}
										});

										try {
											Thread.sleep(50);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}

									}
								}
							}).start();

							return true;
						}

					});

		} else {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Outils.isNetworkConnected(getBaseContext());

				}
			});
			// Phone path: a single product fetch fills the header and then builds the pager.
			remplirInfosMobile();
		}
	}

	// Fetches the product on a worker thread, then on the UI thread fills image, id, title and
	// prices, and only afterwards creates the pager adapter. When the fetch yields nothing,
	// productInfo keeps its old value; the header steps then throw inside the inner try, yet the
	// pager is still set up and the loading view hidden, since those steps come after that catch.
	private void remplirInfosMobile() {

		((PagerTitleStrip) this.findViewById(R.id.pager_title_strip))
				.setNonPrimaryAlpha(0.8f);
		((PagerTitleStrip) this.findViewById(R.id.pager_title_strip))
				.setGravity(Gravity.LEFT);
		Thread t = new Thread(new Runnable() {

			public void run() {
				try {
					// The request path has the form base/act=prod&id=<id>; spaces in the id become
					// %20 and no other characters are escaped.
					String donnee = Outils.getDonnee(
							Outils.getUrlEanfindAPI(dom) + "/act=prod&id="
									+ idProduct.replace(" ", "%20"),
							getBaseContext());
					if (donnee != null)
						productInfo = Outils.jsonToObject(donnee);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								new DownloadImageTask((ImageView) findViewById(R.id.imgProduct)).execute(productInfo.getString("image"));
								((TextView) findViewById(R.id.idProductFiche))
								.setText(idProduct);
								// The fetched gtin replaces the intent value before the pager
								// exists, so every page's arguments carry the product's own gtin.
								gtin = productInfo.getString("gtin");
								((TextView) findViewById(R.id.nameProduct))
										.setText(productInfo
												.getString("title"));
								getSupportActionBar().setTitle(productInfo.getString("title"));
								Locale locale = Outils.getLocale(language);
								// Prices arrive as strings and are parsed with Double.valueOf, so
								// a non-numeric value throws and stops the rest of the header fill
								// at that step.
								NumberFormat formatter = NumberFormat
										.getCurrencyInstance(locale);
								// A missing key and the literal text null both mean no price; the
								// two checks further down hide the value and its label in exactly
								// those cases.
								if (productInfo.has("price") && !productInfo.getString("price").equals("null"))
									((TextView) findViewById(R.id.priceProductNew))
									.setText(formatter.format(Double
											.valueOf(productInfo
													.getString("price"))));
								if (productInfo.has("priceUsed") && !productInfo.getString("priceUsed").equals("null"))
								((TextView) findViewById(R.id.priceProductUsed))
										.setText(formatter.format(Double
												.valueOf(productInfo
														.getString("priceUsed"))));
								if (!productInfo.has("price") || productInfo.getString("price").equals("null")) {
									findViewById(R.id.priceProductNew).setVisibility(View.GONE);
									findViewById(R.id.textNew).setVisibility(View.GONE);
								}
								if (!productInfo.has("priceUsed") || productInfo.getString("priceUsed").equals("null")) {
									findViewById(R.id.priceProductUsed).setVisibility(View.GONE);
									findViewById(R.id.textOcc).setVisibility(View.GONE);
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
							mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

							// Set up the ViewPager with the sections adapter.
							mViewPager = (ViewPager) findViewById(R.id.pager);
							// Ten pages kept on each side is more than the six the adapter can
							// report, so once created no page's view is torn down while swiping.
							mViewPager.setOffscreenPageLimit(10);
							mViewPager.setAdapter(mSectionsPagerAdapter);
							// The loading view is hidden only here, after the pager has its
							// adapter.
							findViewById(R.id.chargPage).setVisibility(View.GONE);
						}
					});

				} catch (Exception e) {
					e.printStackTrace();

				}

			}
		});
		t.start();
	}

	// Applies a locale string to the process default and to the base context's resources and
	// stores it. An empty string, compared without regard to case, returns at once with nothing
	// changed or saved.
	public void changeLang(String lang) {
		if (lang.equalsIgnoreCase(""))
			return;

		myLocale = Outils.getLocale(lang);
		saveLocale(lang);
		Locale.setDefault(myLocale);
		// The new Configuration carries only the chosen locale; strings looked up afterwards
		// through these resources follow it.
		android.content.res.Configuration config = new android.content.res.Configuration();
		config.locale = myLocale;
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());

	}

	// Writes the locale string with commit, which completes the write before returning.
	public void saveLocale(String lang) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(LANG, lang);
		editor.commit();
	}

	// Reads the stored string back and hands it to changeLang, which saves it again whenever it is
	// not empty.
	public void loadLocale() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		String language = prefs.getString(LANG, "");
		changeLang(language);
	}

	// Product JSON shared by the whole activity: written by the phone, tablet, image and video
	// fetches on their worker threads and read by the pager adapter, the tab fills and the country
	// strip. Whichever fetch finishes last decides its content.
	private JSONObject productInfo;
	// Last parsed accessory or compatible list; both list fills assign it.
	private JSONArray accList;

	// Feeds the phone pager. Each page is a SectionFragment whose arguments hold its 1-based
	// section number, the product JSON as text when loaded, the id and the gtin.
	class SectionsPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Section index of the last title this adapter returned; the images and videos cases of
		 * getPageTitle consult it.
		 */
		int lastPos = 0;

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// getItem is called to instantiate the fragment for the given page.
			Fragment fragment = new SectionFragment();
			Bundle args = new Bundle();
			args.putInt("section_number", position + 1);
			// No productInfo argument is set when the product is not loaded, so each fragment
			// receives only the number, id and gtin in that case.
			if (productInfo != null)
				args.putString("productInfo", productInfo.toString());
			args.putString("idProduct", idProduct);
			args.putString("gtin", gtin);
			fragment.setArguments(args);
			return fragment;
		}

		/**
		 * Starts from six pages and drops one for each missing part. Example: nbAcc null,
		 * nbParentAcc present, zooms present and videos missing give 6 - 1 - 1 = 4. With
		 * productInfo null only the two media checks subtract, which also gives 4.
		 */
		@Override
		public int getCount() {
			int totalPage = 6;
			try {
				if (productInfo != null && productInfo.getString("nbAcc").equals("null"))
					totalPage--;
				if (productInfo != null && productInfo.getString("nbParentAcc").equals("null"))
					totalPage--;
				if (productInfo == null || !productInfo.has("medias") || productInfo.getString("medias").equals("null") || !productInfo.getJSONObject("medias").has("zooms") || productInfo.getJSONObject("medias").getString("zooms").equals("null"))
					totalPage--;
				if (productInfo == null || !productInfo.has("medias") || productInfo.getString("medias").equals("null") || !productInfo.getJSONObject("medias").has("videos") || productInfo.getJSONObject("medias").getString("videos").equals("null"))
					totalPage--;				
			} catch (JSONException e) {
				// A JSONException, such as one from a missing nbAcc key, skips every check after
				// it, so the count reached so far is returned.
				e.printStackTrace();
			}
			return totalPage;
		}

		/**
		 * Maps a page position to its section through SectionFragment.partie and returns that
		 * section's title in upper case under the default locale, or null when no case returns.
		 */
		@Override
		public CharSequence getPageTitle(int position) {
			Locale l = Locale.getDefault();
			// Tabs without content are skipped, as for the pages themselves.
			switch (SectionFragment.partie(productInfo, position + 1) - 1) {
			case 0:
				lastPos = 0;
				return getString(
						R.string.fiche).toUpperCase(l);
			case 1:
				lastPos = 1;
				return getString(
						R.string.compPrix).toUpperCase(l);
			case 2:
				// Without accessories, control falls through into case 3, and each later case
				// likewise falls into the next when its section is absent; past case 5, null is
				// returned.
				try {

					if (productInfo != null
							&& !productInfo.getString("nbAcc").equals("null")) {
						lastPos = 2;
						return getString(R.string.accessoires)
								.toUpperCase(l);

					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			case 3:
				try {
					if (productInfo != null
							&& !productInfo.getString("nbParentAcc").equals(
									"null")) {
						lastPos = 3;
						return getString(
								R.string.compatible).toUpperCase(l);

					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}					
			case 4:
				try {
					// The lastPos test stops the images title from being returned twice in a row:
					// when the previous call already gave images, this call falls through to the
					// videos case.
					if (lastPos != 4 && productInfo != null && productInfo.has("medias")  && !productInfo.getString("medias").equals("null") && productInfo.getJSONObject("medias").has("zooms") && !productInfo.getJSONObject("medias").getString("zooms").equals("null")) {
						lastPos = 4;
						return getString(R.string.images).toUpperCase(l);
	
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			case 5:
				try {
					if (lastPos != 5 && productInfo != null && productInfo.has("medias")  && !productInfo.getString("medias").equals("null") && productInfo.getJSONObject("medias").has("videos") && !productInfo.getJSONObject("medias").getString("videos").equals("null")) {
						lastPos = 5;
						return getString(R.string.videos).toUpperCase(l);
	
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return null;
		}
	}

	// Fetches the accessories of a product on a worker thread and lays them out four to a row
	// inside the accList scroll view. The whole view tree is built detached on the worker thread
	// and attached on the UI thread in a single step.
	public void remplirAcc(final String idProduct, final String lang) {
		Thread t = new Thread(new Runnable() {

			public void run() {
				try {

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							findViewById(R.id.chargAcc).setVisibility(
									View.VISIBLE);
						}
					});
					// Request shape: base/act=accessoire&id=<id>&gtin=<gtin>, with the gtin read
					// from the field at the moment the thread runs.
					String donnee = Outils.getDonnee(Outils.getUrlEanfindAPI(dom)
							+ "/act=accessoire&id=" + idProduct.replace(" ", "%20") + "&gtin="
							+ gtin, getBaseContext());

					// A null reply, an empty string, the text null (surrounding spaces allowed) or
					// the text error all mean no accessories: the loader and progress bar are
					// hidden and the empty message shown.
					if (donnee == null || donnee.trim().equals("null")
							|| donnee.length() == 0 || donnee.equals("error")) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								findViewById(R.id.chargAcc).setVisibility(
										View.GONE);
								findViewById(R.id.progressBar2).setVisibility(View.GONE);
								findViewById(R.id.textViewAucunAccessoire)
										.setVisibility(View.VISIBLE);
							}
						});
					} else {
						// A reply that is not a JSON array throws here; the outer catch only logs
						// it, so the loader stays visible.
						accList = new JSONArray(donnee);

						try {
							ArrayList<View> listView = new ArrayList<View>();
							LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							Locale locale = Outils.getLocale(language);

							NumberFormat formatter = NumberFormat
									.getCurrencyInstance(locale);
							// The product to open is read from the accId and accGtin texts set on
							// each cell below: the tapped cell, or the tapped image's parent. It
							// opens in a new Fiche.
							final View.OnClickListener listener = new View.OnClickListener() {
								public void onClick(final View view) {
									try {
										HashMap<String, String> donnees = new HashMap<String, String>();
										View cell = view.findViewById(R.id.accId) != null ? view : (View) view.getParent();
										donnees.put(
												"idProduct",
												((TextView) cell
														.findViewById(R.id.accId))
														.getText().toString());
										donnees.put(
												"gtin",
												((TextView) cell
														.findViewById(R.id.accGtin))
														.getText().toString());
										Outils.changePage(instance,
												Fiche.class, donnees);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							};

							// Each cell takes a quarter of its row through weight 0.25. Image URLs
							// are switched from http: to https:, and a price of null shows the
							// localized not-available text instead of a number.
							for (int i = 0; i < accList.length(); i++) {
								JSONObject product = (JSONObject) accList
										.get(i);
								View cellView = inflater.inflate(
										R.layout.acc_item, null);
								cellView.setLayoutParams(new LayoutParams(
										LayoutParams.MATCH_PARENT,
										LayoutParams.WRAP_CONTENT, 0.25f));

								imgLoad.DisplayImage(
										product.getString("image").replace(
												"http:", "https:"),
										(ImageView) cellView
												.findViewById(R.id.accImg),
										true, null);
								((TextView) cellView
										.findViewById(R.id.accTitle))
										.setText(product.getString("title"));

								if (product.getString("price").equals("null")) {
									((TextView) cellView
											.findViewById(R.id.accPrice))
											.setText(getBaseContext()
													.getString(R.string.na));
								} else {
									((TextView) cellView
											.findViewById(R.id.accPrice))
											.setText(formatter.format(Double
													.valueOf(product
															.getString("price"))));
								}
								((TextView) cellView.findViewById(R.id.accId))
										.setText(product.getString("id"));
								((TextView) cellView.findViewById(R.id.accGtin))
										.setText(product.getString("gtin"));

								((ImageView) cellView.findViewById(R.id.accImg))
										.setOnClickListener(listener);
								// The cell and its image carry the same listener, so a tap on
								// either opens the product whose id and gtin were written into the
								// cell just above.
								cellView.setOnClickListener(listener);

								listView.add(cellView);

							}
							// Each pass builds one row: the inner loop adds cells until i reaches
							// 3 modulo 4, the check after it adds that fourth cell, and i++ steps
							// past it. With six cells the rows hold 0 to 3 and 4 to 5, and the
							// last i++ leaves i at 7, ending the loop.
							int i = 0;
							final LinearLayout ligne = new LinearLayout(
									getBaseContext());
							ligne.setOrientation(LinearLayout.VERTICAL);
							ligne.setLayoutParams(new ViewGroup.LayoutParams(
									ViewGroup.LayoutParams.MATCH_PARENT,
									ViewGroup.LayoutParams.WRAP_CONTENT));
							// Rows of four cells
							while (listView.size() > i) {
								LinearLayout ll = new LinearLayout(
										getBaseContext());
								ll.setOrientation(LinearLayout.HORIZONTAL);
								ll.setLayoutParams(new LayoutParams(
										LayoutParams.MATCH_PARENT,
										LayoutParams.WRAP_CONTENT));
								while (listView.size() > i && i % 4 != 3) {
									ll.addView(listView.get(i));
									i++;
								}
								if (i % 4 == 3 && listView.size() > i) {
									ll.addView(listView.get(i));
								}
								ligne.addView(ll);
								i++;
							}

							// The old content is removed first because a ScrollView accepts only
							// one direct child and would throw on a second.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {

									((ScrollView) findViewById(R.id.accList))
											.removeAllViews();
									((ScrollView) findViewById(R.id.accList))
											.addView(ligne);
									findViewById(R.id.chargAcc).setVisibility(
											View.GONE);
								}
							});

						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}

				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		});

		t.start();
	}

	// Same flow as remplirAcc for the products that this one is compatible with, using the
	// compatible action, the accCompList view and its own loader, progress bar and empty message.
	// Image URLs are used exactly as received, without the https rewrite.
	public void remplirAccCompa(final String idProduct, final String lang) {
		Thread t = new Thread(new Runnable() {

			public void run() {
				try {

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							findViewById(R.id.chargAccComp).setVisibility(
									View.VISIBLE);
						}
					});
					// Request shape: base/act=compatible&id=<id>&gtin=<gtin>.
					String donnee = Outils.getDonnee(Outils.getUrlEanfindAPI(dom)
							+ "/act=compatible&id=" + idProduct.replace(" ", "%20") + "&gtin="
							+ gtin, getBaseContext());

					// The same four replies as in the accessory fill count as empty and show the
					// no-compatible message.
					if (donnee == null || donnee.trim().equals("null")
							|| donnee.length() == 0 || donnee.equals("error")) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								findViewById(R.id.chargAccComp).setVisibility(
										View.GONE);
								findViewById(R.id.progressBar5).setVisibility(View.GONE);
								findViewById(R.id.textViewAucunCompatible)
										.setVisibility(View.VISIBLE);
							}
						});
					} else {
						accList = new JSONArray(donnee);

						try {
							ArrayList<View> listView = new ArrayList<View>();
							LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							Locale locale = Outils.getLocale(language);

							NumberFormat formatter = NumberFormat
									.getCurrencyInstance(locale);
							final View.OnClickListener listener = new View.OnClickListener() {
								public void onClick(final View view) {
									try {
										HashMap<String, String> donnees = new HashMap<String, String>();
										View cell = view.findViewById(R.id.accId) != null ? view : (View) view.getParent();
										donnees.put(
												"idProduct",
												((TextView) cell
														.findViewById(R.id.accId))
														.getText().toString());
										donnees.put(
												"gtin",
												((TextView) cell
														.findViewById(R.id.accGtin))
														.getText().toString());
										Outils.changePage(instance,
												Fiche.class, donnees);

									} catch (Exception e) {
										e.printStackTrace();
									}

								}
							};
							// Cells are built exactly as in remplirAcc: quarter-width weight,
							// title, formatted price or the not-available text, and hidden id and
							// gtin texts for the shared listener.
							for (int i = 0; i < accList.length(); i++) {
								JSONObject product = (JSONObject) accList
										.get(i);
								View cellView = inflater.inflate(
										R.layout.acc_item, null);
								imgLoad.DisplayImage(product.getString("image"),
										(ImageView) cellView
												.findViewById(R.id.accImg),
										true, null);
								cellView.setLayoutParams(new LayoutParams(
										LayoutParams.MATCH_PARENT,
										LayoutParams.WRAP_CONTENT, 0.25f));
								((TextView) cellView
										.findViewById(R.id.accTitle))
										.setText(product.getString("title"));

								if (product.getString("price").equals("null")) {
									((TextView) cellView
											.findViewById(R.id.accPrice))
											.setText(getBaseContext()
													.getString(R.string.na));
								} else {
									((TextView) cellView
											.findViewById(R.id.accPrice))
											.setText(formatter.format(Double
													.valueOf(product
															.getString("price"))));
								}
								((TextView) cellView.findViewById(R.id.accId))
										.setText(product.getString("id"));
								((TextView) cellView.findViewById(R.id.accGtin))
										.setText(product.getString("gtin"));

								((ImageView) cellView.findViewById(R.id.accImg))
										.setOnClickListener(listener);
								cellView.setOnClickListener(listener);

								listView.add(cellView);

							}
							// Same four-per-row grouping as the accessory fill; with five cells
							// the rows hold 0 to 3 and then 4 alone.
							int i = 0;
							final LinearLayout ligne = new LinearLayout(
									getBaseContext());
							ligne.setOrientation(LinearLayout.VERTICAL);
							ligne.setLayoutParams(new LayoutParams(
									LayoutParams.MATCH_PARENT,
									LayoutParams.WRAP_CONTENT));
							// Rows of four cells
							while (listView.size() > i) {
								LinearLayout ll = new LinearLayout(
										getBaseContext());
								ll.setOrientation(LinearLayout.HORIZONTAL);
								ll.setLayoutParams(new LayoutParams(
										LayoutParams.MATCH_PARENT,
										LayoutParams.WRAP_CONTENT));
								while (listView.size() > i && i % 4 != 3) {
									ll.addView(listView.get(i));
									i++;
								}
								if (i % 4 == 3 && listView.size() > i) {
									ll.addView(listView.get(i));
								}
								ligne.addView(ll);
								i++;
							}

							// Replaces the single child of accCompList and hides the loader in one
							// UI-thread step.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									((ScrollView) findViewById(R.id.accCompList))
											.removeAllViews();
									((ScrollView) findViewById(R.id.accCompList))
											.addView(ligne);

									findViewById(R.id.chargAccComp)
											.setVisibility(View.GONE);
								}
							});

						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		});

		t.start();
	}

	// Fetches the product on a worker thread and fills the tablet layout. Mode 1 posts the header
	// fill to the UI thread and, since case 1 has no break, goes on into case 2; mode 2 only
	// builds the country price strip. After the switch it selects the starting tab and wires the
	// five tab buttons. A country button starts selected when its abbreviation equals lan, which
	// onCreate sets to dom.
	public void remplirInfosTablette(final int mode, final String idProduct,
			final String lan, final Context cont) {
		Thread t = new Thread(new Runnable() {

			public void run() {
				try {
					// Refreshes the lang field from the stored locale string before the fetch.
					lang = Outils.getLocale(language).getCountry();
					String donnee = Outils.getDonnee(
							Outils.getUrlEanfindAPI(dom) + "/act=prod&id="
									+ idProduct.replace(" ", "%20"),
							getBaseContext());

					productInfo = Outils.jsonToObject(donnee);
					try {
						switch (mode) {
						case 1:
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										new DownloadImageTask((ImageView) findViewById(R.id.imgProduct)).execute(productInfo.getString("image"));
										// Recent products live in the histo preference as
										// tab-separated entries of the form id|image|dom. The new
										// entry goes first, an old entry equal to it is dropped,
										// and the loop stops once i passes 8, so at most nine old
										// entries are examined and the list holds at most ten.
										SharedPreferences preferences = PreferenceManager
												.getDefaultSharedPreferences(cont);
										if (preferences.getString("histo", null) != null) {
											String[] products = preferences
													.getString("histo", null)
													.split("\t");
											String histo = "";
											histo += idProduct
													+ "|"
													+ productInfo
															.getString("image")
													+ "|" + dom + "\t";
											int i = 0;
											SharedPreferences.Editor editor;
											// Example: with twelve stored entries, the new one
											// plus the first nine old ones are written; if the
											// product was among those nine, the list ends up with
											// nine entries.
											for (String s : products) {
												if (i > 8)
													break;
												if (!s.equals(idProduct
														+ "|"
														+ productInfo
																.getString("image")
														+ "|" + dom)){
													histo += s + "\t";
												}
												i++;
											}
											editor = preferences.edit();
											editor.putString("histo", histo);
											editor.commit();
										} else {
											// First visit: the history starts with this single
											// entry, terminated by a tab like every other entry.
											String histo = idProduct
													+ "|"
													+ productInfo
															.getString("image")
													+ "|" + dom + "\t";
											SharedPreferences.Editor editor;
											editor = preferences.edit();
											editor.putString("histo", histo);
											editor.commit();
										}
										gtin = productInfo.getString("gtin");
										ImageLoader imageLoader = new ImageLoader(
												getApplicationContext());

										((TextView) findViewById(R.id.nameProduct))
												.setText(productInfo
														.getString("title"));
										setTitle(productInfo
														.getString("title"));
										// INVISIBLE rather than GONE keeps the description area's
										// space in the layout when there is no text.
										if (productInfo.has("description") && !productInfo.getString("description").equals("null"))
											((TextView) findViewById(R.id.descProduct))
													.setText(productInfo
															.getString("description"));
										else
											findViewById(R.id.descScroll).setVisibility(View.INVISIBLE);
										Locale locale = Outils.getLocale(language);
										NumberFormat formatter = NumberFormat.getCurrencyInstance(locale);
										if (productInfo.has("price") && !productInfo.getString("price").equals("null"))
											((TextView) findViewById(R.id.priceProductNew))
												.setText(formatter.format(Double.valueOf(productInfo.getString("price"))));
										else
											findViewById(R.id.priceProductNew).setVisibility(View.GONE);
										// Without a used price the whole used-price layout is
										// removed, label included.
										if (productInfo.has("priceUsed") && !productInfo.getString("priceUsed").equals("null"))
											((TextView) findViewById(R.id.priceProductUsed)).setText(formatter.format(Double.valueOf(productInfo.getString("priceUsed"))));
										else
											findViewById(R.id.layoutPriceUsed).setVisibility(View.GONE);
										// A missing brand_name key throws and ends the header fill
										// here. An empty brand hides its row and separator;
										// otherwise tapping the brand opens a search for it.
										if (!productInfo.getString("brand_name").equals("")) {
											((TextView) findViewById(R.id.marque)).setText(productInfo
															.getString("brand_name"));
											final String marque = productInfo
													.getString("brand_name");
											((TextView) findViewById(R.id.marque)).setOnClickListener(new View.OnClickListener() {
												public void onClick(
														final View v) {
													HashMap<String, String> donnees = new HashMap<String, String>();
													donnees.put("recherche",
															marque);
													Outils.changePage(
															instance,
															Search.class,
															donnees);
												}
											});
										} else {
											findViewById(R.id.divMarque)
													.setVisibility(View.GONE);
											findViewById(R.id.marqueSep)
													.setVisibility(View.GONE);
										}
										// The type row is kept only when the type is neither the
										// text null nor empty; tapping it searches for that type
										// like the brand.
										if (!productInfo.getString("type")
												.equals("null")
												&& !productInfo.getString(
														"type")
														.equals("")) {
											((TextView) findViewById(R.id.type))
													.setText(productInfo
															.getString("type"));
											final String type = productInfo
													.getString("type");
											((TextView) findViewById(R.id.type))
													.setOnClickListener(new View.OnClickListener() {
														public void onClick(
																final View v) {
															HashMap<String, String> donnees = new HashMap<String, String>();
															donnees.put(
																	"recherche",
																	type);
															Outils.changePage(
																	instance,
																	Search.class,
																	donnees);
														}
													});
										} else {
											findViewById(R.id.divType)
													.setVisibility(View.GONE);
											findViewById(R.id.typeSep)
													.setVisibility(View.GONE);
										}

										// These labels are hidden only when the key exists with
										// the text null; a missing key was handled above, where
										// only the value itself was hidden.
										if (productInfo.has("price") && productInfo
												.getString("price").equals(
														"null")) {
											findViewById(
													R.id.priceProductNew)
													.setVisibility(
															View.GONE);
											findViewById(R.id.textNew)
													.setVisibility(View.GONE);
										}
										if (productInfo.has("priceUsed") &&productInfo
												.getString("priceUsed")
												.equals("null")) {
											findViewById(
													R.id.priceProductUsed)
													.setVisibility(
															View.GONE);
											findViewById(R.id.textOcc)
													.setVisibility(View.GONE);
										}
										// A tab button shows only when its count parses as an
										// integer above zero, so a count of 0 hides it too. A
										// non-numeric count throws NumberFormatException and ends
										// the header fill.
										if (productInfo.has("nbAcc") && !productInfo.getString("nbAcc").equals("null") && Integer.parseInt(productInfo.getString("nbAcc")) > 0)
											findViewById(R.id.accBtnDiv)
												.setVisibility(View.VISIBLE);
										else
											findViewById(R.id.accBtnDiv).setVisibility(View.GONE);
										
										if (productInfo.has("nbParentAcc") && !productInfo.getString("nbParentAcc").equals("null") && Integer.parseInt(productInfo.getString("nbParentAcc")) > 0)
											findViewById(R.id.accCompBtnDiv)
											.setVisibility(View.VISIBLE);
										else
											findViewById(R.id.accCompBtnDiv).setVisibility(View.GONE);
										
										// The zoom count lives at medias.zooms.num and must parse
										// as an integer when it is not "null". A null medias or
										// zooms hides the tab.
										if (productInfo.optJSONObject("medias") != null && productInfo.getJSONObject("medias").optJSONObject("zooms") != null && !productInfo.getJSONObject("medias").getJSONObject("zooms").getString("num").equals("null") && Integer.parseInt(productInfo.getJSONObject("medias").getJSONObject("zooms").getString("num")) > 0)
											findViewById(R.id.imagesBtnDiv)
											.setVisibility(View.VISIBLE);
										else
											findViewById(R.id.imagesBtnDiv).setVisibility(View.GONE);
										
										// Same rule for videos, with the count at
										// medias.videos.num.
										if (productInfo.optJSONObject("medias") != null && productInfo.getJSONObject("medias").optJSONObject("videos") != null && !productInfo.getJSONObject("medias").getJSONObject("videos").getString("num").equals("null") && Integer.parseInt(productInfo.getJSONObject("medias").getJSONObject("videos").getString("num")) > 0)
											findViewById(R.id.videoBtnDiv)
											.setVisibility(View.VISIBLE);
										else
											findViewById(R.id.videoBtnDiv).setVisibility(View.GONE);
										// The whole tab bar is hidden only when all four parts are
										// absent or null; a count of 0 hides its own button but
										// does not count as absent here, so the bar stays.
										if ((!productInfo.has("nbParentAcc") || productInfo.getString("nbParentAcc").equals("null")) &&
												(!productInfo.has("nbAcc") || productInfo.getString("nbAcc").equals("null")) &&
												 (productInfo.optJSONObject("medias") == null || productInfo.getJSONObject("medias").optJSONObject("zooms") == null || productInfo.getJSONObject("medias").getJSONObject("zooms").getString("num").equals("null")) &&
												 (productInfo.optJSONObject("medias") == null || productInfo.getJSONObject("medias").optJSONObject("videos") == null || productInfo.getJSONObject("medias").getJSONObject("videos").getString("num").equals("null")))
										findViewById(R.id.buttonsFiche).setVisibility(View.GONE);
									} catch (Exception e) {
										e.printStackTrace();
									}
									// These two steps follow the catch, so even when productInfo
									// is null and the fill above stopped early, the stores for the
									// stored locale's country are requested and the loading view
									// goes away.
									remplirStore(Outils.getLocale(language).getCountry(),
											idProduct);
									findViewById(R.id.chargPage).setVisibility(
											View.GONE);
								}
							});
						// Reached by mode 2 and, falling through, by mode 1: the country
						// abbreviations for dom come from Outils.getPays, and the strip is built
						// on this worker thread.
						case 2:
							List<Pays> listePays = Outils.getPays(dom);
							ArrayList<String> paysList = new ArrayList<String>();
							for (Pays p : listePays) {
								paysList.add(p.getAbr());
							}
							creerOngletsLangues(idProduct, lan, paysList,
									(LinearLayout) findViewById(R.id.paysList));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The compare-prices tab starts out selected on the tablet layout, unless
					// onCreate restored a saved tab, which is selected again here.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Handler posts run in order, so this selection runs after the header
							// fill posted above.
							if (currentOnglet >= 0) {
								changerMenuPort(currentOnglet);
								return;
							}
							((TextView) findViewById(R.id.compPriceBtn))
									.setTextColor(res
											.getColor(R.color.blanc));
							// On first display the compare-prices tab is only marked active with
							// white text; its store list was already requested by the header fill.
							findViewById(R.id.compPriceBtnDiv).setActivated(
									true);
							findViewById(R.id.compPriceBtn).setActivated(true);
						}
					});

					// The tabs are set up on the UI thread too: by now they may be laid out.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
					// The accessory and compatible tabs ignore taps while their buttons are
					// already active, so their lists are not fetched again; the other three tabs
					// reload on every tap.
					findViewById(R.id.accBtnDiv).setOnClickListener(
							new View.OnClickListener() {
								public void onClick(View view) {
									if (!((TextView) findViewById(R.id.accBtn))
											.isActivated())
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												changerMenuPort(R.id.accBtnDiv);
											}
										});
								}
							});
					findViewById(R.id.accCompBtnDiv).setOnClickListener(
							new View.OnClickListener() {
								public void onClick(View view) {
									if (!((TextView) findViewById(R.id.accCompBtn))
											.isActivated())
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												changerMenuPort(R.id.accCompBtnDiv);
											}
										});

								}
							});

					findViewById(R.id.compPriceBtnDiv).setOnClickListener(
							new View.OnClickListener() {
								public void onClick(View view) {
									runOnUiThread(new Runnable() {
										@SuppressLint("NewApi")
										@Override
										public void run() {
											changerMenuPort(R.id.compPriceBtnDiv);
										}
									});

								}
							});
					findViewById(R.id.imagesBtnDiv).setOnClickListener(
							new View.OnClickListener() {
								public void onClick(View view) {
									runOnUiThread(new Runnable() {
										@SuppressLint("NewApi")
										@Override
										public void run() {
											changerMenuPort(R.id.imagesBtnDiv);
										}
									});

								}
							});
					findViewById(R.id.videoBtnDiv).setOnClickListener(
							new View.OnClickListener() {
								public void onClick(View view) {
									runOnUiThread(new Runnable() {
										@SuppressLint("NewApi")
										@Override
										public void run() {
											changerMenuPort(R.id.videoBtnDiv);
										}
									});

								}
							});
						}
					});
				} catch (Exception e) {
					e.printStackTrace();

				}

			}

			// Builds one price button per country that has a price in the product's prices object.
			// Views are inflated here on the worker thread and each is added through its own
			// UI-thread post; since posts run in order, buttons appear in paysList order.
			private void creerOngletsLangues(final String idProduct,
					final String lan, ArrayList<String> paysList,
					final LinearLayout payslist) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				Locale locale = Outils.getLocale(language);

				final NumberFormat formatter = NumberFormat
						.getCurrencyInstance(locale);
				for (final String pays : paysList) {
					try {
						// A country is skipped when prices is missing, lacks its key, or holds the
						// text null or 0; only countries with a real price get a button.
						if (!productInfo.has("prices") || !productInfo.getJSONObject("prices").has(pays) || productInfo.getJSONObject("prices").getString(pays).equals("null") || productInfo.getJSONObject("prices").getString(pays).equals("0"))
							continue;
						final View cellView = inflater.inflate(R.layout.pays_item,
								null);
						final Button btn = (Button) cellView
								.findViewById(R.id.paysBtn);
						// The flag is the drawable named after the lower-cased abbreviation;
						// getIdentifier returns 0 when none exists, and the _unknown drawable is
						// used instead.
						int idImg = getResources().getIdentifier(
								pays.toLowerCase(), "drawable",
								getPackageName());

						((Button) cellView.findViewById(R.id.paysBtn))
								.setText(formatter.format(Double
										.valueOf(productInfo.getJSONObject(
												"prices").getString(pays))));

						if (idImg != 0)
							((Button) cellView.findViewById(R.id.paysBtn))
									.setCompoundDrawablesWithIntrinsicBounds(
											getResources().getDrawable(idImg),
											null, null, null);
						else
							((Button) cellView.findViewById(R.id.paysBtn))
									.setCompoundDrawablesWithIntrinsicBounds(
											getResources()
													.getDrawable(
															getResources()
																	.getIdentifier(
																			"_unknown",
																			"drawable",
																			getPackageName())),
											null, null, null);

						((Button) cellView.findViewById(R.id.paysBtn))
								.setOnClickListener(new View.OnClickListener() {
									@SuppressLint("NewApi")
									@Override
									public void onClick(View v) {
										// An active button ignores taps. Otherwise the store list
										// reloads for this country, every strip button is reset to
										// inactive and black, and this one turns orange. The reset
										// expects each strip child to be a LinearLayout whose
										// first child is the button.
										if (!btn.isActivated()) {
											findViewById(R.id.chargStore)
													.setVisibility(View.VISIBLE);
											remplirStore(pays, idProduct);
											LinearLayout payslist = (LinearLayout) findViewById(R.id.paysList);
											for (int i = 0; i < payslist
													.getChildCount(); i++) {
												((Button) ((LinearLayout) payslist
														.getChildAt(i))
														.getChildAt(0))
														.setActivated(false);
												((Button) ((LinearLayout) payslist
														.getChildAt(i))
														.getChildAt(0))
														.setTextColor(Color.BLACK);
											}
											btn.setActivated(true);
											btn.setTextColor(res
													.getColor(R.color.orange));
										}
									}
								});

						// A button starts selected in orange when its country equals lan or the
						// stored locale's country; nothing stops both tests from marking more than
						// one button.
						if (pays.equals(lan)
								|| pays.equals(Outils.getLocale(language).getCountry())) {
							((Button) cellView.findViewById(R.id.paysBtn))
									.setActivated(true);
							((Button) cellView.findViewById(R.id.paysBtn))
									.setTextColor(res.getColor(R.color.orange));
						}

						LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						cellView.setLayoutParams(param);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The inflated cell has no parent, so the button's root view is
								// the cell itself, which is what gets added to the strip.
								payslist.addView(((Button) cellView
										.findViewById(R.id.paysBtn))
										.getRootView());
							}
						});

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		// The caller does not wait: the product fetch, the history update and the country tab
		// construction go on in the background.
		t.start();
	}

	// Fetches the stores selling the product in one country and lists them in listStore, each row
	// opening its store page on tap. The lang parameter is the country code given by the caller,
	// such as a strip button's abbreviation, and hides the field of the same name.
	public void remplirStore(final String lang, final String idProduct) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					StringBuffer sb = new StringBuffer(
							Outils.getUrlEanfindAPI(dom));
					// Request shape: base/act=store&id=<id>&gtin=<gtin>&pays=<country>.
					sb.append("/act=store").append("&id=").append(idProduct.replace(" ", "%20"))
							.append("&gtin=").append(gtin).append("&pays=")
							.append(lang);
					String donnee = Outils.getDonnee(sb.toString(),
							getBaseContext());
					// The store reply is kept apart from the productInfo field that the other
					// fills and the pager adapter read.
					JSONObject productInfo = Outils.jsonToObject(donnee);
					// Any of these replies, including an empty JSON array as text, hides the
					// loader and shows the no-store message.
					if (productInfo == null || donnee == null
							|| donnee.isEmpty() || donnee.equals("error")
							|| donnee.equals("[]") || donnee.equals("")) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								findViewById(R.id.chargStore).setVisibility(
										View.GONE);
								findViewById(R.id.noStore).setVisibility(
										View.VISIBLE);
							}
						});

					} else {
						productInfo = Outils.jsonToObject(donnee);

						try {
							List<Pays> listePays = Outils.getPays(dom);
							ArrayList<String> paysList = new ArrayList<String>();
							for (Pays p : listePays) {
								paysList.add(p.getAbr());
							}
							final ScrollView list = (ScrollView) findViewById(R.id.listStore);
							final LinearLayout tout = new LinearLayout(
									getApplicationContext());
							tout.setOrientation(LinearLayout.VERTICAL);
							LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							Locale locale = Outils.getLocale(language);

							NumberFormat formatter = NumberFormat
									.getCurrencyInstance(locale);

							// One row is built per entry of the store array; a missing store key
							// throws and is only logged, leaving the previous list in place.
							for (int i = 0; i < productInfo.getJSONArray(
									"store").length(); i++) {
								JSONObject storeProduct = (JSONObject) productInfo
										.getJSONArray("store").get(i);
								View cellView = inflater.inflate(
										R.layout.store_item, null);
								// An empty storeLogo shows the store name as text instead;
								// otherwise the logo path is appended to the site base for dom and
								// downloaded.
								if (storeProduct.getString("storeLogo").equals(
										"")) {
									((TextView) cellView
											.findViewById(R.id.noImgStore))
											.setText(storeProduct
													.getString("storeName"));
									cellView.findViewById(R.id.noImgStore)
											.setVisibility(View.VISIBLE);
								} else {
									new DownloadImageTask(
											(ImageView) cellView
													.findViewById(R.id.imgStore))
											.execute(Outils.getUrlEanfind(dom)
													+ storeProduct
															.getString("storeLogo"));
								}

								((TextView) cellView
										.findViewById(R.id.nameStore))
										.setText(storeProduct
												.getString("title"));
								((TextView) cellView
										.findViewById(R.id.livraisons))
										.setText(storeProduct
												.getString("delivery"));
								((TextView) cellView
										.findViewById(R.id.priceStore))
										.setText(formatter.format(Double
												.valueOf(storeProduct
														.getString("price"))));

								// The used marker is hidden only when cond equals new; any other
								// value keeps it shown.
								if (storeProduct.getString("cond").equals(
										"new"))
									cellView.findViewById(R.id.occText)
											.setVisibility(View.GONE);
								// Captured as a final local so that each row's listener opens its
								// own store URL.
								final String url = storeProduct
										.getString("url");
								cellView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										Intent i = new Intent(
												Intent.ACTION_VIEW);
										i.setData(Uri.parse(url));
										startActivity(i);
									}
								});
								tout.addView(cellView);
							}
							tout.setVisibility(View.VISIBLE);
							// The finished column replaces the scroll view's single child, and the
							// loader and no-store message are hidden, in one UI-thread step.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									try {
										findViewById(R.id.noStore)
												.setVisibility(View.GONE);
										list.removeAllViews();
										list.addView(tout);
										list.setVisibility(View.VISIBLE);
										findViewById(R.id.chargStore)
												.setVisibility(View.GONE);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		});
		t.start();
	}

	// Inflates the main menu and sends a submitted search query to the Search screen under the
	// recherche key.
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		MenuItem searchItem = menu.findItem(R.id.action_search_bar);

		SearchView searchView = (SearchView) MenuItemCompat
				.getActionView(searchItem);

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String s) {
				HashMap<String, String> donnees = new HashMap<String, String>();
				donnees.put("recherche", s);
				Outils.changePage(instance, Search.class, donnees);
				// Returning false leaves the SearchView's own default submit handling in place
				// after the screen change.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String s) {
				return false;
			}
		});
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent intent = new Intent(this, MainActivity.class);
			// CLEAR_TOP brings an existing MainActivity to the front and closes the activities
			// above it, this one included.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.codeBarre:
			// Starts the ZXing scanner; its answer comes back through onActivityResult.
			IntentIntegrator scanIntegrator = new IntentIntegrator(this);
			scanIntegrator.initiateScan();
			break;
		case R.id.action_settings:
			showUserSettings();
			break;
		case R.id.action_evaluer:
			Intent intentE = new Intent(Intent.ACTION_VIEW);
			// Opens this package's page in the store app through a market URI.
			intentE.setData(Uri.parse("market://details?id="
					+ "com.solrarel.eanfind"));
			startActivity(intentE);
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	// parseActivityResult returns null when the request code is not the scanner's, and then the
	// toast appears. A cancelled scan gives null contents and nothing happens; a scanned code is
	// searched like typed text.
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		IntentResult scanningResult = IntentIntegrator.parseActivityResult(
				requestCode, resultCode, intent);

		if (scanningResult != null) {

			String scanContent = scanningResult.getContents();
			if (scanContent != null) {
				HashMap<String, String> donnees = new HashMap<String, String>();
				donnees.put("recherche", scanContent);
				Outils.changePage(instance, Search.class, donnees);
			}
		} else {
			Toast toast = Toast.makeText(getApplicationContext(),
					"No scan data received!", Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	// Opens the settings screen through Outils.changePage with a one-entry map.
	private void showUserSettings() {
		HashMap<String, String> donnees = new HashMap<String, String>();
		donnees.put("recherche", "zef");
		Outils.changePage(this, UserSetting.class, donnees);

	}

	// Switches the tablet view to the tab whose div id is given: records it in currentOnglet for
	// state saving, marks that div and its button activated and the others not, shows only its
	// content block and starts that tab's fill. An id outside the five skips every branch yet
	// still restyles all tabs as unselected.
	private void changerMenuPort(int idDiv) {
		int listOnglet[] = { R.id.compPriceBtnDiv, R.id.accCompBtnDiv,
				R.id.accBtnDiv, R.id.imagesBtnDiv, R.id.videoBtnDiv };
		currentOnglet = idDiv;

		if (idDiv == R.id.compPriceBtnDiv) {
			findViewById(R.id.compPriceBtnDiv).setActivated(true);
			findViewById(R.id.compPriceBtn).setActivated(true);
			findViewById(R.id.accBtnDiv).setActivated(false);
			findViewById(R.id.accBtn).setActivated(false);
			findViewById(R.id.accCompBtnDiv).setActivated(false);
			findViewById(R.id.accCompBtn).setActivated(false);
			findViewById(R.id.imagesBtnDiv).setActivated(false);
			findViewById(R.id.imagesBtn).setActivated(false);
			findViewById(R.id.videoBtnDiv).setActivated(false);
			findViewById(R.id.videoBtn).setActivated(false);
			findViewById(R.id.compDiv).setVisibility(View.VISIBLE);
			findViewById(R.id.accDiv).setVisibility(View.GONE);
			findViewById(R.id.accCompa).setVisibility(View.GONE);
			findViewById(R.id.chargPage).setVisibility(View.GONE);
			findViewById(R.id.imageBloc).setVisibility(View.GONE);
			findViewById(R.id.videoBloc).setVisibility(View.GONE);
			// The price tab reloads stores for lang, the stored locale's country, not for a
			// country picked in the strip.
			remplirStore(this.lang, idProduct);
		} else if (idDiv == R.id.accCompBtnDiv) {
			findViewById(R.id.accCompBtnDiv).setActivated(true);
			findViewById(R.id.accCompBtn).setActivated(true);
			findViewById(R.id.compPriceBtnDiv).setActivated(false);
			findViewById(R.id.compPriceBtn).setActivated(false);
			findViewById(R.id.accBtnDiv).setActivated(false);
			findViewById(R.id.accBtn).setActivated(false);
			findViewById(R.id.imagesBtnDiv).setActivated(false);
			findViewById(R.id.imagesBtn).setActivated(false);
			findViewById(R.id.videoBtnDiv).setActivated(false);
			findViewById(R.id.videoBtn).setActivated(false);
			findViewById(R.id.compDiv).setVisibility(View.GONE);
			findViewById(R.id.accDiv).setVisibility(View.GONE);
			findViewById(R.id.accCompa).setVisibility(View.VISIBLE);
			// The div is also forced visible, undoing any hide applied by the header fill.
			findViewById(R.id.accCompBtnDiv).setVisibility(View.VISIBLE);
			findViewById(R.id.imageBloc).setVisibility(View.GONE);
			findViewById(R.id.videoBloc).setVisibility(View.GONE);
			remplirAccCompa(idProduct, this.lang);
		} else if (idDiv == R.id.accBtnDiv) {
			findViewById(R.id.accBtnDiv).setActivated(true);
			findViewById(R.id.accBtn).setActivated(true);
			findViewById(R.id.compPriceBtnDiv).setActivated(false);
			findViewById(R.id.compPriceBtn).setActivated(false);
			findViewById(R.id.accCompBtnDiv).setActivated(false);
			findViewById(R.id.accCompBtn).setActivated(false);
			findViewById(R.id.imagesBtnDiv).setActivated(false);
			findViewById(R.id.imagesBtn).setActivated(false);
			findViewById(R.id.videoBtnDiv).setActivated(false);
			findViewById(R.id.videoBtn).setActivated(false);
			findViewById(R.id.accCompa).setVisibility(View.GONE);
			findViewById(R.id.compDiv).setVisibility(View.GONE);
			findViewById(R.id.accDiv).setVisibility(View.VISIBLE);
			findViewById(R.id.accBtnDiv).setVisibility(View.VISIBLE);
			findViewById(R.id.imageBloc).setVisibility(View.GONE);
			findViewById(R.id.videoBloc).setVisibility(View.GONE);
			remplirAcc(idProduct, this.lang);
		} else if (idDiv == R.id.imagesBtnDiv) {
			findViewById(R.id.imagesBtnDiv).setActivated(true);
			findViewById(R.id.imagesBtn).setActivated(true);
			findViewById(R.id.accBtnDiv).setActivated(false);
			findViewById(R.id.accBtn).setActivated(false);
			findViewById(R.id.compPriceBtnDiv).setActivated(false);
			findViewById(R.id.compPriceBtn).setActivated(false);
			findViewById(R.id.accCompBtnDiv).setActivated(false);
			findViewById(R.id.accCompBtn).setActivated(false);
			findViewById(R.id.videoBtnDiv).setActivated(false);
			findViewById(R.id.videoBtn).setActivated(false);
			findViewById(R.id.accCompa).setVisibility(View.GONE);
			findViewById(R.id.compDiv).setVisibility(View.GONE);
			findViewById(R.id.accDiv).setVisibility(View.GONE);
			findViewById(R.id.imageBloc).setVisibility(View.VISIBLE);
			findViewById(R.id.videoBloc).setVisibility(View.GONE);
			remplirImages(idProduct, lang);
		} else if (idDiv == R.id.videoBtnDiv) {
			findViewById(R.id.videoBtnDiv).setActivated(true);
			findViewById(R.id.videoBtn).setActivated(true);
			findViewById(R.id.imagesBtnDiv).setActivated(false);
			findViewById(R.id.imagesBtn).setActivated(false);
			findViewById(R.id.accBtnDiv).setActivated(false);
			findViewById(R.id.accBtn).setActivated(false);
			findViewById(R.id.compPriceBtnDiv).setActivated(false);
			findViewById(R.id.compPriceBtn).setActivated(false);
			findViewById(R.id.accCompBtnDiv).setActivated(false);
			findViewById(R.id.accCompBtn).setActivated(false);
			findViewById(R.id.videoBloc).setVisibility(View.VISIBLE);
			findViewById(R.id.accCompa).setVisibility(View.GONE);
			findViewById(R.id.compDiv).setVisibility(View.GONE);
			findViewById(R.id.accDiv).setVisibility(View.GONE);
			findViewById(R.id.imageBloc).setVisibility(View.GONE);
			remplirVideos(idProduct, lang);
		}

		// Styling depends on orientation: portrait uses the rounded menu drawables, landscape
		// their vertical variants. The selected div gets the active drawable and white text, the
		// others the plain drawable and black text.
		for (int i : listOnglet) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				if (i == idDiv) {
					((LinearLayout) findViewById(i))
							.setBackgroundDrawable(res
									.getDrawable(R.drawable.btn_arrondi_menu_activ));

					// Only children whose class is exactly TextView are recolored; a subclass such
					// as Button fails the equals test and keeps its color.
					for (int cpt = 0; cpt < ((LinearLayout) findViewById(i))
							.getChildCount(); cpt++)
						if (((LinearLayout) findViewById(i)).getChildAt(cpt)
								.getClass().equals(TextView.class))
							((TextView) ((LinearLayout) findViewById(i))
									.getChildAt(cpt)).setTextColor(res
									.getColor(R.color.blanc));
				} else {
					((LinearLayout) findViewById(i))
							.setBackgroundDrawable(res
									.getDrawable(R.drawable.btn_arrondi_menu));

					for (int cpt = 0; cpt < ((LinearLayout) findViewById(i))
							.getChildCount(); cpt++)
						if (((LinearLayout) findViewById(i)).getChildAt(cpt)
								.getClass().equals(TextView.class))
							((TextView) ((LinearLayout) findViewById(i))
									.getChildAt(cpt)).setTextColor(res
									.getColor(R.color.noir));
				}
			} else {
				if (i == idDiv) {
					((LinearLayout) findViewById(i))
							.setBackgroundDrawable(res
									.getDrawable(R.drawable.btn_arrondi_menu_activ_vertical));

					for (int cpt = 0; cpt < ((LinearLayout) findViewById(i))
							.getChildCount(); cpt++)
						if (((LinearLayout) findViewById(i)).getChildAt(cpt)
								.getClass().equals(TextView.class))
							((TextView) ((LinearLayout) findViewById(i))
									.getChildAt(cpt)).setTextColor(res
									.getColor(R.color.blanc));
				} else {
					((LinearLayout) findViewById(i))
							.setBackgroundDrawable(res
									.getDrawable(R.drawable.btn_arrondi_menu_vertical));

					for (int cpt = 0; cpt < ((LinearLayout) findViewById(i))
							.getChildCount(); cpt++)
						if (((LinearLayout) findViewById(i)).getChildAt(cpt)
								.getClass().equals(TextView.class))
							((TextView) ((LinearLayout) findViewById(i))
									.getChildAt(cpt)).setTextColor(res
									.getColor(R.color.noir));
				}
			}

		}
	}

	// Fetches the product again, takes the video documents and shows one cell per video in a
	// one-column grid inside videoBloc. A fetch thread, a waiter thread and one thread per video
	// run in turn; each cell is added on the UI thread when its own thread finishes, so cells
	// appear in finishing order, not document order.
	private void remplirVideos(final String idProduct, final String lang) {
		final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final RelativeLayout imagesView = (RelativeLayout) inflater.inflate(
				R.layout.images_list, null, false);
		imagesView.setBackgroundColor(getResources().getColor(R.color.grisTresClair));
		final List<ViewGroup> listeImageView = new ArrayList<ViewGroup>();
		Thread th = new Thread(new Runnable() {
			@Override
			public void run() {
				// This fetch also overwrites the shared productInfo field that the other fills
				// read.
				String donnee = Outils.getDonnee(Outils.getUrlEanfindAPI(dom)
						+ "/act=prod&id=" + idProduct.replace(" ", "%20"),
						getBaseContext());
				productInfo = Outils.jsonToObject(donnee);

				try {
					if (productInfo.has("medias") && productInfo.getJSONObject("medias").has("videos") && productInfo.getJSONObject("medias").getJSONObject("videos").has("document"))
						listeDocVideos = productInfo.getJSONObject("medias").getJSONObject("videos").getJSONArray("document");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (listeDocVideos == null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							imagesView.findViewById(
									R.id.chargPageImages).setVisibility(
									View.GONE);
						}
					});
				}
			}
		});
		th.start();
		// A waiter thread, not the UI thread, waits for the product fetch.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// join makes the waiter read listeDocVideos only after the fetch thread has
					// ended, and makes the value written there visible to this thread.
					th.join();
				} catch (InterruptedException e2) {
					e2.printStackTrace();
				}
				// With no documents, no video cells are built.
				if (listeDocVideos == null || listeDocVideos.length() == 0)
					return;

				for (int i = 0; i < listeDocVideos.length(); i++) {
					final int index = i;
					Thread t = new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								final JSONObject jsonImage = (JSONObject) listeDocVideos
										.get(index);
								final LinearLayout layout = (LinearLayout) inflater.inflate(
										R.layout.video_zoom, null);
								ImageView image = (ImageView) layout
										.findViewById(R.id.imageVideo);
								new DownloadImageTask(image)
										.execute(jsonImage.getString("thumbHQDefault"));
								if (jsonImage.has("title") && !jsonImage.getString("title").equals("null"))
									((TextView) layout.findViewById(R.id.textVideo))
											.setText(jsonImage.getString("title"));
								if (jsonImage.has("lang") && !jsonImage.getString("lang").equals("null")) {
									String langue;
									// The language en shows the gb flag; other codes are used as
									// lower-case drawable names, and no flag is set when none
									// matches.
									if (jsonImage.getString("lang").equals("en"))
										langue = "gb";
									else
										langue = jsonImage.getString("lang");
	
									int idImg = getResources().getIdentifier(
											langue.toLowerCase(), "drawable",
											getPackageName());
									if (idImg != 0)
										((ImageView) layout
												.findViewById(R.id.imageLangueVideo))
												.setImageDrawable(getResources().getDrawable(
														idImg));
								}
								// Tapping a cell opens the video's url with ACTION_VIEW, letting
								// the system pick an app for it.
								layout.findViewById(R.id.layoutVideo).setOnClickListener(
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												try {
													startActivity(new Intent(
															Intent.ACTION_VIEW, Uri
																	.parse(jsonImage
																			.getString("url"))));
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
										});
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// Added on the UI thread, the only one that touches the list.
										listeImageView.add(layout);
										// The adapter is rebuilt with the whole list after every
										// addition, so the grid grows by one cell each time a
										// video thread finishes.
										LazyAdapterImages lAdapt = new LazyAdapterImages(
												listeImageView, 1);
										View videoBloc = findViewById(R.id.videoBloc);
										GridView grid = (GridView) videoBloc
												.findViewById(R.id.imagesListe);
										grid.setNumColumns(1);
										grid.setAdapter(lAdapt);
										imagesView.findViewById(
												R.id.chargPageImages).setVisibility(
												View.GONE);
										findViewById(R.id.imagesListe).setVisibility(
												View.VISIBLE);
									}
								});
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});

					t.start();
				}
			}
		}).start();
	}

	// Shows the loaders, fetches the product again and builds one thumbnail cell per zoom document
	// on a worker thread; a waiter thread joins it and then installs all cells at once in a
	// three-column grid. Tapping a thumbnail opens ImageZoomActivity with its url and the full
	// listeURL string.
	private void remplirImages(final String idProduct, String lang) {
		// Loaders go up and the grid is hidden on the calling UI thread before any work starts.
		findViewById(R.id.progressBarImagesList).setVisibility(View.VISIBLE);
		findViewById(R.id.chargPageImages).setVisibility(View.VISIBLE);
		findViewById(R.id.imagesListe).setVisibility(View.GONE);
		final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final RelativeLayout imagesView = (RelativeLayout) inflater.inflate(
				R.layout.images_list, null, false);
		final List<ViewGroup> listeImageView = new ArrayList<ViewGroup>();

		final Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// This fetch also overwrites the shared productInfo field.
				String donnee = Outils.getDonnee(Outils.getUrlEanfindAPI(dom)
						+ "/act=prod&id=" + idProduct.replace(" ", "%20"),
						getBaseContext());
				productInfo = Outils.jsonToObject(donnee);

				try {
					if (productInfo.has("medias") && productInfo.getJSONObject("medias").has("zooms") && productInfo.getJSONObject("medias").getJSONObject("zooms").has("document"))
						listeDocImages = productInfo.getJSONObject("medias")
						.getJSONObject("zooms").getJSONArray("document");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (listeDocImages != null) {
					// Emptied first, so opening the tab again does not repeat the URLs.
					listeURL.setLength(0);
					for (int cptI = 0; cptI < listeDocImages.length(); cptI++) {

						try {

							// Example: two documents with urls a and b give a;b; since each url is
							// followed by a semicolon, the last one included.
							listeURL.append(
									((JSONObject) listeDocImages.get(cptI))
											.getString("url")).append(";");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					for (int i = 0; i < listeDocImages.length(); i++) {

						try {
							final JSONObject jsonImage = (JSONObject) listeDocImages
									.get(i);
							RelativeLayout layout = (RelativeLayout) inflater
									.inflate(R.layout.image_zoom, null);
							ImageView image = (ImageView) layout
									.findViewById(R.id.imageZoom);
							// Thumbnail paths are relative and are appended to the site base for
							// dom.
							new DownloadImageTask(image).execute(Outils
									.getUrlEanfind(dom)
									+ jsonImage.getString("thumbDefault"));
							image.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									HashMap<String, String> donnees = new HashMap<String, String>();
									try {
										donnees.put("url",
												jsonImage.getString("url"));
										// The list is read at tap time, so it holds whatever the
										// latest image fill put there.
										donnees.put("urls", listeURL.toString());
										Outils.changePage(instance,
												ImageZoomActivity.class, donnees);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});

							layout.setVisibility(View.VISIBLE);
							// Cells are only collected here; they reach the grid once the waiter
							// has joined this thread.
							listeImageView.add(layout);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							imagesView.findViewById(
									R.id.chargPageImages).setVisibility(
									View.GONE);
						}
					});
			}
		});
		t.start();
		// A waiter thread, not the UI thread, waits for the worker to prepare every image cell
		// before the grid below is filled.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					t.join();
				} catch (InterruptedException e2) {
					e2.printStackTrace();
				}

				// Runs after the worker ends, so the adapter gets the complete cell list; with no
				// documents the list is empty, the grid shows nothing and both loaders are hidden.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						findViewById(R.id.progressBarImagesList).setVisibility(
								View.GONE);
						LazyAdapterImages lAdapt = new LazyAdapterImages(
								listeImageView, 3);
						GridView grid = (GridView) findViewById(R.id.imagesListe);
						grid.setAdapter(lAdapt);
						grid.setNumColumns(3);
						findViewById(R.id.chargPageImages).setVisibility(View.GONE);
						findViewById(R.id.imagesListe).setVisibility(View.VISIBLE);
					}
				});
			}
		}).start();
	}

}
