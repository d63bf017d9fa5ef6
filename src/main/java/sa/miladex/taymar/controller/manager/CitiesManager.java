/*
 * Shows city and district picker dialogs from one shared instance, keeping a reference to at most
 * one dialog of each kind. Each show method dismisses its previous dialog and wraps the items as
 * ListingInterface entries. It places them in a CitiesList view titled from a string resource and
 * wired to the caller's observer, then stores the shown dialog for the matching hide method.
 */
package sa.miladex.taymar.controller.manager;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import sa.miladex.taymar.R;
import sa.miladex.taymar.model.dropdownlist.City;
import sa.miladex.taymar.model.dropdownlist.District;
import sa.miladex.taymar.model.dropdownlist.ListingInterface;
import sa.miladex.taymar.view.CitiesList;

public class CitiesManager  {

    /**
     * Created lazily on the first getInstance call, so the two dialog fields below are shared by
     * every caller.
     */
    private static CitiesManager _instance;

    AlertDialog citiesDialog = null;
    AlertDialog districtsDialog = null;

    public static CitiesManager getInstance() {
        if(_instance == null ) _instance = new CitiesManager();

        return _instance;
    }

    public void showCitiesDialog(Activity activity,
                                 List<City> cities,
                                 CitiesList.CitiesListClickObserver observer)
    {

        // Without this, a second call would leave the earlier city dialog on screen with nothing
        // referencing it.
        hideCitiesDialog();

        AlertDialog.Builder citiesBuilderDialog = new AlertDialog.Builder(activity);
        CitiesList citiesView = new CitiesList(activity);

        // A List<City> is not a List<ListingInterface> in Java generics, so the items are copied
        // one by one; a null list throws here and an empty one gives an empty picker.
        List<ListingInterface> citiesListInterface = new ArrayList<ListingInterface>();
        for (City city :cities){
            citiesListInterface.add(city);
        }

        citiesView.init(activity.getString(R.string.choose_city), citiesListInterface, observer);
        citiesBuilderDialog.setView(citiesView);
        citiesDialog = citiesBuilderDialog.show();
    }

    /**
     * Does nothing before the first show call or after the dialog has already been closed.
     */
    public void hideCitiesDialog(){
        if (citiesDialog != null && citiesDialog.isShowing()){
            citiesDialog.dismiss();
        }
    }

    public void showDistrictsDialog(Activity activity,
                                    List<District> districts,
                                    CitiesList.CitiesListClickObserver observer)
    {

        hideDistrictsDialog();

        AlertDialog.Builder districtsBuilderDialog = new AlertDialog.Builder(activity);
        CitiesList districtsView = new CitiesList(activity);

        List<ListingInterface> districtsListInterface = new ArrayList<ListingInterface>();
        for (District district :districts){
            districtsListInterface.add(district);
        }

        districtsView.init(activity.getString(R.string.choose_district), districtsListInterface, observer);
        districtsBuilderDialog.setView(districtsView);
        districtsDialog = districtsBuilderDialog.show();
    }

    public void hideDistrictsDialog(){
        if (districtsDialog != null && districtsDialog.isShowing()){
            districtsDialog.dismiss();
        }
    }
}
