/*
 * Shows a list of view groups, built elsewhere, in a grid: each stored group is itself the cell's
 * view, with a border set from its column and row.
 */
package com.solrarel.lazylist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solrarel.eanfind.R;

import java.util.List;

/**
 * Adapters gérant les items de la grille des images
 */
public class LazyAdapterImages extends BaseAdapter {
 
    private List<ViewGroup> listeImages;
    private int nbColumn=0;
 
    public LazyAdapterImages(List<ViewGroup> listeimages,int nbColumn) {
        
        this.listeImages=listeimages;
        this.nbColumn=nbColumn;
    }
 
    public int getCount() {
        return listeImages!=null?listeImages.size():0;
    }
 
    public Object getItem(int position) {
        return position;
    }
 
    public long getItemId(int position) {
        return position;
    }
 
    public View getView(int position, View convertView, ViewGroup parent) {
    	View vi=null;
    	if(listeImages.get(position)!=null)
    	{
    		// With 3 columns, positions 0 and 1 of each row get the right border, and the last
    		// column gets none.
    		if (position%nbColumn<nbColumn-1)
        		listeImages.get(position).setBackgroundResource(R.drawable.borderright);
    		
    		// With 7 items and 3 columns the limit is 7-1=6, so positions 0 to 5 take the bottom
    		// border instead.
    		if (position<getCount()-getCount()%nbColumn&&getCount()>nbColumn)
            {
        		listeImages.get(position).setBackgroundResource(R.drawable.borderbottom);
            }
    		vi=listeImages.get(position);
    	}
        return vi;
    }
}
