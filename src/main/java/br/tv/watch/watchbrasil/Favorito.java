/*
 * Toggles an item in the user's shelf. Creating a Favorito at once posts the active profile id,
 * the item id and the item type with the bearer token. The reply's status and item id drive every
 * update. On reply it writes the status into the cached title or series episode and into any
 * matching banner, adds or removes the id in Globals.minhaestante, relabels the given button and
 * text, then posts the optional callback. Nothing is kept on the object itself.
 */
package br.tv.watch.watchbrasil;

import android.os.Handler;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class Favorito {

    /**
     * callbackOnSuccess may be null; b and t are relabeled without a check. All parameters are
     * final so the response callback can use them.
     */
    public Favorito(final String item_id, final String item_type, final Button b, final TextView t, final Runnable callbackOnSuccess){

        try {

            // If no profile is loaded or it lacks id_perfis, this throws and the outer catch skips
            // the request entirely.
            String id_perfis = Globals.jsonperfil.getString("id_perfis");

            // monta header
            List<ElementHttp> headers = new ArrayList<ElementHttp>();
            headers.add(new ElementHttp("Authorization", "Bearer " + Globals.token));

            // monta datas
            List<ElementHttp> datas = new ArrayList<ElementHttp>();
            datas.add(new ElementHttp("id_perfil", id_perfis));
            datas.add(new ElementHttp("item_id", item_id));
            datas.add(new ElementHttp("item_type", item_type));

            // prepara configuracao
            final JsonHttp configHttp = new JsonHttp();
            configHttp.setHeaders(headers);
            configHttp.setDatas(datas);

            // envia
            (new HttpControl() {
                @Override
                public void onPostExecute(String response) {

                    try {

                        JSONObject json = new JSONObject(response);

                        // Both values come from data.success.favorito; a reply without that path
                        // throws before any cache or label is changed.
                        int status = json.getJSONObject("data").getJSONObject("success").getJSONObject("favorito").getInt("status");
                        Integer item_id = json.getJSONObject("data").getJSONObject("success").getJSONObject("favorito").getInt("item_id");

                        // se nao existe o id entre titulos, entao é uma serie
                        if (!Globals.titles.has(String.valueOf(item_id))) {

                             // Title keys are id strings, so 42 is looked up as "42"; a miss means
                             // the id is searched among the episodes of the series Globals.title.
                             JSONObject video = null;
                             String key = "";
                             String keyvideo = "";
                             JSONObject temporadas = Globals.series.getJSONObject(Globals.title.toString()).getJSONObject("temporadas");
                                 JSONObject temporada;
                                 JSONObject videos;

                                 // The inner loop resets video to null after each miss, so a
                                 // non-null video after it means a match, and key and keyvideo
                                 // still hold where it was found.
                                 for (Iterator iterator = temporadas.keys(); iterator.hasNext(); ) {

                                     key = (String) iterator.next();

                                     temporada = temporadas.getJSONObject(key);

                                     videos = temporada.getJSONObject("videos");

                                     for (Iterator iteratorvideos = videos.keys(); iteratorvideos.hasNext(); ) {

                                         keyvideo = (String) iteratorvideos.next();

                                         video = videos.getJSONObject(keyvideo);

                                         if (video.getInt("id") == item_id)
                                             break;

                                         video = null;

                                     }

                                     if (video != null)
                                         break;

                                 }

                             // With item 42 found as video "3" of season "1", this sets favorito
                             // to status at temporadas "1", videos "3"; no match leaves the cache
                             // untouched.
                             if (video != null)
                                 Globals.series.getJSONObject(Globals.title.toString()).getJSONObject("temporadas").getJSONObject(key).getJSONObject("videos").getJSONObject(keyvideo).put("favorito", status);

                        } else {
                            Globals.titles.getJSONObject(String.valueOf(item_id)).put("favorito", status);
                        }

                        // Banner ids are read with getString and compared with the id's string
                        // form, so both "42" and numeric 42 match; every matching banner is
                        // updated.
                        for (int i = 0; i < Globals.banners.length(); i++) {

                            if (((JSONObject)Globals.banners.get(i)).getString("id").equals(String.valueOf(item_id))) {
                                ((JSONObject)Globals.banners.get(i)).getJSONObject("favorito").put("status", status);
                            }

                        }

                        // Status 0 rebuilds the shelf without any copy of the id; any other status
                        // puts the id first, ahead of the existing entries. Both branches assign a
                        // new list, so code still holding the old list keeps the old contents.
                        if (status == 0) {

                            // remove da minha estante
                            ArrayList<Integer> novaestante = new ArrayList<Integer>();

                            for (Integer idestante : Globals.minhaestante) {

                                if (!idestante.equals(item_id))
                                    novaestante.add(idestante);

                            }

                            Globals.minhaestante = novaestante;

                        } else {

                            // adiciona na minha estante
                            ArrayList<Integer> novaestante = new ArrayList<Integer>();
                            novaestante.add(item_id);

                            for (Integer idestante : Globals.minhaestante) {
                                novaestante.add(idestante);
                            }

                            Globals.minhaestante = novaestante;
                        }

                        // update texto
                        if (status == 1) {
                            // The labels follow status 1 exactly; every other status gets the +
                            // label.
                            b.setText("-");
                            t.setText("Em minha estante");
                        } else {
                            b.setText("+");
                            t.setText("Minha estante");
                        }

                        // chama callback se passou por parametro
                        if (callbackOnSuccess != null) {
                            // Handler() binds to the looper of the thread running this code, so
                            // the callback runs later on that thread, after this method returns.
                            Handler h = new Handler();
                            h.post(callbackOnSuccess);
                        }

                    } catch (Exception e) {
                        // A failure partway through leaves the earlier updates applied.
                        if (Globals.debug) Toast.makeText(Globals.c, e.getMessage() + " - " + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    }

                }
            }).execute(Globals.apiurl + "/v2/favorite", "POST", configHttp.config(), "FAVORITO");

        } catch (Exception e) {
            if (Globals.debug) Toast.makeText(Globals.c, e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

}
