package sa.miladex.taymar.model;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the short links service: the short link and its preview link.
 */
public class ShortLinkResponse extends BaseModel {

    @SerializedName("shortLink")
    private String mShortLink;
    @SerializedName("previewLink")
    private String mPreviewLink;

    public String getShortLink() {
        return mShortLink;
    }

    public void setShortLink(String shortLink) {
        mShortLink = shortLink;
    }

    public String getPreviewLink() {
        return mPreviewLink;
    }

    public void setPreviewLink(String previewLink) {
        mPreviewLink = previewLink;
    }

}
