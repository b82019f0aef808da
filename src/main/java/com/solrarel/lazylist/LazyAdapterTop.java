/*
 * Fills the home page's top-selling list, showing an image, a title and a currency price in each
 * row. The constructor reads the language preference once and creates one image loader. getView
 * reuses a recycled row or inflates a new one, then sets its image, title and price from the
 * product at that position. It fetches no further pages of results.
 */
package com.solrarel.lazylist;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrarel.eanfind.Outils;
import com.solrarel.eanfind.R;
import com.solrarel.eanfind.ResultTop;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

/**
 * Adapter gérant l'affichage des items de la liste des produits "Top ventes"
 * dans la page d'accueil
 */
public class LazyAdapterTop extends BaseAdapter {
 
    private Activity activity;
    private List<ResultTop> listProduit;
    /**
     * Static, so each new adapter's constructor replaces the inflater that all instances share.
     */
    private static LayoutInflater inflater=null;
    public ImageLoader imageLoader;
    private Activity act;
    private int load=1;
    /**
     * Read only in the constructor, so a later change to the preference shows up only in an
     * adapter built after it.
     */
    String language;
 
    public LazyAdapterTop(Activity a,List<ResultTop> listP,Activity atc) {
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
        // A null list counts as empty. getItem and getItemId return the position itself, not the
        // product.
        return listProduit!=null?listProduit.size():0;
    }
 
    public Object getItem(int position) {
        return position;
    }
 
    public long getItemId(int position) {
        return position;
    }
 
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        // Only a null convertView is inflated. A recycled row has its image, title and price set
        // again below.
        if(convertView==null)
            vi = inflater.inflate(R.layout.topitem_main, null);
        
        ImageView image=(ImageView)vi.findViewById(R.id.img);
        imageLoader.DisplayImage(listProduit.get(position).getImage(), image,true,null);
        
        TextView text=(TextView)vi.findViewById(R.id.Nom); 
        text.setText(listProduit.get(position).getTitle());
        
        TextView prix=(TextView)vi.findViewById(R.id.prix);
               
        // The preference looks like "fr_FR", which gives Locale("fr","FR"). The empty default,
        // or a value with no underscore, gives a locale with no country.
        Locale locale = Outils.getLocale(language);
        NumberFormat formatter;
        formatter = NumberFormat.getCurrencyInstance(locale);

        prix.setText(formatter.format(listProduit.get(position).getPrice()));
       
        // Each row asks to match the width and height of its list.
        vi.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.MATCH_PARENT));
        return vi;
    }
}
