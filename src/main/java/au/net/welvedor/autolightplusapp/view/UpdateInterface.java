/*
 * Pairs labels with index constants: Updates[ENABLED] is "Enabled" and Updates[DISABLED] is
 * "Disabled".
 */
package au.net.welvedor.autolightplusapp.view;

public interface UpdateInterface {
    String[] Updates = {"Enabled", "Disabled"};

    int ENABLED = 0;
    int DISABLED = 1;


}
