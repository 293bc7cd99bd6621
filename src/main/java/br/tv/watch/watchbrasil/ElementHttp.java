/*
 * Pairs a key with a value, used here for both request headers and form fields.
 */
package br.tv.watch.watchbrasil;

public class ElementHttp {

    public String key;
    public String value;

    public ElementHttp(String _key, String _value)
    {
        this.key = _key;
        this.value = _value;
    }

}
