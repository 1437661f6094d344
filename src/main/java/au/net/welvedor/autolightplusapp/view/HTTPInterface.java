package au.net.welvedor.autolightplusapp.view;

/**
 * A simple Interface used for storing all of the HTTP variables and strings.
 * This should only be public variables (no getters / setters).
 */
public interface HTTPInterface {

    public final static String protocol = "https";
    public final static String host = "secure.brightline.example";
    public final static int port = 443;

    /**
     * The protocol and host above are written out again in this URL, so a change to either must be
     * made here as well.
     */
    public final static String remoteDownloadURL = "https://secure.brightline.example/Android_Downloads/lightPro_download.html";

    public final static String dir = "Android_Downloads/";
    public final static String outputfile = "output_lightPro.json";

    public final static String workshopManagerAPK = "workshopManager-release.apk";
    public final static String workshopAPK = "lightPro-release.apk";

    /**
     * Failure codes are negative and each is distinct, so every failure kind can be told apart by
     * its value alone.
     */
    public final static int JSON_CONVERSION_FAIL = -1;
    public final static int URL_CONNECTION_FAIL = -2;
    public final static int BAD_URL_FORMAT = -3;
    public final static int URL_TIMEOUT = -4;
    public final static int URL_IO_UNSUCCESSFUL = -5;

}
