/*
 * Shows a titled, searchable list of ListingInterface items sized to the screen. Nothing is built
 * until init runs: it inflates the layout, sets the title and hands the full list to a
 * RecyclerView through SearchAdapter. Each edit of the search box filters that full list by
 * case-insensitive substring of getListingTitle and swaps the result into the adapter. A tap on a
 * row's title passes that item to the CitiesListClickObserver.
 */
package sa.miladex.taymar.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import sa.miladex.taymar.R;
import sa.miladex.taymar.model.dropdownlist.ListingInterface;

public class CitiesList extends LinearLayout {

    SearchAdapter searchAdapter;
    CustomTextView tvSearchTitle;
    CustomEditText etSearchCity;
    RecyclerView rvCitiesList;

    private CitiesListClickObserver citiesListClickObserver;

    private List<ListingInterface> cities;
    /**
     * Tracks the list the adapter currently shows; it is set by init and again on each filter.
     */
    private List<ListingInterface> citiesDisplayed;

    LinearLayoutManager mLayoutManager;

    public CitiesList(Context context) {
        this(context, null);
    }



    /**
     * Builds no content; init must run before the list is usable.
     */
    public CitiesList(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);


    }

    public void init(String title, List<ListingInterface> cities, CitiesListClickObserver citiesListClickObserver) {
        this.cities = cities;
        this.citiesListClickObserver = citiesListClickObserver;
        // Clears earlier content so init can be called again with a new title and list.
        removeAllViews();
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_cities_list, null);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;


        // Height is the screen width minus a 35th of it, using integer division: a 1080-pixel
        // width gives 1080 - 30 = 1050.
        int viewHeight=(screenWidth)-(screenWidth/35);

        view.setMinimumWidth(getResources().getDisplayMetrics().widthPixels);
        view.setMinimumHeight(screenWidth-(screenWidth /35));
        addView(view);
        // The view was inflated without a parent, so its layout params come from addView on this
        // LinearLayout, which makes the cast hold. The height set here replaces the inflated one.
        LinearLayout.LayoutParams layoutParams=(LayoutParams)view.getLayoutParams();
        layoutParams.height=viewHeight;
        view.setLayoutParams(layoutParams);
        tvSearchTitle = view.findViewById(R.id.tvSearchTitle);
        etSearchCity = view.findViewById(R.id.etSearchCity);
        rvCitiesList = view.findViewById(R.id.rvCitiesList);
        tvSearchTitle.setText(title);
        initList(cities);
    }

    private void initList(List<ListingInterface> cities) {
        citiesDisplayed=cities;
        rvCitiesList.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getContext());
        rvCitiesList.setLayoutManager(mLayoutManager);
        searchAdapter = new SearchAdapter(cities);
        rvCitiesList.setAdapter(searchAdapter);
        etSearchCity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters from the full list stored by init, not the list on screen, so deleting
                // characters widens the results again.
                List<ListingInterface> citiesList = getFilteredList(CitiesList.this.cities, s.toString());
                updateList(citiesList);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void updateList(List<ListingInterface> citiesList) {
        citiesDisplayed=citiesList;
        searchAdapter.setCitiesList(citiesList);
        searchAdapter.notifyDataSetChanged();

    }

    /**
     * An empty search returns the same list instance unfiltered. A null list with a non-empty
     * search returns null, which getItemCount turns into zero rows. Example: 'ab' keeps the titles
     * 'Abc' and 'Xab' and drops 'Axb'.
     */
    private List<ListingInterface> getFilteredList(List<ListingInterface> citiesList, String search) {
        List<ListingInterface> filteredCitiesList = null;

        if (search.isEmpty()) {
            filteredCitiesList = citiesList;
        } else if (citiesList != null) {
            filteredCitiesList = new ArrayList<>();
            for (ListingInterface city : citiesList) {
                if (city.getListingTitle().toLowerCase().contains(search.toLowerCase()))
                    filteredCitiesList.add(city);
            }
        }

        return filteredCitiesList;
    }


    private class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ViewHolder> {

        private List<ListingInterface> citiesList;

        public SearchAdapter(List<ListingInterface>citiesList) {
           this.citiesList=citiesList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout_city, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final ListingInterface city = citiesList.get(position);

            holder.tvCityTitle.setText(city.getListingTitle());
            // The listener sits on the title text only and captures the item bound at this
            // position, so a recycled holder gets a new listener on each bind.
            holder.tvCityTitle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(citiesListClickObserver!=null) {
                        citiesListClickObserver.onCitySelected(city);
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            // A null list shows as empty rather than failing.
            return citiesList != null ? citiesList.size() : 0;
        }

        public void setCitiesList(List<ListingInterface> citiesList) {
            this.citiesList = citiesList;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            public TextView tvCityTitle;

            public ViewHolder(View itemView) {
                super(itemView);
                tvCityTitle = itemView.findViewById(R.id.tvCityTitle);
            }
        }
    }

    public interface CitiesListClickObserver {
        void onCitySelected(ListingInterface city);
    }
}
