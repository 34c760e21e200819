package dalviza.jogosdofuturo.classes;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Calls a web service with form-encoded parameters and reads its answer as a JSON array.
 */
public class JSONParser {

    /**
     * A connection failure throws; an answer that is not a JSON array gives null, and the callers
     * then keep the data they have.
     */
    public JSONArray makeHttpRequest(String url, String method, HashMap<String, String> params) throws Exception
    {
        FormBody.Builder form = new FormBody.Builder();
        // An empty map sends an empty form body.
        for (Map.Entry<String, String> param : params.entrySet())
            form.add(param.getKey(), param.getValue());

        // A new client on every call. Only the connect timeout is set; reads keep OkHttp's
        // default.
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).build();
        Request request = new Request.Builder().url(url).method(method, form.build()).build();

        // The response is closed on every path. The HTTP status is not checked, so an error page
        // that is not a JSON array also gives null.
        try (Response response = client.newCall(request).execute())
        {
            return new JSONArray(response.body().string());
        }
        catch (JSONException e)
        {
            return null;
        }
    }
}
