/*
 * Describes one image for upload. The base64 content, file name and previous file name are
 * serialized, while the transient local path, uploaded path and view ID stay only in memory,
 * because Gson skips transient fields.
 */
package sa.miladex.taymar.model.offer;

import com.google.gson.annotations.SerializedName;

public class Image {

    @SerializedName("base64")
    private String mBase64;
    @SerializedName("filename")
    private String mFilename;
    @SerializedName("oldfilename")
    private String oldfilename;

    private transient String mLocalFilePath;
    private transient String mUploadedFilePath;
    /**
     * A primitive int, so it reads 0 until setItemViewId is called.
     */
    private transient int itemViewId;

    public String getBase64() {
        return mBase64;
    }

    public void setBase64(String base64) {
        mBase64 = base64;
    }

    public String getFilename() {
        return mFilename;
    }

    public void setFilename(String filename) {
        mFilename = filename;
    }

    public void setLocalFilePath(String localFilePath) {
        this.mLocalFilePath = localFilePath;
    }

    public String getLocalFilePath() {
        return mLocalFilePath;
    }

    public void setUploadedFilePath(String path) {
        this.mUploadedFilePath = path;
    }

    public String getUploadedFilePath() {
        return mUploadedFilePath;
    }

    /**
     * True only once the uploaded path is set to a non-empty string; both null and "" mean the
     * image is not uploaded.
     */
    public boolean isUploaded(){
        return mUploadedFilePath != null && !mUploadedFilePath.isEmpty();
    }

    public int getItemViewId() {
        return itemViewId;
    }

    public void setItemViewId(int itemViewId) {
        this.itemViewId = itemViewId;
    }

    public String getOldfilename() {
        return oldfilename;
    }

    public void setOldfilename(String oldfilename) {
        this.oldfilename = oldfilename;
    }
}
