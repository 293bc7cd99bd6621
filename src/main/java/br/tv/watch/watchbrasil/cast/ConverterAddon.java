/*
 * Abstract base that carries an AddonType tag, whose one value is GOOGLE_CAST, through plain
 * accessors.
 */
package br.tv.watch.watchbrasil.cast;

public abstract class ConverterAddon {
    public enum AddonType {
        GOOGLE_CAST
    }
    AddonType addonType;

    public AddonType getAddonType() {
        return addonType;
    }

    public void setAddonType(AddonType addonType) {
        this.addonType = addonType;
    }
}
