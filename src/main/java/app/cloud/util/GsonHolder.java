/*
 * Lazily creates one default Gson on the first getGson call and reuses it afterwards.
 */
package app.cloud.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonHolder {

    public static Gson gson;

    public static Gson getGson(){
        if (gson == null)
            gson = new GsonBuilder().create();
        return gson;
    }

}
