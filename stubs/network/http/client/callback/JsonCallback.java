// The app's JSON callback for the OkGo stand-in (stubs/com/lzy/okgo): parses the body with Gson
// into the type argument of the (anonymous) subclass, e.g. new JsonCallback<PageListInfo>() {...}.
package network.http.client.callback;

import com.google.gson.Gson;
import com.lzy.okgo.callback.AbsCallback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

public abstract class JsonCallback<T> extends AbsCallback<T> {
    private Type type;

    public JsonCallback() {
    }

    public JsonCallback(Type type) {
        this.type = type;
    }

    @Override
    public T convertResponse(okhttp3.Response response) throws Throwable {
        ResponseBody body = response.body();
        if (body == null) return null;
        return new Gson().fromJson(body.charStream(), bodyType());
    }

    private Type bodyType() {
        if (type != null) return type;
        Class<?> c = getClass();
        while (c != null && c.getSuperclass() != JsonCallback.class) c = c.getSuperclass();
        Type sup = c == null ? null : c.getGenericSuperclass();
        if (sup instanceof ParameterizedType) return ((ParameterizedType) sup).getActualTypeArguments()[0];
        return String.class;
    }
}
