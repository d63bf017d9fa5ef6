/*
 * Gives subclasses a toString that renders their runtime fields as Gson JSON.
 */
package sa.miladex.taymar.model;

import com.google.gson.Gson;

public class BaseModel {
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
