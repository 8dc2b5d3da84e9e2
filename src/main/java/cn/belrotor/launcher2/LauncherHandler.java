/*
 * Dispatches launcher UI messages by their what code and reaches the launcher through the
 * weak-reference base class. Codes 19 to 21 form a restore sequence: 19 starts a
 * DataRestoreThread, which then sends 20 to the launcher's handler while the model is busy and 21
 * once the model is idle.
 */
package cn.belrotor.launcher2;

import android.os.Message;

import java.util.List;

import cn.belrotor.launcher2.util.WeakReferenceHandler;
import mobi.ralvoto.launcher7pro.R;

class LauncherHandler extends WeakReferenceHandler {

    public LauncherHandler(Launcher launcher){
        super(launcher);
    }

    @Override
    public void handleMessage(Message msg) {

        Launcher launcher = (Launcher) get();
        // get() returns null once the launcher has been released; the message then skips the
        // switch but still reaches the base handler.
        if (launcher == null) {
            super.handleMessage(msg);
            return;
        }

        switch (msg.what) {
            case 16:
                launcher.setIconSort(msg.arg1);
                break;
            case 17:
                launcher.restoreSettings();
                break;
            case 18:
                launcher.backupSettings();
                break;
            case 19:
                Launcher.showToastResource(launcher, R.string.settings_restore_icon_config);
                new DataRestoreThread(this, "dataRestore").start();
                break;
            case 20:
                Launcher.showToastResource(launcher, R.string.settings_restore_icon_config);
                break;
            case 21:
                // commit writes the restore flag synchronously, so it is stored before
                // killAndRestart runs.
                Launcher.prefsEditor.putInt("icon_config_restore", 1).commit();
                launcher.killAndRestart();
                break;
            case 1:
                launcher.chooseWallpaper();
                break;
            case 2:
                launcher.closeFolderOrGarden();
                break;
            case 3:
                // The dock animation runs only for an ItemInfo payload; any other obj is ignored.
                if(msg.obj instanceof ItemInfo) {
                    launcher.dockAnimHelper.runAnim((ItemInfo) msg.obj);
                }
                break;
            case 22:
                // obj must be a List here, or the cast throws.
                List tips = (List) msg.obj;
                launcher.hubController.addItems(tips, launcher);
                break;
            case 23:
                // obj is cast to ItemInfo with no type check, unlike the payload for code 3.
                launcher.addToDock((ItemInfo)msg.obj);
            default:
                break;
        }

        // Every message, handled or not, is passed to the base handler after the switch.
        super.handleMessage(msg);
    }
}
