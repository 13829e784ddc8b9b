/*
 * Backs a list of SortModel rows. getView inflates a row or reuses a recycled one, and shows the
 * group letter only on the first row carrying that letter. getSectionForPosition maps a position
 * to its letter's char code, and getPositionForSection maps a char code back to where that group
 * starts.
 */
package com.bravitia.csb.activity.countrycode;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravitia.csb.R;

import java.util.List;

/**
 * Lists the country entries; the first entry of each letter group shows the letter above it.
 */
public class CountryAdapter extends BaseAdapter {
    private final Context mContext;
    /**
     * The list is held, not copied, and its order decides the grouping. A header appears only at
     * the first occurrence of a letter, so entries sharing a letter must sit next to each other.
     */
    private final List<SortModel> list;

    public CountryAdapter(Context context, List<SortModel> list) {
        this.mContext = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size( );
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a null convertView is inflated; a recycled row is reused as it is.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.country_code_item, parent, false);
        }
        TextView tvLetter = convertView.findViewById(R.id.tv_country_letter);
        TextView tvName = convertView.findViewById(R.id.tv_country_name);
        SortModel model = list.get(position);
        // Example: with letters A, A, B, position 1 looks up section 'A', whose first position is
        // 0, so its letter is hidden. Positions 0 and 2 show theirs.
        if (position == getPositionForSection(getSectionForPosition(position))) {
            tvLetter.setVisibility(View.VISIBLE);
            tvLetter.setText(model.getSortLetters( ));
        } else {
            // GONE must be set explicitly because a recycled row may still show the header of an
            // earlier position.
            tvLetter.setVisibility(View.GONE);
        }
        tvName.setText(model.getName( ));
        return convertView;
    }

    /**
     * Returns the first position whose sort letter is the given character, or -1.
     */
    public int getPositionForSection(int section) {
        // Linear scan from the top, so its cost grows with the list.
        for (int i = 0; i < getCount( ); i++) {
            if (list.get(i).getSortLetters( ).charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    public int getSectionForPosition(int position) {
        // Returns the char code of the first character. An empty sortLetters throws
        // StringIndexOutOfBoundsException, and a null one throws NullPointerException.
        return list.get(position).getSortLetters( ).charAt(0);
    }
}
