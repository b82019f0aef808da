package com.solrarel.lazylist;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrarel.eanfind.Outils;
import com.solrarel.eanfind.R;
import com.solrarel.eanfind.ResultSearch;
import com.solrarel.eanfind.Search;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

/**
 * Adapters gérant les items de la liste des résultats
 */
public class LazyAdapter extends BaseAdapter {
 
    private Activity activity;
    private List<ResultSearch> listProduit;
    private static LayoutInflater inflater=null;
    public ImageLoader imageLoader;
    private Activity act;
    private int load=1;
    String language;
 
    /**
     * Reads the "Language" preference once, so a language change only applies to adapters created
     * afterwards.
     */
    public LazyAdapter(Activity a,List<ResultSearch> listP,Activity atc) {
        activity = a;
        listProduit=listP;
        SharedPreferences myPrefs =  PreferenceManager.getDefaultSharedPreferences(activity
				.getApplicationContext());
		
		language = myPrefs.getString("Language", "");
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoader(activity.getApplicationContext());
        act=atc;
    }
 
    public int getCount() {
        return listProduit!=null?listProduit.size():0;
    }
 
    /**
     * Returns the position rather than the ResultSearch; callers must look the item up in the list
     * themselves.
     */
    public Object getItem(int position) {
        return position;
    }
 
    public long getItemId(int position) {
        return position;
    }
 
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        // A recycled row has its image cleared so it doesn't show the previous product's picture
        // until the loader sets the new one.
        if(convertView==null)
            vi = inflater.inflate(R.layout.topitem, null);
        else
        {
        	((ImageView)vi.findViewById(R.id.img)).setImageResource(0);
        }
        
        // Charge la page suivante de résultats quand le dernier item de la page courante est affiché
        if(position==load*20-1)
        {
        	// Pages hold 20 items: with load=1 the fetch starts at position 19, with load=2 at 39.
        	// The network call runs off the UI thread, and the new rows are added and shown from
        	// the UI thread.
        	// The page number advances before the fetch starts, so drawing position 19 again
        	// does not fetch the same page twice; the next trigger is 39.
        	final int page = ++load;
        	new Thread(new Runnable() {
				@Override
				public void run()
				{
		        	final List<ResultSearch> res=Search.loadNew(page,activity.getBaseContext());
		        	act.runOnUiThread(new Runnable() {
			    		public void run()
			    		{
				        	if(res!=null)
				        		listProduit.addAll(res);
				        	Log.d("LISTPROD",String.valueOf(listProduit.size()));
				        	notifyDataSetChanged();
			    		}
			    	});
				}
			}).start();
        	        	
        	notifyDataSetChanged();
        }
        
        TextView text=(TextView)vi.findViewById(R.id.Nom); 
        text.setText(listProduit.get(position).getTitle());
        
        TextView prix=(TextView)vi.findViewById(R.id.prix);
        TextView prixOcc=(TextView)vi.findViewById(R.id.prixOcc);
        
        // The preference looks like "fr_FR": this gives Locale("fr","FR"). A value with no
        // underscore, including the empty default, gives a locale with no country.
        Locale locale = Outils.getLocale(language);
        NumberFormat formatter;
        formatter = NumberFormat.getCurrencyInstance(locale);
        
        
        
        // A missing used price (null) or a zero price (0.0) hides both the price and its label.
        if((String.valueOf(listProduit.get(position).getPriceUsed()).equals("null") || String.valueOf(listProduit.get(position).getPriceUsed()).equals("0.0")))
        {
        	// Invisible, not gone, so the row keeps its layout space.
        	prixOcc.setVisibility(View.INVISIBLE);
        	vi.findViewById(R.id.textOcc).setVisibility(View.INVISIBLE);
        }
        else
        {
        	// Set visible again because a recycled row may have been hidden.
        	prixOcc.setVisibility(View.VISIBLE);
        	vi.findViewById(R.id.textOcc).setVisibility(View.VISIBLE);
            prixOcc.setText(formatter.format(listProduit.get(position).getPriceUsed()));
        }
        
        if((String.valueOf(listProduit.get(position).getPriceNew()).equals("null") || String.valueOf(listProduit.get(position).getPriceNew()).equals("0.0")))
        {
        	prix.setVisibility(View.INVISIBLE);
        	vi.findViewById(R.id.textNew).setVisibility(View.INVISIBLE);
        }
        else
        {
        	prix.setVisibility(View.VISIBLE);
        	vi.findViewById(R.id.textNew).setVisibility(View.VISIBLE);
            prix.setText(formatter.format(listProduit.get(position).getPriceNew()));
        }
        
        TextView gt=(TextView)vi.findViewById(R.id.gtin);
        gt.setText(listProduit.get(position).getGtin());
        
        ImageView image=(ImageView)vi.findViewById(R.id.img);
        imageLoader.DisplayImage(listProduit.get(position).getImage(), image,true,null);
        
        vi.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.MATCH_PARENT));
        return vi;
    }
}
