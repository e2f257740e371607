// Replacement for the ZuoBiao Android library's JSON helper (not served by any registry), handing
// on to Gson: see README.md.
package zuo.biao.library.util;

import com.google.gson.Gson;

public class JSON {
    public static <T> T parseObject(String json, Class<T> clazz) {
        return new Gson().fromJson(json, clazz);
    }
}
