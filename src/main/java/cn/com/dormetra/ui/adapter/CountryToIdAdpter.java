package cn.com.dormetra.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.dormetra.entity.Country;
import cn.com.dormetra.phonecall.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The country picker's rows: each country with its calling code ("+86"), the first row of each
 * letter headed by that letter, so the alphabet bar can jump to it.
 */
public class CountryToIdAdpter extends BaseAdapter {
    private final List<Country> countries;
    private final LayoutInflater inflater;

    public CountryToIdAdpter(List<Country> countries, Context context) {
        // A null list acts as an empty one.
        this.countries = countries == null ? new ArrayList<Country>() : countries;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return countries.size();
    }

    @Override
    public Object getItem(int position) {
        return countries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The first row filed under the letter, or -1 when no country is.
     */
    public int getPositionForLetter(String letter) {
        for (int i = 0; i < countries.size(); i++) {
            // Ignores case, so "a" finds a country filed under "A". Every country needs a non-null
            // sort letter.
            if (countries.get(i).getSortLetter().equalsIgnoreCase(letter)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_country_id, parent, false);
            holder = new ViewHolder();
            holder.letterView = (TextView) convertView.findViewById(R.id.tv_country_letter);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_country_name);
            holder.codeView = (TextView) convertView.findViewById(R.id.tv_country_code);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Country country = countries.get(position);
        String letter = country.getSortLetter();
        // Assumes countries are grouped by letter. With rows A, A, B, the letter shows on rows 0
        // and 2. Each row scans from the top, so drawing a row costs a pass over the list.
        boolean firstOfLetter = position == getPositionForLetter(letter);
        holder.letterView.setVisibility(firstOfLetter ? View.VISIBLE : View.GONE);
        // Text is set even when hidden, so a recycled row never keeps another letter.
        holder.letterView.setText(letter);
        holder.nameView.setText(country.getCountry());
        // Prefixes the code, so 86 shows as "+86".
        holder.codeView.setText("+" + country.getCountryCode());
        return convertView;
    }

    private static class ViewHolder {
        TextView letterView;
        TextView nameView;
        TextView codeView;
    }
}
