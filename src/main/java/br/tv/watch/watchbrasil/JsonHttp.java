/*
 * Builds and reads a config JSON of the form {"headers":{...},"data":{...}}, each group a flat
 * object of string pairs. To build one, setHeaders and setDatas put pairs into the two group
 * objects and count them, and config wraps the groups that have pairs into a string. To read one,
 * load parses the string into those same group objects, and getHeader and getData turn them back
 * into ElementHttp lists.
 */
package br.tv.watch.watchbrasil;

import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class JsonHttp {

    public String sJson = "";

    public JSONObject paramJson = new JSONObject();

    public static final String HEADER = "headers";
    public static final String DATA = "data";

    public JSONObject headersJson = new JSONObject();
    public JSONObject dataJson = new JSONObject();

    /**
     * These count put calls per group, duplicates included, since put on an existing key replaces
     * the value but the count still rises. config uses them to skip empty groups, and load leaves
     * them unchanged.
     */
    public int ctheaders = 0;
    public int ctdata = 0;

    /**
     * An exception stops the loop, so earlier elements stay added and counted and later ones are
     * skipped; an unknown group adds nothing.
     */
    private void setData(List<ElementHttp> elements, String group){

        try{

            for (int i = 0; i < elements.size(); i++)
            {
                switch (group) {

                    case HEADER:

                        headersJson.put(elements.get(i).key, elements.get(i).value);
                        ctheaders++;
                        break;
                    case DATA:

                        dataJson.put(elements.get(i).key, elements.get(i).value);
                        ctdata++;
                        break;

                    default:

                        break;
                }
            }

        }catch (Exception e){

            if (Globals.debug){
                Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    public void setHeaders(List<ElementHttp> headers){
        setData(headers, HEADER);
    }

    public void setDatas(List<ElementHttp> datas){
        setData(datas, DATA);
    }

    /**
     * Returns an empty string when nothing was counted through setHeaders or setDatas, and the
     * exception message when building fails. Keys that an earlier load put in paramJson also
     * appear in the output.
     */
    public String config(){

        String sRetorno = "";

        try{

            if (ctheaders > 0) {
                paramJson.put(HEADER, headersJson);
            }

            if (ctdata > 0) {
                paramJson.put(DATA, dataJson);
            }

            if (ctheaders > 0 || ctdata > 0) {
                sRetorno = paramJson.toString();
            }

        }catch (Exception e){

            if (Globals.debug){
                Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
            }

            sRetorno = e.getMessage();
        }

        return sRetorno;
    }

    public void load(String value){

        sJson = value;

        try{

            // If parsing fails, paramJson and both group objects keep their earlier contents,
            // though sJson already holds the new text. A group that is present but not an object
            // throws; headers are read first, so a bad data group still leaves the new headers
            // loaded.
            paramJson = new JSONObject(sJson);

            if(paramJson.has(HEADER)) {
                headersJson = paramJson.getJSONObject(HEADER);
            }

            if(paramJson.has(DATA)) {
                dataJson = paramJson.getJSONObject(DATA);
            }

        }catch (Exception e){

            // HttpControl loads the config on its worker thread, so the toast is posted to the
            // main thread.
            if (Globals.debug){
                Utils.avisar(e.getMessage());
            }

        }
    }

    /**
     * An entry whose value getString cannot return is skipped, with a toast in debug mode, and the
     * other entries are kept.
     */
    private List<ElementHttp> getList(String group) {

        List<ElementHttp> elements = new ArrayList<ElementHttp>();

        Iterator<String> iterator = headersJson.keys();

        if (group == DATA) {
            iterator = dataJson.keys();
        }

        while (iterator.hasNext()){

            String key = iterator.next();

            try {

                switch (group) {

                    case HEADER:

                        elements.add(new ElementHttp(key, headersJson.getString(key)));
                        break;

                    case DATA:

                        elements.add(new ElementHttp(key, dataJson.getString(key)));
                        break;

                    default:

                        break;
                }

            } catch (Exception e){
                if (Globals.debug) {
                    Utils.avisar(e.getMessage());
                }
            }
        }

        return elements;
    }

    public List<ElementHttp> getHeader(){

        return getList(HEADER);
    }

    public List<ElementHttp> getData(){

        return getList(DATA);
    }

}
