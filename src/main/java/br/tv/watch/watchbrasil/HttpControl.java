/*
 * Runs one HTTP request on an AsyncTask worker thread and returns the reply as a string. JsonHttp
 * parses the config argument into header and data lists. getQuery encodes the data, which goes
 * after the URL for GET and into the body otherwise, and the headers become request properties. A
 * 200 reply is read line by line and, with exactly four arguments, wrapped in a JSON object with
 * the label; an exception becomes an error object with the same label.
 */
package br.tv.watch.watchbrasil;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public class HttpControl extends AsyncTask<String, Void, String>{

    /**
     * Both are in milliseconds, so 15 seconds each; one limits connecting and the other limits
     * each read.
     */
    public static final int CONNECTION_TIMEOUT = 15000;
    public static final int READ_TIMEOUT = 15000;

    /**
     * params holds the URL, method, config JSON and label, in that order. params[3] is read before
     * the try, so fewer than four arguments make the task throw instead of returning an error
     * reply.
     */
    protected String doInBackground(String... params) {

        String sUrl = params[0];
        String sMethod = params[1];
        String sConfig = params[2];
        String sLabel = params[3];
        String sRetorno = "";

        try {
            boolean json = false;
            // Exactly four arguments select the JSON-wrapped reply; with a fifth argument of any
            // value the raw body is returned.
            if (params.length == 4) {
                json = true;
            }

            // A fresh JsonHttp holds empty header and data objects, so with no config loaded the
            // request goes out with no query and no extra headers.
            JsonHttp configHttp = new JsonHttp();

            if (sConfig != "") {
                configHttp.load(sConfig);
            }

            List<ElementHttp> data = configHttp.getData();

            String query = this.getQuery(data);

            if (sMethod == "GET" && !query.isEmpty()) {
                sUrl = sUrl + "?" + query;
            }

            HttpURLConnection connection = (HttpURLConnection)new URL(sUrl).openConnection();
            connection.setRequestMethod(sMethod);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setConnectTimeout(CONNECTION_TIMEOUT);

            connection.setUseCaches(false);
            // setDefaultUseCaches changes the default for URLConnection objects created later as
            // well, not only for this one.
            connection.setDefaultUseCaches(false);

            if (sMethod != "GET") {
                connection.setDoInput(true);
                // getOutputStream below throws unless doOutput is set.
                connection.setDoOutput(true);
            }

            List<ElementHttp> headers = configHttp.getHeader();

            // Headers have to be set before connect or getOutputStream; once connected,
            // setRequestProperty throws IllegalStateException.
            for (int i = 0; i < headers.size(); i++)
            {
                connection.setRequestProperty(headers.get(i).key, headers.get(i).value);
            }

            if (sMethod == "GET") {
                connection.connect();
            } else {
                // For other methods the encoded query is the request body, written as UTF-8 even
                // when empty, and it is sent before getResponseCode reads the reply.
                OutputStream os = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();
            }

            int responseCode= connection.getResponseCode();

            // Raw replies keep a newline after every line, the last included, while JSON replies
            // join the lines with nothing: a body of lines a and b gives "a\nb\n" or "ab".
            String br = (json) ? "" : "\n";

            String result="";

            // Only status 200 is read; any other status, 204 or 404 among them, leaves result
            // empty, and the JSON form then carries null data.
            if(responseCode == HttpURLConnection.HTTP_OK){

                InputStream inputStream=connection.getInputStream();
                InputStreamReader inputStreamReader=new InputStreamReader(inputStream);
                BufferedReader bufferedReader=new BufferedReader(inputStreamReader);
                StringBuilder stringBuilder=new StringBuilder();
                String line;

                while ((line=bufferedReader.readLine())!=null){
                        stringBuilder.append(line+br);
                }

                bufferedReader.close();
                inputStreamReader.close();

                result=stringBuilder.toString();
            }

            if (json) {
                // sLabel is inserted verbatim, unquoted, so callers pass a JSON literal such as
                // "\"home\"" or 3. An empty result goes in as null, so the reply still parses.
                sRetorno = "{\"data\": " + (result.isEmpty() ? "null" : result) + ", \"label\": " + sLabel + "}";
            }else{
                sRetorno = result;
            }

        } catch (Exception e)
        {
            // This runs on the worker thread, so the toast is posted to the main thread.
            if (Globals.debug){
                Utils.avisar(e.getMessage());
            }

            // Error replies carry the same label as successes; the message goes in as a JSON string.
            sRetorno = "{\"error\": " + JSONObject.quote(e.getMessage()) + ", \"label\": " + sLabel + "}";
        }

        return sRetorno;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
    }


    /**
     * Joins the pairs as key=value separated by &, each side URL-encoded as UTF-8, so key q with
     * value a b becomes q=a+b. Any exception returns an empty string and drops the pairs built so
     * far.
     */
    private String getQuery(List<ElementHttp> params) throws UnsupportedEncodingException {
        String sRetorno = "";
        try {
            StringBuilder result = new StringBuilder();

            for (ElementHttp element : params) {
                if (result.length() > 0) {
                    result.append("&");
                }
                result.append(URLEncoder.encode(element.key, "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(element.value, "UTF-8"));
            }

            sRetorno = result.toString();

        }catch (Exception e){

            if (Globals.debug)
            {
                Utils.avisar(e.getMessage());
            }
        }

        return sRetorno;
    }

    public HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    };

}
