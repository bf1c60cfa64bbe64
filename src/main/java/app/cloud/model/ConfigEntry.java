/*
 * Holds one configuration action: its type, which TYPE_SET_ALIAS (1) or TYPE_DELETE_ALIAS (2)
 * names, an enabled flag and a label.
 */
package app.cloud.model;

public class ConfigEntry {

    public static int TYPE_SET_ALIAS = 1;

    public static int TYPE_DELETE_ALIAS = 2;

    public int config_type;

    public boolean enable;

    public String label;

    public ConfigEntry(int type, boolean enable, String label){
        this.config_type = type;
        this.enable = enable;
        this.label = label;
    }

}
