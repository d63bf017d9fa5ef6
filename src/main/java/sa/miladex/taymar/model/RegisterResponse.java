/*
 * Answer to addGuest, login, register and updateUser, with the resulting User under "Data".
 */
package sa.miladex.taymar.model;

import com.google.gson.annotations.SerializedName;

public class RegisterResponse extends GeneralResponse {

    @SerializedName("Data")
    private User mData;

    public User getData() {
        return mData;
    }

    public void setData(User Data) {
        mData = Data;
    }

}
