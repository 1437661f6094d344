package au.net.welvedor.bluetoothdownloader;

/** Utility class to provide access to resources from code */
public final class R
{
  public static final class string {
    public static final int app_name = 2131427384;
    

    private string() { }
  }
    




  private R() { }
};
