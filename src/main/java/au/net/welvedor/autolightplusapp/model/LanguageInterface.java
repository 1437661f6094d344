/*
 * Display names for report languages, indexed by the matching constants below.
 */
package au.net.welvedor.autolightplusapp.model;

public interface LanguageInterface {

    String[] Languages = {"English", "Malaysian (Bahasa)", "Bosnian"};

    int ENGLISH = 0;
    int MALAYSIAN_BAHASA = 1;
    int BOSNIAN = 2;
}
