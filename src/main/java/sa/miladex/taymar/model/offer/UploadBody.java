/*
 * Bundles a list of Image objects with a key ID as an upload body; toString serializes it with
 * Gson, which leaves out each image's transient paths and view ID.
 */
package sa.miladex.taymar.model.offer;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UploadBody {

    @SerializedName("Images")
    private List<Image> mImages;
    @SerializedName("KeyID")
    private Long mKeyID;

    public List<Image> getImages() {
        return mImages;
    }

    public void setImages(List<Image> Images) {
        mImages = Images;
    }

    public Long getKeyID() {
        return mKeyID;
    }

    public void setKeyID(Long KeyID) {
        mKeyID = KeyID;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

}
