package com.solrarel.eanfind;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Cette classe contient des outils récurrents et globaux
 *
 */
public class Outils {
	// The "eanfind.url" setting points the app at another server, such as the API stand-in.
	private static String URL_EAN = System.getProperty("eanfind.url", "https://www.eanfind");
	private static String API = "api_v2";
	
	/**
	 * Retourne l'URL du site standard d'eanfind avec le domaine spécifique
	 * @param dom Le domaine spécifique
	 * @return L'url complète
	 */
	public static String getUrlEanfind(String dom) {
		return URL_EAN + "." + dom;
	}
	
	/**
	 * Retourne l'URL d'api d'eanfind avec le domaine spécifique
	 * @param dom Le domaine spécifique
	 * @return L'url complète
	 */
	public static String getUrlEanfindAPI(String dom) {
		return URL_EAN + "." + dom + "/" + API;
	}
	
	/**
	 * Retourne la locale d'une préférence "Language" comme fr_FR ; sans pays, celle de la langue seule
	 * @param language La préférence
	 * @return La locale
	 */
	public static Locale getLocale(String language) {
		String[] parties = language.split("_");
		return new Locale(parties[0], parties.length > 1 ? parties[1] : "");
	}
	
	/**
	 * Change de page
	 * 
	 * @param act La page actuelle
	 * @param cl La page suivante
	 * @param donnees les données à passer
	 */
	public static void changePage(Activity act,Class cl,HashMap<String, String> donnees) {
		// On redirige vers la page demandée
		Intent defineIntent = new Intent(act.getApplicationContext(), cl);  
		Bundle objetBundle = new Bundle();
		// Only string values are passed, and donnees must not be null.
		for (String mapKey : donnees.keySet()) {
			objetBundle.putString(mapKey, donnees.get(mapKey));
		}  

		defineIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		defineIntent.putExtras(objetBundle);
		// Without a network, only a short toast is shown and act stays open. With one, the next
		// page starts and act is finished.
		if (!Outils.isNetworkConnected(act.getApplicationContext())) {
			Toast toast = Toast.makeText(act, R.string.msgInternet, Toast.LENGTH_SHORT);
			toast.show();
		} else {
			act.startActivity(defineIntent);
			act.finish();
		}
	}	
	
	/**
	 * Transforme du json string en objet json
	 * @param entree Le json in
	 * @return Le json out
	 */
	public static JSONObject jsonToObject(String entree) {
		JSONObject sortie = null;
		try {
			// Any parse failure, including null input, is swallowed and gives null.
			sortie = new JSONObject(entree);
		} catch (Exception e) {}
		return sortie;
	}
	
	/**
	 * Retourne véritable quand le réseau est connecté et accessible
	 * @param c Le contexte
	 * @return True ou False
	 */
	public static boolean isNetworkConnected(Context c) {
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns false when no network is active.
		return (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected());
	}
	
	/**
	 * Petite fonction qui sera utilisé plusieurs fois dans le code pour
	 * récuperer les données d'une URL.
	 * 
	 * @param p_url L'URL à lire
	 * @param cont Le contexte
	 * @return Le contenu de la réponse, ou null si le statut n'est pas 200
	 */
	public static String getDonnee(String p_url,Context cont) {
		StringBuffer string_buffer = new StringBuffer("");
		HttpParams httpParameters = new BasicHttpParams();
        // Both timeouts are in milliseconds, so 1000*1000 is 1,000,000 ms, about 16 minutes 40
        // seconds.
        HttpConnectionParams.setConnectionTimeout(httpParameters, 1000*1000);
        HttpConnectionParams.setSoTimeout(httpParameters, 1000*1000);
        HttpConnectionParams.setTcpNoDelay(httpParameters, true);
		HttpClient http_client = new DefaultHttpClient(httpParameters);
		HttpGet http_get = new HttpGet();
		
		//Sécurisation par un bloc try
		try {
			//Traitement de l'URL passée en paramètre
			URI uri = new URI(p_url);
			http_get.setURI(uri);
			//Récupération des données par BufferedReader
			BufferedReader buffered_reader;
			try {
				HttpResponse http_response = http_client.execute(http_get);
				// A status other than 200 returns null. A protocol or I/O failure returns whatever
				// was read before it, often the empty string. Callers must handle both cases.
				if(http_response.getStatusLine().getStatusCode() != 200){
					return null;
				}
				InputStream input_stream = http_response.getEntity().getContent();
				buffered_reader = new BufferedReader(new InputStreamReader(input_stream,"UTF-8"));
				String ligne_lue = buffered_reader.readLine();
				while (ligne_lue != null)
				{
					// Lecture ligne à ligne et ajout de celle-ci
					// dans l'objet String Buffer déclaré précédemment.
					string_buffer.append(ligne_lue);
					// A newline follows every line, so a one-line body "no product" comes back as
					// "no product\n".
					string_buffer.append("\n");
					ligne_lue = buffered_reader.readLine();
				}
				if (buffered_reader!=null){
					try{
						buffered_reader.close();
					}catch(IOException ex){
					}
				}
			}catch(ClientProtocolException ex){
			}catch(IOException ex){
			}
		}catch(URISyntaxException ex){
		} catch (Exception e) {
			e.printStackTrace();
		}
		return string_buffer.toString();
	}
	
	/**
	 * The history is cleared by storing an empty string under "histo", not by removing the key.
	 * commit() writes synchronously.
	 */
	public static void effacerHistorique(Context c) {
		// On lit les préférences de l'application
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("histo","");
		editor.commit();
	}	
	
	/**
	 * Blocks the caller until the request finishes, because the worker thread is joined straight
	 * away. On failure the list is empty, or partly filled if an entry fails part way through.
	 */
	public static List<Pays> getPays(final String dom) {
		
		final List<Pays> liste = new ArrayList<Pays>();
		
		Thread t = new Thread(new Runnable() {
            public void run() {
            	try {
        			// The context argument is null here.
        			final String donnee = Outils.getDonnee(Outils.getUrlEanfindAPI(dom)+"/act=countries",null);
        			ObjectMapper mapper = new ObjectMapper();
        			JSONObject j;
        	        try {
        	        	j = new JSONObject(donnee);
        				// Each top-level key is a country abbreviation whose value is mapped to a
        				// Pays, and the key is then stored on that Pays.
        				Iterator  it=j.keys();
        				while(it.hasNext()) {
        					String abr = it.next().toString();
        	        		Pays pays = mapper.readValue(j.getString(abr), Pays.class);
        	        		pays.setAbr(abr);
        	        		liste.add(pays);
        				}
        			} catch (JSONException e2) {
        				e2.printStackTrace();
        			}
        			
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
            }
        });
        t.start();
        try {
			t.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
        
        return liste;    		
	}	
	
	// Fonctions de log, sans effet
	public static void log(Object message) {
		Outils.log("eanfind",message);
	}
	
	public static void log(String intitule, Object message) {
	}
	
	public static void error(Exception error) {
	}
	
	public static void error(Error error) {
	}
	

}
