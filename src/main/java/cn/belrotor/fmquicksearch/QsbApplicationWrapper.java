package cn.belrotor.fmquicksearch;

import android.app.Application;

/**
 * The Application base of the launcher.
 */
public class QsbApplicationWrapper extends Application {
}
