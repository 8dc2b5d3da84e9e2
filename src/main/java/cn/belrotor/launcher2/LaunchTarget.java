package cn.belrotor.launcher2;

/**
 * The locale and mobile network the launcher's data was last loaded for.
 */
public class LaunchTarget {
    public String locale;
    public int mcc = -1;
    public int mnc = -1;
}
