/*
 * Shows a list of countries with an alphabetic index bar beside it. setCountries must be called
 * before the view is built, because initView creates the adapter from that list. Touching a letter
 * on the bar scrolls the list to the first entry for that letter. Tapping a country passes its
 * code and name to the hosting LoginActivity, then finishes the fragment.
 */
package cn.com.dormetra.ui.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dormetra.entity.Country;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.LoginActivity;
import cn.com.dormetra.ui.adapter.CountryToIdAdpter;
import cn.com.dormetra.ui.layout.QuickAlphabeticBar;

import java.util.List;

public class LoginSelectCountryFragment extends BaseFragment {
    ListView listView;
    QuickAlphabeticBar alphabeticBar;
    TextView bigCountryTextView;
    private CountryToIdAdpter adapter;
    private List<Country> countries;

    /**
     * Only stores the reference; the adapter is built from it in initView, so calling this
     * afterwards does not change what the list shows.
     */
    public void setCountries(List<Country> countries) {
        this.countries = countries;
    }

    @Override
    public void initView(View view) {
        listView = (ListView) view.findViewById(R.id.listview_countryid);
        adapter = new CountryToIdAdpter(countries, getActivity());
        listView.setAdapter(adapter);
        alphabeticBar = (QuickAlphabeticBar) view.findViewById(R.id.alphabeticbar_country);
        bigCountryTextView = (TextView) view.findViewById(R.id.tv_big_cuntry);
        alphabeticBar.setTextView(bigCountryTextView);
    }

    @Override
    public void initListeners(Activity mActivity, View view) {
        listView.setOnItemClickListener(itemClickListener);
        alphabeticBar.setOnTouchingLetterChangedListener(letterChangedListener);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_countrys_id;
    }

    private QuickAlphabeticBar.OnTouchingLetterChangedListener letterChangedListener = new QuickAlphabeticBar.OnTouchingLetterChangedListener() {
        @Override
        public void onTouchingLetterChanged(String s) {
            // Adapter positions do not count the list's header views, so adapter indexes are
            // shifted by iHeader. Example: with 1 header and a letter at adapter index 5, the list
            // selects row 6.
            int iHeader = listView.getHeaderViewsCount();
            // "↑" goes to the very top, headers included; "☆" goes to the first row after the
            // headers.
            if (s.equals("↑")) {
                listView.setSelection(0);
            } else if (s.equals("☆")) {
                listView.setSelection(iHeader);
            } else {
                // An empty string becomes char 0 before the lookup; a result of -1 means no entry
                // matches and the list does not move.
                char c = s.length() == 0 ? 0 : s.charAt(0);
                int index = adapter.getPositionForLetter(String.valueOf(c));
                if (index != -1) {
                    listView.setSelection(iHeader + index);
                }
            }
        }
    };

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Rows whose item is not a Country, such as header rows, are ignored.
            if (listView.getItemAtPosition(i) instanceof Country) {
                Country c = (Country) listView.getItemAtPosition(i);
                ((LoginActivity) getActivity()).setCounrtyId(c.getCountryCode(), c.getCountry());
                finish();
            }
        }
    };


}
