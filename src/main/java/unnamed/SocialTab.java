/*
 * Holds one social tab's labels, rank, payloads and menu options. The options Vector stays null
 * until addOption receives its first non-null item.
 */
package unnamed;

import java.util.Vector;

public final class SocialTab {
    public short code;
    public String label;
    public String description;
    public String tooltip;
    public boolean enabled;
    public byte rank;
    public String hint;
    public byte[] payload;
    public byte[] extra;
    public Vector options;
    public ResourceHolder resource;

    public SocialTab() {
        options = null;
        resource = null;
    }

    public final void addOption(MenuItem opt) {
        if (opt == null) {
            return;
        }
        if (options == null) {
            options = new Vector();
        }
        options.addElement(opt);
    }

}
