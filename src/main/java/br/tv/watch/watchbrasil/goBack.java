/*
 * Keeps a back-navigation history in Globals.stack, where each entry is a four-string array
 * holding a screen type code, a param and two extra params. The add methods push an entry unless
 * the top already holds the same values. The act methods pop entries and start the activity chosen
 * by the type code, passing the three params as the extras V, V1 and V2. Each act returns false
 * and starts nothing when the stack is empty. Globals.c supplies the Context for every Intent and
 * startActivity call, so it must be set before any act runs.
 */
package br.tv.watch.watchbrasil;

import android.content.Intent;

public class goBack {

    /**
     * Pops entries until one differs from the current screen (t, p, p1, p2), then opens that
     * entry; if the stack runs out first, the last entry popped is opened. Returns false only when
     * the stack was empty.
     */
    static boolean act (String t, String p, String p1, String p2) {

        // Starts true and turns false only in the empty-stack branch; whether a screen actually
        // launches does not affect it.
        boolean ok=true;

        if (Globals.stack.size()>0) {

            String[] entrada = Globals.stack.pop();
            // Discards the popped entry while it equals the current screen in all four fields, up
            // to five times; the size guard keeps the last entry even if it matches. Example: with
            // bottom-to-top entries [G,x,"",""], [V,7,"",""], [V,7,"",""], act("V","7","","")
            // drops both V entries, pops G and opens ActivityGenero with V=x.
            if (Globals.stack.size()>0 && entrada[0].equals(t) && entrada[1].equals(p) && entrada[2].equals(p1) && entrada[3].equals(p2))
                entrada = Globals.stack.pop();

            if (Globals.stack.size()>0 && entrada[0].equals(t) && entrada[1].equals(p) && entrada[2].equals(p1) && entrada[3].equals(p2))
                entrada = Globals.stack.pop();

            if (Globals.stack.size()>0 && entrada[0].equals(t) && entrada[1].equals(p) && entrada[2].equals(p1) && entrada[3].equals(p2))
                entrada = Globals.stack.pop();

            if (Globals.stack.size()>0 && entrada[0].equals(t) && entrada[1].equals(p) && entrada[2].equals(p1) && entrada[3].equals(p2))
                entrada = Globals.stack.pop();

            if (Globals.stack.size()>0 && entrada[0].equals(t) && entrada[1].equals(p) && entrada[2].equals(p1) && entrada[3].equals(p2))
                entrada = Globals.stack.pop();

            // These checks run only when p1 is null; the four-field checks above can't match then,
            // because equals(null) is false. Here entries are matched on type and param alone, so
            // at most five entries beyond the first are ever dropped.
            if (Globals.stack.size()>0 && p1==null && entrada[0].equals(t) && entrada[1].equals(p))
                entrada = Globals.stack.pop();

            if (Globals.stack.size()>0 && p1==null && entrada[0].equals(t) && entrada[1].equals(p))
                entrada = Globals.stack.pop();

            if (Globals.stack.size()>0 && p1==null && entrada[0].equals(t) && entrada[1].equals(p))
                entrada = Globals.stack.pop();

            if (Globals.stack.size()>0 && p1==null && entrada[0].equals(t) && entrada[1].equals(p))
                entrada = Globals.stack.pop();

            if (Globals.stack.size()>0 && p1==null && entrada[0].equals(t) && entrada[1].equals(p))
                entrada = Globals.stack.pop();


            Intent  intent;
            // V and S both open ActivityVideo; any other code, including an empty one, falls
            // through to ActivityHomeLogada.
            switch (entrada[0]) {
                case "B":
                    intent = new Intent(Globals.c, ActivityBusca.class);
                    break;
                case "G":
                    intent = new Intent(Globals.c, ActivityGenero.class);
                    break;
                case "V":
                case "S":
                    intent = new Intent(Globals.c, ActivityVideo.class);
                    break;
                case "A":
                    intent = new Intent(Globals.c, ActivityAlugue.class);
                    break;
                default:
                    intent = new Intent(Globals.c, ActivityHomeLogada.class);
                    break;
            }
            // Entries pushed by the two-argument add carry "" for V1 and V2.
            intent.putExtra("V", entrada[1]);
            intent.putExtra("V1", entrada[2]);
            intent.putExtra("V2", entrada[3]);
            Globals.c.startActivity(intent);

        } else
            ok=false;

        return ok;
    }

    /**
     * Runs the same pop-and-match walk as the four-argument act, and also overwrites
     * Globals.keyseason with keyseason. With an empty stack, Globals.keyseason keeps its old value
     * and false is returned.
     */
    static boolean act (String t, String p, String p1, String p2, String keyseason) {

        boolean ok=true;

        if (Globals.stack.size()>0) {

            String[] entrada = Globals.stack.pop();
            Globals.keyseason = keyseason;
            if (Globals.stack.size()>0 && entrada[0].equals(t) && entrada[1].equals(p) && entrada[2].equals(p1) && entrada[3].equals(p2))
                entrada = Globals.stack.pop();

            if (Globals.stack.size()>0 && entrada[0].equals(t) && entrada[1].equals(p) && entrada[2].equals(p1) && entrada[3].equals(p2))
                entrada = Globals.stack.pop();

            if (Globals.stack.size()>0 && entrada[0].equals(t) && entrada[1].equals(p) && entrada[2].equals(p1) && entrada[3].equals(p2))
                entrada = Globals.stack.pop();

            if (Globals.stack.size()>0 && entrada[0].equals(t) && entrada[1].equals(p) && entrada[2].equals(p1) && entrada[3].equals(p2))
                entrada = Globals.stack.pop();

            if (Globals.stack.size()>0 && entrada[0].equals(t) && entrada[1].equals(p) && entrada[2].equals(p1) && entrada[3].equals(p2))
                entrada = Globals.stack.pop();

            if (Globals.stack.size()>0 && p1==null && entrada[0].equals(t) && entrada[1].equals(p))
                entrada = Globals.stack.pop();

            if (Globals.stack.size()>0 && p1==null && entrada[0].equals(t) && entrada[1].equals(p))
                entrada = Globals.stack.pop();

            if (Globals.stack.size()>0 && p1==null && entrada[0].equals(t) && entrada[1].equals(p))
                entrada = Globals.stack.pop();

            if (Globals.stack.size()>0 && p1==null && entrada[0].equals(t) && entrada[1].equals(p))
                entrada = Globals.stack.pop();

            if (Globals.stack.size()>0 && p1==null && entrada[0].equals(t) && entrada[1].equals(p))
                entrada = Globals.stack.pop();


            Intent  intent;
            switch (entrada[0]) {
                case "B":
                    intent = new Intent(Globals.c, ActivityBusca.class);
                    break;
                case "G":
                    intent = new Intent(Globals.c, ActivityGenero.class);
                    break;
                case "V":
                case "S":
                    intent = new Intent(Globals.c, ActivityVideo.class);
                    break;
                case "A":
                    intent = new Intent(Globals.c, ActivityAlugue.class);
                    break;
                default:
                    intent = new Intent(Globals.c, ActivityHomeLogada.class);
                    break;
            }
            intent.putExtra("V", entrada[1]);
            intent.putExtra("V1", entrada[2]);
            intent.putExtra("V2", entrada[3]);
            Globals.c.startActivity(intent);

        } else
            ok=false;

        return ok;
    }

    /**
     * Pops exactly one entry without comparing it to the current screen, so a top entry equal to
     * the current screen is simply reopened.
     */
    static boolean act () {

        boolean ok=true;

        if (Globals.stack.size()>0) {

            String[] entrada = Globals.stack.pop();

            Intent intent;
            switch (entrada[0]) {
                case "B":
                    intent = new Intent(Globals.c, ActivityBusca.class);
                    break;
                case "G":
                    intent = new Intent(Globals.c, ActivityGenero.class);
                    break;
                case "S":
                case "V":
                    // For S and V entries, Globals.keyseason is reset from
                    // Globals.currentTemporada before ActivityVideo starts; other types leave it
                    // unchanged.
                    Globals.keyseason = Globals.currentTemporada;
                    intent = new Intent(Globals.c, ActivityVideo.class);
                    break;
                case "A":
                    intent = new Intent(Globals.c, ActivityAlugue.class);
                    break;
                default:
                    intent = new Intent(Globals.c, ActivityHomeLogada.class);
                    break;
            }
            intent.putExtra("V", entrada[1]);
            intent.putExtra("V1", entrada[2]);
            intent.putExtra("V2", entrada[3]);
            Globals.c.startActivity(intent);

        } else
            ok=false;

        return ok;
    }

    /**
     * Pushes a screen with empty extra params, so entrada[2] and entrada[3] are never null for act.
     */
    static void add (String t, String p) {
        String    ct="";
        String    cp="";


        if (Globals.stack.size()>0) {
            ct=Globals.stack.peek()[0];
            cp=Globals.stack.peek()[1];
        }

        // The push is skipped when the top holds equal strings for type and param. An empty stack
        // compares against "".
        if (!(ct.equals(t) && cp.equals(p)))
            Globals.stack.add(new String[]{t, p, "", ""});
    }


    /**
     * Pushes only when the top differs in at least one of the four fields; an empty stack compares
     * against four empty strings.
     */
    static void add (String t, String p, String p1, String p2) {
        String    ct="";
        String    cp="";
        String    cp1="";
        String    cp2="";


        if (Globals.stack.size()>0) {
            ct=Globals.stack.peek()[0];
            cp=Globals.stack.peek()[1];
            cp1=Globals.stack.peek()[2];
            cp2=Globals.stack.peek()[3];
        }

        // String.equals(null) is false, so a null p1 or p2 never counts as a repeat of the top
        // entry.
        if (!(ct.equals(t) && cp.equals(p) && cp1.equals(p1) && cp2.equals(p2)))
            Globals.stack.add(new String[]{t, p, p1, p2});
    }

}
