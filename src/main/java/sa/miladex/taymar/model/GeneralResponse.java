/*
 * Status and Message shared by the server's answers, which subclasses extend with their own Data.
 * ApiInterface.enqueue reads these two keys from the serialized response to choose between
 * onSuccess and onError.
 */
package sa.miladex.taymar.model;

import com.google.gson.annotations.SerializedName;

public class GeneralResponse extends BaseModel {

    @SerializedName("Status")
    private String mStatus;
    @SerializedName("Message")
    private String mMessage;

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String Status) {
        mStatus = Status;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String Message) {
        mMessage = Message;
    }

}
