/*
 * Shows the countries in a RecyclerView through RegisterCountryCodeAdapter, and rebuilds the list
 * from CountryManager on each change to the search text. The opener takes the fragment returned by
 * FragmentSwitcher.addFragment and calls register with a callback. A tap then reports the country
 * code to that callback and pops back with onBackPressed, as the back button does.
 */
package com.quadara.elnolin.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quadara.elnolin.android.entity.Country;
import com.quadara.elnolin.android.sdk.R;
import com.quadara.elnolin.android.utils.CountryManager;
import com.quadara.elnolin.android.widget.CustomEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Country code picker. The search field keeps the countries whose name holds the text, and the
 * code given in the argument country_code is checked. A tap hands the code to the registered
 * callback and goes back.
 */
public class RegisterCountryFragment extends Fragment implements RegisterCountryCodeAdapter.OnItemClickListener {

    /**
     * Created in onCreateView and destroyed in onDestroyView, so it lives only as long as the
     * view.
     */
    private RegisterCountryCodeAdapter mAdapter;
    /**
     * Optional; a tap without a callback still goes back but reports nothing.
     */
    private onChangeCountryCodeCallback mCallback;

    public interface onChangeCountryCodeCallback {
        void onChangeCountryCode(String countryCode);
    }

    public void register(onChangeCountryCodeCallback callback) {
        mCallback = callback;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_country, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_country);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new RegisterCountryCodeAdapter(getContext(), this);
        if (getArguments() != null) {
            // Marks the code the opener had chosen; with no arguments nothing is marked.
            mAdapter.setLastCode(getArguments().getString("country_code"));
        }
        recyclerView.setAdapter(mAdapter);
        // Starts with every country, since every name contains the empty string.
        mAdapter.setNewDate(filter(""), "");

        CustomEditText search = (CustomEditText) view.findViewById(R.id.edit_search);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, so a lone space shows the full list again.
                String text = s.toString().trim();
                mAdapter.setNewDate(filter(text), text);
            }
        });
        view.findViewById(R.id.image_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null once the fragment is detached, when there is nothing to go back from.
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        return view;
    }

    /**
     * Countries whose name contains text, ignoring case; all of them for empty text.
     */
    private List<Country> filter(String text) {
        // The list is read from CountryManager on every call, that is on every keystroke. Both
        // sides are lowercased in the default locale, so "ind" matches a name such as "Indonesia".
        List<Country> result = new ArrayList<>();
        for (Country country : CountryManager.getCountryList(getContext())) {
            if (country.getCountryName().toLowerCase().contains(text.toLowerCase())) {
                result.add(country);
            }
        }
        return result;
    }

    @Override
    public void onItemClick(Country bean) {
        // The code is reported before going back, so the opener sees it when it shows again.
        if (mCallback != null) {
            mCallback.onChangeCountryCode(bean.getCountryCode());
        }
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onDestroyView() {
        // Paired with the adapter built in onCreateView; a recreated view builds a new one.
        mAdapter.destroy();
        super.onDestroyView();
    }
}
