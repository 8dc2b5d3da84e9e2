/*
 * Lets the user choose where a new icon comes from: the current theme, another app's icon or the
 * system gallery. Each source opens its own activity, with request codes 1, 6 and 2. What happens
 * to the result depends on the caller. For the icon designer, the child's data is forwarded with
 * its code added as "request". For any other caller, this activity builds the icon path itself and
 * returns it with the item's id. Cancelled picks leave the screen open.
 */
package cn.belrotor.launcher2.ui.ios;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import cn.belrotor.iconloader.ThemeManager;
import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IItemBase;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.SettingsArrayParser;
import cn.belrotor.launcher2.AtomItemInfo;
import cn.belrotor.launcher2.LauncherConfig;

import java.util.ArrayList;

import mobi.ralvoto.launcher7pro.R;

/**
 * 原有图标名称
 */
public class IosLikeIconOriginalIconActivity extends AbsSettingsActivity
        implements OnItemClickListener {
	int iconWidth;
    int iconHeight;
    private AtomItemInfo shortcutInfo;
    ThemeManager themeManager;
	ArrayList iconPaths		= new ArrayList();
    private Bundle extras;
    private Intent launchIntent;
	

	@Override
	public void initViews() {
        LauncherConfig config = LauncherConfig.getInstance(this);
        iconWidth = config.iconWidthPx;
        iconHeight = config.iconHeightPx;
		
        setTitle(R.string.icon_design_original_icon_name);
		SettingsArrayParser parser = SettingsArrayParser.getInstance(
                this, R.array.settings_begin, R.array.settings_end);

        IosLikeListContainer currentThemeContainer = new IosLikeListContainer(this);
        currentThemeContainer.setItems(parser.parseItems(
                R.array.icon_design_original_icon_current));
        this.addView(currentThemeContainer);
        currentThemeContainer.getListView().setOnItemClickListener(this);

        IosLikeListContainer systemContainer = new IosLikeListContainer(this);
        systemContainer.setItems(parser.parseItems(
                R.array.icon_design_original_icon_system));
        this.addView(systemContainer);
        systemContainer.getListView().setOnItemClickListener(this);
        
		themeManager 		= ThemeManager.getInstance(this);
		themeManager.loadIconPaths(iconPaths);
		launchIntent 		= this.getIntent();
        extras = launchIntent.getExtras();
		// The item is needed only for its id in the non-designer result.
		shortcutInfo = (AtomItemInfo) extras.getParcelable("icon_shortcut_info");
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        IItemBase settingItem = (IItemBase) parent.getItemAtPosition(position);
        String name = settingItem.getKey();
        Intent intent = new Intent();
        // These codes must match the ones that IosLikeIconDesignerActivity checks in
        // handleIconResult and finishWithResult.
        int requestCode = 0x00;
        if ("current_theme".equals(name)) {
            // 当前主题
            intent.setClass(this, IosLikeIconCurrentThemeActivity.class);
            requestCode = 1;
        } else if ("application_icon".equals(name)) {
            // 应用程序图标
            intent.setClass(this, IosLikeIconApplicationIconActivity.class);
            requestCode = 6;
        } else if ("system_gallery".equals(name)) {
            // 系统图库
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            requestCode = 2;
        }

        this.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
            // getCallingActivity identifies the activity that started this one for a result; the
            // designer does so with code 4.
            ComponentName callerCmp = this.getCallingActivity();
            String callerName = callerCmp.getClassName();

			if (callerName != null
                    && callerName.equals(IosLikeIconDesignerActivity.class
                            .getName())) { // 呼叫者为“图标设计”画面时
                // The request code is added so the designer knows which extra holds the icon
                // identifier.
                data.putExtra("request", requestCode);
                setResult(Activity.RESULT_OK, data);
            }
            else // 正常设置图标画面时进入之后的处理
            {
                // 获取图标数据
                String iconPath = null;
				// Path types 0, 1 and 2 stand for theme, application icon and gallery, the same
				// mapping the designer uses.
				switch (requestCode) {
				case 1:
                    String id = data.getStringExtra(
                            "current_theme_key");
                    iconPath = IconFactory.buildIconPath(id, 0);
                    break;
				case 2:
                    // Prepare icon path.
                    iconPath = IconFactory.resolveRealPath(this, data.getData())
                            .toString();
                    iconPath = IconFactory.buildIconPath(iconPath, 2);
                    break;
				case 6:
                    String name = data.getStringExtra(
                            "application_icon_key");
                    iconPath = IconFactory.buildIconPath(name, 1);
                    break;
				default:
					break;
				}

                // For an unknown request code, iconPath stays null and is still put.
                data.putExtra("icon_shortcut_custom_path",
                        iconPath);
                // The id lets the caller find which item to update.
                data.putExtra("icon_shortcut_id", shortcutInfo.getId());
				setResult(Activity.RESULT_OK, data);
				finish();
			}

			// Finishes after any successful pick, including the designer case, where only
			// setResult ran above.
			finish();
		}
	}
}
