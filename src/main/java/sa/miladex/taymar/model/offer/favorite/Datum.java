/*
 * Gson model that wraps one Advertisement under the JSON key "Data" and writes it back out as
 * JSON.
 */
package sa.miladex.taymar.model.offer.favorite;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import sa.miladex.taymar.model.Advertisement;

public class Datum {

    @SerializedName("Data")
    private Advertisement mAdvertisement;


    public Advertisement getAdvertisement() {
        return mAdvertisement;
    }

    public void setAdvertisement(Advertisement advertisement) {
        this.mAdvertisement = advertisement;
    }

    @Override
    public String toString() {
        // A new Gson is built on each call, and fields left null are omitted from the output.
        return new Gson().toJson(this);
    }

}
